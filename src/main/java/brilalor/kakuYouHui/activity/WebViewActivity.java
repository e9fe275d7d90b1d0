package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class WebViewActivity extends Activity {
}
