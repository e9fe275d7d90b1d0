package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class MsgContentListActivity extends Activity {
}
