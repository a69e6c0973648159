/*
 * Builds the external-storage folder path for downloaded attachments once, when the class loads.
 */
package com.quabenor.android;

import android.os.Environment;

public class Constants {
	/** Where downloaded resume attachments are saved. */
	public static final String FILE_DIR = Environment.getExternalStorageDirectory().getPath() + "/quabenor/file/";
}
