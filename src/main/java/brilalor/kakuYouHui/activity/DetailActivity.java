package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class DetailActivity extends Activity {
}
