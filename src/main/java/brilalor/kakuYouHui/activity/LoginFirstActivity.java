package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class LoginFirstActivity extends Activity {
}
