/*
 * Base screen whose helpers activities call for navigation, toasts, a shared progress dialog,
 * hiding the keyboard and OK/cancel dialogs. showLoading and hideLoading pair around a request.
 * The dialog is created on the first show and kept for the activity's lifetime.
 */
package com.quabenor.android.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

public class BaseActivity extends Activity {
	private ProgressDialog loadingDialog;

	public void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}

	public void openActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(this, clazz);
		// A null bundle starts the activity with no extras.
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	public void showToast(int id) {
		showToast(getString(id));
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * One progress dialog is reused; a second call only changes its message.
	 */
	public void showLoading(int id) {
		showLoading(getString(id));
	}

	public void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setMessage(msg);
		loadingDialog.show();
	}

	public void hideLoading() {
		// Before any showLoading there is no dialog, and this does nothing.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token ties the hide request to the edit's window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public void showConfirmDialog(String title, String message, OnClickListener okListener) {
		// Cancel has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, okListener)
			.setNegativeButton(android.R.string.cancel, null)
			.show();
	}

	public void showAlertDialog(int titleId, String message, OnClickListener listener) {
		// There is only an OK button. Pressing it runs listener and closes the dialog.
		new AlertDialog.Builder(this)
			.setTitle(titleId)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, listener)
			.show();
	}
}
