package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class AdminActivity extends Activity {
}
