package com.obbefen.m54.ipcamera;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view for an IP camera's page: answers the camera's HTTP authentication with the admin name
 * and password, keeps links inside the view, and reports page title and load progress.
 */
public class IpCameraWebView extends WebView {

	public interface setWindowTitle {
		void onSetWindowTitle(String title);
	}

	public interface setWindowProgress {
		void setOnWindowProgress(int newProgress);
	}

	private String mAdminname = "";
	private String mAdminpwd = "";
	private setWindowTitle mOnWindowTitle;
	private setWindowProgress mWindowProgress;

	public IpCameraWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
					String realm) {
				// Credentials the camera already rejected are not sent again.
				if (handler.useHttpAuthUsernamePassword()) {
					handler.proceed(mAdminname, mAdminpwd);
				} else {
					handler.cancel();
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mWindowProgress != null) {
					mWindowProgress.setOnWindowProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mOnWindowTitle != null) {
					mOnWindowTitle.onSetWindowTitle(title);
				}
			}
		});
	}

	public void setmAdminname(String adminname) {
		mAdminname = adminname;
	}

	public void setmAdminpwd(String adminpwd) {
		mAdminpwd = adminpwd;
	}

	public void setOnWindowTitle(setWindowTitle listener) {
		mOnWindowTitle = listener;
	}

	public void setWindowProgress(setWindowProgress listener) {
		mWindowProgress = listener;
	}
}
