package com.teltelix.sportdv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.teltelix.sportdv.R;
import com.teltelix.sportdv.utils.Const;

/**
 * The mall web page as a screen of its own. It opens the "adWebUrl" extra (Const.defaultLink()
 * when there is none) in a WebView set up as in MallFragment; pulling the page down reloads it.
 * The back key goes back in the page history first; leaving the screen, by the back key or the
 * title bar, opens FeatureSelectActivity when the "jump_feature" extra is true (the screen was
 * opened from the splash page in place of it).
 */
public class CarDvMallActivity extends BaseActivity {

	private WebView mWebView;
	private boolean mJumpFeature;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardv_mall);
		setTitleBarBack();
		setTitleBarTitle(getResources().getString(R.string.view_mall_title));

		String url = getIntent().getStringExtra("adWebUrl");
		if (TextUtils.isEmpty(url)) {
			url = Const.defaultLink();
		}
		mJumpFeature = getIntent().getBooleanExtra("jump_feature", false);

		PullToRefreshWebView pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.view_mall_webview);
		mWebView = pullRefreshWebView.getRefreshableView();
		initWebView(url);
	}

	private void initWebView(String url) {
		mWebView.setVerticalScrollbarOverlay(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links of other schemes are loaded in this WebView too rather than handed out.
				if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("tmall:")) {
					view.loadUrl(url);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				leave();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The title bar's back button leaves the screen. */
	@Override
	public boolean backAction() {
		leave();
		return true;
	}

	private void leave() {
		if (mJumpFeature) {
			startActivity(new Intent(this, FeatureSelectActivity.class));
		}
		finish();
	}
}
