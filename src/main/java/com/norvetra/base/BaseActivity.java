package com.norvetra.base;

import android.app.Activity;
import android.os.Bundle;

import com.norvetra.MyApplication;
import com.norvetra.base.model.MyPerson;
import com.norvetra.util.view.CustomProgressDialog;
import com.ihimee.chs.R;

/**
 * Base of the app's screens: it keeps the application's state across re-creation, registers the
 * screen with the application, and once the subclass's onCreate has run calls main() and then
 * startLoadAnimation().
 */
public abstract class BaseActivity extends Activity {

	protected MyApplication application;
	private CustomProgressDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		application.onRestoreInstanceState(savedInstanceState);
		application.addActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		main();
		startLoadAnimation();
	}

	/** Builds what needs the views made in onCreate. */
	protected abstract void main();

	/** Starts the first load of the screen's data. */
	protected void startLoadAnimation() {
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		application.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		removeCustomDialog();
		application.removeActivity(this);
		super.onDestroy();
	}

	public MyPerson getPerson() {
		return application.getPerson();
	}

	public String getKey() {
		return application.getKey();
	}

	public boolean isLogin() {
		return application.isLogin();
	}

	public void showCustomDialog(String text) {
		if (customDialog == null) {
			customDialog = new CustomProgressDialog(this, R.style.myDialog);
		}
		customDialog.setTitle(text);
		customDialog.show();
	}

	public void removeCustomDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
			customDialog = null;
		}
	}
}
