package kr.co.dortadex.fringej;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;

import org.holoeverywhere.app.Activity;

/**
 * Shows the page of the "url" extra (notice, FAQ) with the "title" extra in the action bar; back
 * steps through the page history first.
 */
public class WebViewActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		ab.setBackgroundDrawable(getResources().getDrawable(R.color.Pistachio_Color));
		ab.setTitle(getIntent().getStringExtra("title"));
		ab.setDisplayHomeAsUpEnabled(true);

		mWebView = new WebView(this);
		// Links open in this view instead of another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onHomePressed() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
	}

	@Override
	protected void onDestroy() {
		mWebView.destroy();
		super.onDestroy();
	}
}
