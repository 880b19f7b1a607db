/*
 * Web page screen driven by intent extras. The address is loaded into a WebView and the title goes
 * on the top bar. The Share flag, false by default, shows the right button, which offers the
 * address to a share chooser. The left button closes the screen.
 */
package com.norvetra;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvetra.base.BaseActivity;
import com.norvetra.util.view.TopBar;
import com.norvetra.util.view.TopBarClickListener;
import com.ihimee.chs.R;

/**
 * Shows the web page UrlPath under the title Title; with Share the right button shares its
 * address.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		// Final so the share click can send the same address that was loaded.
		final String url = getIntent().getStringExtra("UrlPath");
		TopBar topBar = (TopBar) findViewById(R.id.web_topbar);
		topBar.setTitle(getIntent().getStringExtra("Title"));
		topBar.setRightVisible(getIntent().getBooleanExtra("Share", false));
		topBar.setTopBarClickListener(new TopBarClickListener() {
			@Override
			public void rightBtnClick() {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(intent, getString(R.string.share)));
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.web_view);
		// With a plain WebViewClient set, followed links load inside this WebView rather than
		// being handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	/**
	 * Empty because all setup happens in onCreate.
	 */
	@Override
	protected void main() {
	}
}
