package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class RegInfoActivity extends Activity {
}
