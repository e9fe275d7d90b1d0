package brilalor.kakuYouHui.activity;

import android.app.Activity;

public class AuctionDetailActivity extends Activity {
}
