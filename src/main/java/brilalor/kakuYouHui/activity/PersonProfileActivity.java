/*
 * Shows another user's profile, picked by the integer "uno" Intent extra, and lets the signed-in
 * user add or remove that user as a friend. On create, a loading task checks the login. It then
 * posts both user numbers to a profile endpoint on a background thread, copies the text of known
 * XML tags into string fields and downloads the profile image. Back on the UI thread it fills the
 * views, labels the friend button and wires the detail rows to other screens. The add and remove
 * tasks post to a message endpoint and, once a request completes, swap the button's label and
 * rebind its click to the opposite task; all three tasks share one loading dialog field.
 */
package brilalor.kakuYouHui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import brilalor.kakuYouHui.R;
import brilalor.kakuYouHui.global.GlobalState;
import brilalor.kakuYouHui.global.LoadingDialog;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class PersonProfileActivity extends Activity {
	GlobalState global;
	Bitmap photo = null;
	/**
	 * Name of the XML tag that is open; set on each start tag and reset to NONE on each end tag,
	 * so each text event is matched to the tag that encloses it.
	 */
	private String mode;
	/**
	 * Profile values parsed from the XML, kept as strings so they go straight into TextViews;
	 * counts default to "0", and isfriend "0" selects the add-friend state of the button.
	 */
	String nickname = "", userid = "", passwd = "", sugcnt = "0",
			chatcnt = "0", imgcnt = "0", favcnt = "0", fritocnt = "0",
			frifromcnt = "0", myintro = "", imgname = "", stampcnt = "0",
			isfriend = "0";
	/**
	 * Sex code from the sex tag; 0 shows the female icon and any other value shows the male icon.
	 */
	int sex = 1;
	/**
	 * Tag names compared with mode in getMyInfo; NONE matches no field, so whitespace text between
	 * an end tag and the next start tag is ignored.
	 */
	private final static String NONE = "none";
	private final static String NAME = "name";
	private final static String ID = "id";
	private final static String MEMO = "memo";
	private final static String IMGPATH = "imgpath";
	private final static String NOTICECNT = "noticecnt";
	private final static String SUGCNT = "sugcnt";
	private final static String CHATCNT = "chatcnt";
	private final static String IMGCNT = "imgcnt";
	private final static String FAVCNT = "favcnt";
	private final static String FRITOCNT = "fritocnt";
	private final static String FRIFROMCNT = "frifromcnt";
	private final static String STAMPCNT = "stampcnt";
	private final static String ISFRIEND = "isfriend";
	private final static String SEX = "sex";

	/**
	 * Number of the user being shown, read from the launching Intent; 0 when the extra is missing.
	 */
	int mUno = 0;
	/**
	 * The single friend button; the tasks swap its label and click handler between the add and
	 * remove states.
	 */
	Button btnEditFriend;

	/**
	 * Shared loading dialog; each task's onPreExecute replaces it, and each completion or cancel
	 * path dismisses it only if it is still showing.
	 */
	LoadingDialog mLoadingProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personprofile);

		// Sends uncaught exceptions from any thread to an UncaughtExceptionHandler built with this
		// activity.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(
				this));

		global = (GlobalState) getApplication();

		Intent it = getIntent();
		mUno = it.getIntExtra("uno", 0);

		// Hidden until the profile has loaded, so the user cannot act on the friendship before
		// isfriend is known.
		btnEditFriend = (Button) findViewById(R.id.btnDelFriend);
		btnEditFriend.setVisibility(View.GONE);

		// Placeholder handler; LoadingMyInfo.onPostExecute replaces it once the friendship state
		// is known.
		findViewById(R.id.btnDelFriend).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						new LoadingDelFriend().execute();
					}
				});

		// Starts the profile load: its UI steps run on the main thread and the network step runs
		// off it.
		new LoadingMyInfo().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Turns off the transition animation when the activity comes back to the front, matching
		// the zero transitions used when the detail screens start.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Runs on LoadingMyInfo's background thread. Returns false when reading or parsing the
	 * response throws; an IOException from opening or writing the connection goes to the caller
	 * instead. Fields are set as tags are read, so a failure partway leaves the earlier values in
	 * place.
	 */
	public boolean getMyInfo() throws IOException {
		URL url = new URL(GlobalState.XML_MYPROFILE_URL);

		HttpURLConnection httpURLCon = (HttpURLConnection) url.openConnection();
		httpURLCon.setDefaultUseCaches(false);
		httpURLCon.setDoInput(true);
		httpURLCon.setDoOutput(true);
		httpURLCon.setRequestMethod("GET");
		httpURLCon.setRequestProperty("content-type",
				"application/x-www-form-urlencoded");
		StringBuffer sb = new StringBuffer();
		// Body example: uno=42&myuno=7 asks for user 42's profile as seen by signed-in user 7.
		sb.append("uno").append("=").append(String.valueOf(mUno)).append("&");
		sb.append("myuno").append("=").append(String.valueOf(GlobalState.uno));

		PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				httpURLCon.getOutputStream(), "UTF-8"));
		pw.write(sb.toString());
		pw.flush();
		// Closing the writer ends the request body before the response stream is opened.
		pw.close();

		try {
			XmlPullParserFactory parserCreator = XmlPullParserFactory
					.newInstance();
			XmlPullParser parser = parserCreator.newPullParser();
			// A null encoding tells the pull parser to detect the encoding itself.
			parser.setInput(httpURLCon.getInputStream(), null);

			int parserEvent = parser.getEventType();
			while (parserEvent != XmlPullParser.END_DOCUMENT) {
				switch (parserEvent) {
				case XmlPullParser.START_TAG:
					mode = parser.getName();
					break;
				case XmlPullParser.TEXT:
					// Text is stored only for known tags; a second text event inside the same tag
					// overwrites the first, and text under unknown tags is dropped.
					if (mode.equals(NAME))
						nickname = parser.getText();
					else if (mode.equals(ID))
						userid = parser.getText();
					else if (mode.equals(MEMO))
						myintro = parser.getText();
					else if (mode.equals(IMGPATH))
						imgname = parser.getText();
					else if (mode.equals(SUGCNT))
						sugcnt = parser.getText();
					else if (mode.equals(CHATCNT))
						chatcnt = parser.getText();
					else if (mode.equals(IMGCNT))
						imgcnt = parser.getText();
					else if (mode.equals(FAVCNT))
						favcnt = parser.getText();
					else if (mode.equals(FRITOCNT))
						fritocnt = parser.getText();
					else if (mode.equals(FRIFROMCNT))
						frifromcnt = parser.getText();
					else if (mode.equals(STAMPCNT))
						stampcnt = parser.getText();
					else if (mode.equals(ISFRIEND))
						isfriend = parser.getText();
					else if (mode.equals(SEX)) {
						// A non-numeric sex value falls back to 1, so the male icon is shown.
						try {
							sex = Integer.parseInt(parser.getText());
						} catch (Exception e) {
							sex = 1;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					mode = NONE;
					break;
				}
				parserEvent = parser.next();
			}
		} catch (Exception e) {
			return false;
		} finally {
			// Runs on both the success and the failure path, so the connection is released even
			// when false is returned.
			httpURLCon.disconnect();
		}

		// The image is fetched only after the whole XML is read; photo stays null when there is no
		// path or the download returns null, and onPostExecute then shows the default picture.
		if (!imgname.equals("") && imgname != null) {
			Bitmap bitmap = GlobalState.downloadImage(imgname);
			if (bitmap != null)
				photo = bitmap;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK to the caller and finishes, consuming the key; other keys keep
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends an addfriend request for mUno on behalf of the signed-in user, then switches the
	 * button to its remove state.
	 */
	private class LoadingAddFriend extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PersonProfileActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpURLCon = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url
						.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type",
						"application/x-www-form-urlencoded");
				StringBuffer sb = new StringBuffer();
				// Body example: mT=addfriend&uno=7&unoto=42 when user 7 adds user 42.
				sb.append("mT").append("=").append("addfriend").append("&");
				sb.append("uno").append("=")
						.append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("unoto").append("=").append(mUno);
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(
						httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				// Opening and closing the response stream sends the request and waits for the
				// reply; an exception anywhere above skips isSuccess, so the button stays as it
				// was.
				httpURLCon.getInputStream().close();

				isSuccess = true;

			} catch (Exception e) {
			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}

			// Success means only that the request finished without an exception; the reply body is
			// not read.
			if (isSuccess) {
				btnEditFriend.setText(R.string.strCancelFriend);
				findViewById(R.id.btnDelFriend).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								new LoadingDelFriend().execute();
							}
						});
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
	}

	/**
	 * Same flow as LoadingAddFriend but with mT=delfriend; on success it labels the button for
	 * adding and rebinds the click to LoadingAddFriend.
	 */
	private class LoadingDelFriend extends AsyncTask<Void, Void, Void> {
		boolean isSuccess = false;

		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PersonProfileActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection httpURLCon = null;
			try {
				URL url = new URL(GlobalState.XML_UPMSG_URL);
				httpURLCon = (HttpURLConnection) url
						.openConnection();
				httpURLCon.setDefaultUseCaches(false);
				httpURLCon.setDoInput(true);
				httpURLCon.setDoOutput(true);
				httpURLCon.setRequestMethod("GET");
				httpURLCon.setRequestProperty("content-type",
						"application/x-www-form-urlencoded");
				StringBuffer sb = new StringBuffer();
				sb.append("mT").append("=").append("delfriend").append("&");
				sb.append("uno").append("=")
						.append(String.valueOf(GlobalState.uno)).append("&");
				sb.append("unoto").append("=").append(String.valueOf(mUno));
				PrintWriter pw = new PrintWriter(new OutputStreamWriter(
						httpURLCon.getOutputStream(), "UTF-8"));
				pw.write(sb.toString());
				pw.flush();
				pw.close();

				httpURLCon.getInputStream().close();
				isSuccess = true;
			} catch (Exception e) {

			} finally {
				if (httpURLCon != null)
					httpURLCon.disconnect();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}

			if (isSuccess) {
				btnEditFriend.setText(R.string.strAddFriend);
				findViewById(R.id.btnDelFriend).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								new LoadingAddFriend().execute();
							}
						});
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}
	}

	/**
	 * Loads and shows the profile. A cancel from onPreExecute or doInBackground makes AsyncTask
	 * call onCancelled instead of onPostExecute, so the views are never filled with the default
	 * field values.
	 */
	private class LoadingMyInfo extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			mLoadingProgress = new LoadingDialog(PersonProfileActivity.this);
			mLoadingProgress.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			mLoadingProgress.show();

			// Without a login the task opens the login screen and cancels itself before the
			// network step, then dismisses the dialog shown just above.
			if (!GlobalState.checkLogin()) {
				global.gotoLogin(PersonProfileActivity.this);

				cancel(true);
				if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
					mLoadingProgress.dismiss();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean getMyInfoComp = false;

			try {
				// An IOException leaves getMyInfoComp false, so it is handled the same way as a
				// parse failure.
				getMyInfoComp = getMyInfo();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (!getMyInfoComp) {
				// Cancelling here makes AsyncTask call onCancelled rather than onPostExecute when
				// doInBackground returns.
				cancel(true);
				if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
					mLoadingProgress.dismiss();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Any value other than "0", including unexpected text, is treated as already being a
			// friend.
			if (isfriend.equals("0")) {
				btnEditFriend.setVisibility(View.VISIBLE);
				btnEditFriend.setText(R.string.strAddFriend);
				findViewById(R.id.btnDelFriend).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								new LoadingAddFriend().execute();
							}
						});
			} else {
				btnEditFriend.setVisibility(View.VISIBLE);
				btnEditFriend.setText(R.string.strCancelFriend);
				findViewById(R.id.btnDelFriend).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								new LoadingDelFriend().execute();
							}
						});
			}

			ImageView imgSex = (ImageView) findViewById(R.id.imgSex);
			if (sex == 0)
				imgSex.setImageResource(R.drawable.contact_female);
			else
				imgSex.setImageResource(R.drawable.contact_male);

			TextView text = (TextView) findViewById(R.id.txtNickName_mine_myinfo);
			text.setText(nickname);

			text = (TextView) findViewById(R.id.txtUserStatusMessage);
			text.setText(myintro);

			text = (TextView) findViewById(R.id.txtUserId);
			text.setText(userid);

			text = (TextView) findViewById(R.id.txtDetail1);
			text.setText(sugcnt);

			text = (TextView) findViewById(R.id.txtDetail2);
			text.setText(chatcnt);

			text = (TextView) findViewById(R.id.txtDetail3);
			text.setText(imgcnt);

			text = (TextView) findViewById(R.id.txtDetail4);
			text.setText(favcnt);

			text = (TextView) findViewById(R.id.txtDetail5);
			text.setText(fritocnt);

			text = (TextView) findViewById(R.id.txtDetail6);
			text.setText(frifromcnt);

			text = (TextView) findViewById(R.id.txtDetail7);
			text.setText(stampcnt);

			ImageView mPhotoImageView = (ImageView) findViewById(R.id.imgThumb_mine_myinfo);
			if (photo != null) {
				// Scales the photo to the ImageView's current pixel size and keeps the scaled copy
				// in photo.
				int width = mPhotoImageView.getWidth();
				int height = mPhotoImageView.getHeight();

				photo = Bitmap.createScaledBitmap(photo, width, height, true);
				mPhotoImageView.setImageBitmap(photo);
			} else
				mPhotoImageView.setImageResource(R.drawable.profile_default_man);

			// Each detail row opens a screen for this user, passing mUno and userid; rows 1 and 2
			// open the same review list, with type 0 and type 2.
			findViewById(R.id.layoutDetail1).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									ReviewListActivity.class);
							intent.putExtra("showmode", 0);
							intent.putExtra("type", 0);
							intent.putExtra("uno", mUno);
							intent.putExtra("id", userid);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});

			findViewById(R.id.layoutDetail2).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									ReviewListActivity.class);
							intent.putExtra("showmode", 0);
							intent.putExtra("type", 2);
							intent.putExtra("uno", mUno);
							intent.putExtra("id", userid);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});

			findViewById(R.id.layoutDetail3).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									ReviewImageListActivity.class);
							intent.putExtra("uno", mUno);
							intent.putExtra("id", userid);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});

			findViewById(R.id.layoutDetail4).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									FavoriteActivity.class);
							intent.putExtra("uno", mUno);
							intent.putExtra("id", userid);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});

			findViewById(R.id.layoutDetail5).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									MyFriendListActivity.class);
							intent.putExtra("uno", mUno);
							// friendmode 0 here and 1 on row 6 open the same friend-list screen in
							// two modes for one user.
							intent.putExtra("friendmode", 0);
							intent.putExtra("userid", userid);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});

			findViewById(R.id.layoutDetail6).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									MyFriendListActivity.class);
							intent.putExtra("uno", mUno);
							intent.putExtra("friendmode", 1);
							intent.putExtra("userid", userid);
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});

			findViewById(R.id.layoutDetail7).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});

			// Row 8 opens the message screen addressed to this user by number and nickname.
			findViewById(R.id.layoutDetail8).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									PersonProfileActivity.this,
									SendMsgActivity.class);
							intent.putExtra("uno", mUno);
							intent.putExtra("uname", nickname);
							
							startActivity(intent);
							overridePendingTransition(0, 0);
						}
					});
			
			// Dismissed last, after every view and listener has been set.
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}
		}

		@Override
		protected void onCancelled() {
			if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
				mLoadingProgress.dismiss();
			}

		}
	}
}
