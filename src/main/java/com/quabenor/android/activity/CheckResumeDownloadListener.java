/*
 * Hands downloads started in a web view to the system DownloadManager. onDownloadStart builds a
 * request with fixed Accept headers and copies the web view's cookies for the URL's host. It then
 * picks a file name and saves into Constants.FILE_DIR, creating that directory if it is missing.
 * baseName reduces each candidate name to its last path segment.
 */
package com.quabenor.android.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

import com.quabenor.android.Constants;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

class CheckResumeDownloadListener implements DownloadListener {
	
	  final CheckResumeActivity activity;

	    CheckResumeDownloadListener(CheckResumeActivity activity) {
            this.activity = activity;
        }

        @SuppressLint({ "InlinedApi", "NewApi" })
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDispolsition, String mimetype, long contentLength) {
			DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
			Request req = new Request(Uri.parse(url));
			req.addRequestHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");   
			req.addRequestHeader("Accept-Language", "en-us,en;q=0.5"); 
			req.addRequestHeader("Accept-Encoding", "gzip, deflate"); 
			req.addRequestHeader("Accept-Charset", "ISO-8859-1,utf-8;q=0.7,*;q=0.7"); 
			req.addRequestHeader("Cache-Control", "max-age=0");  
			String host = "";
			// A malformed URL leaves host empty. The stack trace is printed and the request still
			// goes ahead.
			try {
                host = new URL(url).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
			
			CookieManager cm = CookieManager.getInstance();
			// Cookies are looked up by host alone, and the web session's cookies for that host are
			// sent with the download. No cookie means no Cookie header.
			String cookie = cm.getCookie(host);
			if (!TextUtils.isEmpty(cookie)) {
			    req.addRequestHeader("Cookie", cookie+"; AcSe=0");
            }
			
			// The prefix is stripped, then only the last path segment is kept: "attachment;
			// filename=docs/cv.pdf" yields "cv.pdf". A reply without the header gives null here.
			String attachName = contentDispolsition == null ? null
					: baseName(contentDispolsition.replaceFirst("attachment; filename=", ""));
			// The file name falls back in order: the Content-Disposition name, then the name
			// guessed from URL and MIME type, then the literal "download".
			if (attachName == null) {
				attachName = baseName(URLUtil.guessFileName(url, contentDispolsition, mimetype));
			}
			if (attachName == null) {
				attachName = "download";
			}
			File dir = new File(Constants.FILE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			req.setDestinationUri(Uri.fromFile(new File(dir, attachName)));
			req.setShowRunningNotification(true);
			req.setTitle(attachName);
			req.setVisibleInDownloadsUi(true);
			dm.enqueue(req);
		}

		/**
		 * Turns backslashes into slashes and keeps the last path segment. It returns null for
		 * null, empty, "." or "..". For example, "..\\x\\a.doc" gives "a.doc", and "dir/" gives
		 * "dir" because File drops a trailing slash.
		 */
		private static String baseName(String name) {
			if (name == null) {
				return null;
			}
			String base = new File(name.replace('\\', '/')).getName();
			if (TextUtils.isEmpty(base) || ".".equals(base) || "..".equals(base)) {
				return null;
			}
			return base;
		}
	}
