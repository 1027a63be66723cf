package com.app.clmandroid.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Only shows its layout and menu; all scanning behaviour would come from that layout.
 */
public class BarCodeReaderActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bar_code_reader);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.bar_code_reader, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

}
