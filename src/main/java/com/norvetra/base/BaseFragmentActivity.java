package com.norvetra.base;

import android.os.Bundle;

/**
 * Base of the main screen, which holds the tab fragments. Unlike other screens it is not
 * registered with the application, since it closes the registered screens itself.
 */
public class BaseFragmentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application.removeActivity(this);
	}

	@Override
	protected void main() {
	}
}
