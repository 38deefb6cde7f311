/*
 * Shows the bundled help page full screen in a WebView that has JavaScript enabled. The page is
 * the asset file in the help folder named by the app_help string resource.
 */
package com.galvitor.graph.helpactivity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;

import com.galvitor.graph.R;

public class HelpActivity extends AppCompatActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl("file:///android_asset/help/" + getResources().getString(R.string.app_help));
		// The full-screen flag is set on the window before the WebView becomes its content.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(webview);
	}
}
