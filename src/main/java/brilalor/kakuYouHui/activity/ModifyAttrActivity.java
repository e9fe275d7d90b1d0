package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class ModifyAttrActivity extends Activity {
}
