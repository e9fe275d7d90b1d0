/*
 * Shows a three-slide intro that the user turns by swiping, keeps three indicator dots in step
 * with the shown slide, and leads on to login or registration. The touch listener records where a
 * press starts. On release it compares the end position with that start, turns the flipper if
 * needed and redraws the dots from the flipper's displayed child. Either button starts its screen
 * and finishes this one, so back does not return to the intro.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import brilalor.kakuYouHui.R;

/**
 * The intro shown when nobody is logged in (LogoActivity): slides that a swipe turns, with a dot
 * for each, and the ways on to login and registration.
 */
public class Logo1Activity extends Activity implements View.OnClickListener {

	ViewFlipper mViewFlipper;
	/**
	 * One dot per slide. Dot i must match flipper child i, because showSlideIndicator lights the
	 * dot whose index equals getDisplayedChild().
	 */
	ImageView[] mImgSlides = new ImageView[3];
	float mDownX = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo1);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

		mViewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper);
		mImgSlides[0] = (ImageView)findViewById(R.id.imgSlide1);
		mImgSlides[1] = (ImageView)findViewById(R.id.imgSlide2);
		mImgSlides[2] = (ImageView)findViewById(R.id.imgSlide3);

		mViewFlipper.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mDownX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A swipe to the left shows the next slide, to the right the previous one.
					if (event.getX() < mDownX - 30)
						mViewFlipper.showNext();
					else if (event.getX() > mDownX + 30)
						mViewFlipper.showPrevious();
					// This runs on every release. A move of 30 pixels or less, e.g. down at x 100
					// and up at x 120, turns nothing and only redraws the same dots.
					showSlideIndicator();
				}
				// Consuming ACTION_DOWN is what makes the later ACTION_UP arrive at this listener,
				// so returning true is needed for swipes to work.
				return true;
			}
		});

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns off the transition animation, as every screen change in this class does.
		overridePendingTransition(0, 0);
	}

	private void showSlideIndicator() {
		int current = mViewFlipper.getDisplayedChild();
		for (int i = 0; i < mImgSlides.length; i++) {
			mImgSlides[i].setImageResource(i == current ? R.drawable.slide_indicator_on : R.drawable.slide_indicator);
		}
	}

	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnLogin:
			intent = new Intent(Logo1Activity.this, LoginActivity.class);
			break;
		case R.id.btnReg:
			intent = new Intent(Logo1Activity.this, JoinActivity.class);
			break;
		default:
			return;
		}
		startActivity(intent);
		// Finishing here takes the intro off the back stack once the user has chosen login or
		// registration.
		finish();
		overridePendingTransition(0, 0);
	}
}
