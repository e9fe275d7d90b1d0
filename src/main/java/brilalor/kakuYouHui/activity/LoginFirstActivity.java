/*
 * Entry screen with two buttons that open the login or registration screen and then close this
 * one, with transition animations turned off on resume and when leaving.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import brilalor.kakuYouHui.R;

/**
 * Shown after a logout (ProfileEditActivity): log in again or register.
 */
public class LoginFirstActivity extends Activity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_first);
		// Sets a process-wide handler, built with this activity, for uncaught exceptions on
		// threads that lack their own handler.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnJoin).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnLogin:
			intent = new Intent(LoginFirstActivity.this, LoginActivity.class);
			break;
		case R.id.btnJoin:
			intent = new Intent(LoginFirstActivity.this, JoinActivity.class);
			break;
		default:
			// Any other view id leaves intent null, so return before startActivity.
			return;
		}
		startActivity(intent);
		finish();
		overridePendingTransition(0, 0);
	}
}
