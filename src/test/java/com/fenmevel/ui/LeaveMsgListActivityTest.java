/*
 * Tests leaving a message with a photo on a shop's message list, and supplies
 * pickTurnedAlbumPhoto, which CommentActivityTest also uses. The test opens LeaveMsgListActivity
 * for shop user 2, follows its request to LeaveMsgEditActivity and publishes there. It then hands
 * the edit screen's result back to the list by hand, because Robolectric does not pass results
 * between activities that were built separately.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.model.QuestionsVo;
import com.fenmevel.view.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveMsgListActivityTest {

	/** Picks through a's picture menu an album photo 400x300 whose EXIF says it is turned 90 degrees. */
	static void pickTurnedAlbumPhoto(Activity a) throws Exception {
		a.findViewById(R.id.rellayout_share).performClick();
		// Item 1 of the picture dialog is the album choice, which leads to a GET_CONTENT request
		// for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File photo = new File(a.getCacheDir(), "album.jpg");
		// The JPEG is written and closed before ExifInterface opens it, because saveAttributes
		// rewrites the file on disk.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		// ROTATE_90 turns the 400x300 image upright at 300x400, the size the uploaded URL is
		// checked for.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Answers the picker as if the user had chosen the file, passing it as a file URI.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	@Test
	public void aMessageWithAPhotoIsUploadedAndListed() throws Exception {
		SignIn.as("play@fenmevel.test", "play123");
		LeaveMsgListActivity list = Robolectric.buildActivity(LeaveMsgListActivity.class,
				new Intent().putExtra("shop_user_id", "2")).setup().get();
		final PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_leave_msg);
		// Waits until the first refresh is done before starting the new message.
		UiWait.until(() -> !ptr.isRefreshing());
		list.findViewById(R.id.btn_leave_msg).performClick();
		ShadowActivity.IntentForResult req = shadowOf(list).getNextStartedActivityForResult();
		// The edit screen is built from the exact intent the list started, so it gets the same
		// extras.
		final LeaveMsgEditActivity edit = Robolectric.buildActivity(LeaveMsgEditActivity.class, req.intent).setup().get();

		edit.findViewById(R.id.btn_publish).performClick();
		// With no text the publish is refused, and the toast is read with no idling.
		assertEquals("请输入留言信息", ShadowToast.getTextOfLatestToast());

		// a photo from the album, taken turned
		pickTurnedAlbumPhoto(edit);

		((EditText) edit.findViewById(R.id.et_content)).setText("Open on Sunday?");
		edit.findViewById(R.id.btn_publish).performClick();
		UiWait.until(edit::isFinishing);
		// The published message comes back in the result's question extra, carrying the uploaded
		// picture's URL.
		QuestionsVo sent = (QuestionsVo) shadowOf(edit).getResultIntent().getSerializableExtra("question");
		assertTrue(sent.getImg_url().contains("/media/pic/"));
		assertTrue(sent.getImg_url(), sent.getImg_url().contains("_size300x400."));

		// Passing the edit screen's result code and intent to the list is what adds the new
		// message there.
		shadowOf(list).receiveResult(req.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		ListView lv = ptr.getRefreshableView();
		// Renders the row just after the headers, which is expected to be the new message.
		TextView first = (TextView) lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_content);
		assertEquals("Open on Sunday?", first.getText().toString());
	}
}
