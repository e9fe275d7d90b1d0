package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class Logo1Activity extends Activity {
}
