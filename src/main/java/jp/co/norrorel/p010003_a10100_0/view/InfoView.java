package jp.co.norrorel.p010003_a10100_0.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import jp.co.norrorel.p010003_a10100_0.R;

/**
 * Info screen, opened from the picture grid. Shows the info page shipped in the assets; the back
 * button finishes it, which brings back the grid.
 */
public class InfoView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);

		((WebView) findViewById(R.id.webView)).loadUrl("file:///android_asset/info.html");
		findViewById(R.id.ImageButtonBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InfoView.this.finish();
			}
		});
	}
}
