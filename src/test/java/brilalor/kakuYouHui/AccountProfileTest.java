/*
 * Edits a logged-in user's profile and checks that each change reaches the stub Store and shows
 * again on screen. choosePhoto and crop act out the photo dialog (camera or album) and the crop
 * app. modify fills ModifyAttrActivity. deliver hands a finished child screen's result back to the
 * profile, so the profile reloads. Each edit waits for the child screen to finish before deliver,
 * so its result code and intent are set.
 */
package brilalor.kakuYouHui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import brilalor.kakuYouHui.activity.ModifyAttrActivity;
import brilalor.kakuYouHui.activity.PhotoDialog;
import brilalor.kakuYouHui.activity.ProfileEditActivity;
import brilalor.kakuYouHui.activity.SelectAreaActivity;
import stubserver.Store;
import stubserver.Store.User;

public class AccountProfileTest extends AccountAppTest {

	/** The photo row's dialog: item (0 camera, 1 album), then OK; returns what it started. */
	private Intent choosePhoto(ProfileEditActivity profile, int item) {
		click(profile, R.id.layoutPhoto);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the item, then presses OK; the looper is idled so that the start the OK posts has
		// happened before it is read.
		shadowOf(dialog).clickOnItem(item);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(profile).getNextStartedActivity();
	}

	/** The crop app answers with a solid 300x300 picture; the upload then goes to the server. */
	private Intent crop(ProfileEditActivity profile, int color) {
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A solid colour lets a later check confirm the picture by reading one pixel.
		Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(color);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		return crop;
	}

	private ModifyAttrActivity modify(ProfileEditActivity profile, int row, String text) {
		click(profile, row);
		// The click only records an intent; starting ModifyAttrActivity from that intent is what
		// brings up the screen.
		ModifyAttrActivity modify = start(ModifyAttrActivity.class, shadowOf(profile).getNextStartedActivity());
		type(modify, R.id.txtValue, text);
		click(modify, R.id.btnSave);
		return modify;
	}

	@Test
	public void profileShowsTheServerProfileAndTakesEachEdit() {
		ProfileEditActivity profile = profileEdit(1, "zhangwei", "1234", "张伟");
		assertTrue(texts(profile).containsAll(java.util.Arrays.asList("北京 北京市 朝阳区", "爱吃烤鸭，周末常去朝阳公园")));

		// Photo from the camera, through the crop, uploaded and shown.
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
		Intent camera = choosePhoto(profile, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera returns no data; the app then starts the crop itself, and crop reads that
		// intent.
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		crop(profile, Color.RED);
		User u = Store.get().users.get(1);
		// The upload counts once the Store's photo path is under /usr/mem/ and has a stored
		// upload.
		waitFor(() -> u.photo.startsWith("/usr/mem/") && Store.get().uploads.containsKey(u.photo));
		ImageView photo = (ImageView)profile.findViewById(R.id.imgThumb_mine_myinfo);
		// Pixel (5,5) turning red means the cropped picture is shown, not an earlier one.
		waitFor(() -> ((BitmapDrawable)photo.getDrawable()).getBitmap().getPixel(5, 5) == Color.RED);

		// Nickname (ModifyAttr) and area (SelectArea) are saved there and shown after the reload.
		ModifyAttrActivity modify = modify(profile, R.id.layoutNickName, "烤鸭张伟");
		waitFor(modify::isFinishing);
		deliver(profile, modify);
		waitFor(() -> texts(profile).contains("烤鸭张伟"));
		assertEquals("烤鸭张伟", u.nickname);
		// The reload shows the photo that the server gives back: the uploaded one.
		int shown = ((BitmapDrawable)photo.getDrawable()).getBitmap().getPixel(5, 5);
		// Checked by ranges and not by equality: mostly red with little green or blue. The hex
		// value is the failure message.
		assertTrue(Integer.toHexString(shown), Color.red(shown) > 200 && Color.green(shown) < 60 && Color.blue(shown) < 60);

		click(profile, R.id.layoutArea);
		SelectAreaActivity area = start(SelectAreaActivity.class, shadowOf(profile).getNextStartedActivity());
		// waitTimed moves the clock on while the province list loads, until it has four rows.
		waitTimed(() -> ((ListView)area.findViewById(R.id.listLeft)).getCount() == 4);
		ListView left = (ListView)area.findViewById(R.id.listLeft);
		// Position 3, once saved, shows as 辽宁 沈阳市 和平区 after the reload.
		left.performItemClick(left, 3, 3);
		click(area, R.id.btnSave);
		waitFor(area::isFinishing);
		deliver(profile, area);
		waitFor(() -> texts(profile).contains("辽宁 沈阳市 和平区"));

		// The photo opens large in PhotoDialog.
		click(profile, R.id.imgThumb_mine_myinfo);
		PhotoDialog dialog = (PhotoDialog)ShadowDialog.getLatestDialog();
		waitFor(() -> dialog.findViewById(R.id.imgThumb).getVisibility() == View.VISIBLE);
	}

	@Test
	public void albumPhotoStatusMessageAndShortNickname() {
		ProfileEditActivity profile = profileEdit(2, "lina", "abcd", "李娜");
		Intent album = choosePhoto(profile, 1);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album answers with a content Uri, and the crop intent must carry that same Uri, as
		// the crop call's check shows.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(profile).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, crop(profile, Color.BLUE).getData());
		waitFor(() -> Store.get().uploads.containsKey(Store.get().users.get(2).photo));

		ModifyAttrActivity status = modify(profile, R.id.layoutStatusMsg, "周末学做川菜");
		waitFor(status::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(status).getResultCode());
		deliver(profile, status);
		waitFor(() -> texts(profile).contains("周末学做川菜"));

		// A two-character nickname is refused at once with a toast, and the Store keeps 李娜.
		ModifyAttrActivity nickname = modify(profile, R.id.layoutNickName, "娜娜");
		assertEquals(context().getString(R.string.strNickNameAllLen4), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("李娜", Store.get().users.get(2).nickname);
	}
}
