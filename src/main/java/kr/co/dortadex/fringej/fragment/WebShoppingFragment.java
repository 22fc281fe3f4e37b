/*
 * Shows a WebView that fills the fragment and loads a fixed shopping page, with scroll bars
 * hidden. onKeyDown and onBackPressed let the host send back navigation into the page history
 * first. They fall back to the activity when there is no earlier page.
 */
package kr.co.dortadex.fringej.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.app.Fragment;

public class WebShoppingFragment extends Fragment {
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mWebView = new WebView(getSupportActivity());
		mWebView.setInitialScale(100);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollbarOverlay(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setHorizontalScrollbarOverlay(false);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl("http://m.shop.example/");

		return mWebView;
	}
	
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        // The back key steps through page history while there is history; every other key, and
        // back on the first page, goes to the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = getActivity().onKeyDown(keyCode, event);
        }
        return handled;
    }
	
	public void onBackPressed() {
	    // Goes back in the page only when the WebView has focus and history; otherwise the
	    // activity handles back.
	    if (mWebView.isFocused() && mWebView.canGoBack()) {
        	mWebView.goBack();
        } else {
			Toast.makeText(getActivity().getApplicationContext(), "This's working!", Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
	}
}
