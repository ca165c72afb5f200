/*
 * Shows the about layout and nothing else; it keeps no state and handles no input.
 */
package com.zenberia.camera;

import android.app.Activity;
import android.os.Bundle;

public class Zenberia_About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
