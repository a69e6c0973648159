/*
 * Gives fragments shared helpers for swapping fragments in the host activity's container, starting
 * activities by class or intent action, showing short toasts, hiding the soft keyboard and
 * building alert dialogs. The helpers reach the host through getActivity(), so they are meant for
 * use while the fragment is attached; only the String toast helpers check for a detached fragment
 * and then do nothing. Each showDialog overload builds, shows and returns its dialog and also
 * stores it in the shared dialog field.
 */
package com.quabenor.android.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class BaseFragment extends Fragment {
	/**
	 * Most recent dialog from any showDialog overload; each call overwrites it, and it stays null
	 * until the first call.
	 */
	protected AlertDialog dialog;
	protected void replaceFragment(Fragment toFragment, int containerId) {
		replaceFragment(toFragment, containerId, null);		
	}
	
	/**
	 * Replaces whatever fragment sits in containerId with a fade and records the transaction on
	 * the back stack, so back or popFragment returns to the previous fragment. Arguments are set
	 * only when bundle is non-null, so otherwise the target keeps any arguments it already has.
	 */
	protected void replaceFragment(Fragment toFragment, int containerId, Bundle bundle) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		ft.replace(containerId, toFragment);
		if (bundle != null) {
			toFragment.setArguments(bundle);
		}
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	/**
	 * Undoes the most recent back-stack entry, such as one added by replaceFragment.
	 */
	protected void popFragment() {
		getActivity().getSupportFragmentManager().popBackStack();
	}
	
	public void finishActivity() {
		getActivity().finish();
	}
	
	protected void openActivity(Class<?> clazz) {
		openActivity(clazz, null);
	}
	
	/**
	 * Starts an explicit intent for clazz, copying the bundle's entries into the extras only when
	 * a bundle is given.
	 */
	public void openActivity(Class<?> clazz, Bundle bundle) {
		Intent intent = new Intent(getActivity(), clazz);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	protected void openAction(String action) {
		openAction(action, null);
	}
	
	/**
	 * Starts an implicit intent, so the system chooses which activity handles the action string.
	 */
	protected void openAction(String action, Bundle bundle) {
		Intent intent = new Intent(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);	
	}
	
	/**
	 * getString needs an attached fragment, so this overload resolves the text before the null
	 * check in showToast(String) can help.
	 */
	public void showToast(int id)  {
		showToast(getString(id));
	}
	
	protected void showCenteredToast(int id) {
		showCenteredToast(getString(id));
	}
	
	/**
	 * When the fragment is detached the message is dropped instead of failing, which matters for
	 * callers such as a background task finishing late.
	 */
	protected void showToast(String msg) {
		if (getActivity() != null) {			
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void showCenteredToast(String msg) {
		if (getActivity() != null) {
			Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			// Centres the toast vertically with no offset instead of the default bottom position.
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
	
	/**
	 * If no view has focus, getCurrentFocus() returns null and the resulting exception is caught
	 * and ignored, so the call then does nothing.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		try {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {}
	}
	
	/**
	 * Shows a dialog with only a title and message, without any buttons.
	 */
	protected AlertDialog showDialog( String title, String message) {
		dialog = new AlertDialog.Builder(getActivity())
		 .setTitle(title)
		 .setMessage(message).show();		
		
		return dialog;
	}
	
	/**
	 * Resolves the title from resources and passes no cancel or dismiss listener, so Cancel simply
	 * closes the dialog.
	 */
	protected AlertDialog showDialog(int titleId, String message, OnClickListener okListener) {
		return showDialog(getResources().getString(titleId), message, okListener, null, null);
	}
	
	/**
	 * Uses the platform's own OK and Cancel labels; either click listener may be null, and the
	 * dismiss listener is attached only when given.
	 */
	protected AlertDialog showDialog(String title, String message, OnClickListener okListener, 
			OnClickListener cancelListener, OnDismissListener dismissListener) {
		dialog = new AlertDialog.Builder(getActivity())
	      .setTitle(title)
	      .setMessage(message)
	      .setPositiveButton(android.R.string.ok, okListener)
	      .setNegativeButton(android.R.string.cancel, cancelListener)
	      .show();	
		
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		
		return dialog;
	}
	
	/**
	 * Same as the String version, but the builder resolves title and message from resource ids
	 * itself.
	 */
	protected AlertDialog showDialog(int titleid, int messageid, OnClickListener okListener, 
			OnClickListener cancelListener, OnDismissListener dismissListener) {
		dialog = new AlertDialog.Builder(getActivity())
	      .setTitle(titleid)
	      .setMessage(messageid)
	      .setPositiveButton(android.R.string.ok, okListener)
	      .setNegativeButton(android.R.string.cancel, cancelListener)
	      .show();	
		
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		
		return dialog;
	}
	
	/**
	 * Same as the other listener overloads but with caller-supplied button labels.
	 */
	protected AlertDialog showDialog(String title, String message, String okTitle, 
			String cancelTitle, OnClickListener okListener, 
			OnClickListener cancelListener, OnDismissListener dismissListener) {
		dialog = new AlertDialog.Builder(getActivity())
	      .setTitle(title)
	      .setMessage(message)
	      .setPositiveButton(okTitle, okListener)
	      .setNegativeButton(cancelTitle, cancelListener)
	      .show();
		
		if (dismissListener != null) {
			dialog.setOnDismissListener(dismissListener);
		}
		
		return dialog;
	}
}
