// Stand-in for the Heyzap ad SDK's test screen: a plain activity that says what it is.
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TestActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Heyzap test screen (stand-in)");
		setContentView(text);
	}
}
