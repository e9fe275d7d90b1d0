package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class ReviewDetailActivity extends Activity {
}
