/*
 * Robolectric tests of PublishActivity, each working on a fresh screen opened as the play account.
 * write() fills the title, appends to the content and feeds a generated PNG back as the picked
 * picture. publish() taps the publish button, waits for the success toast and then searches the
 * server's timeline for user 3 by title. The voice, location and mention tests add their part
 * before publishing and check the stored field. The other tests cover the draft kept on a failed
 * send and the refusal of an empty title.
 */
package com.fenmevel.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.*;

import com.baidu.location.*;
import com.baidu.mapapi.search.*;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.db.*;
import com.fenmevel.model.*;
import com.fenmevel.task.UserTimelineAsynTask;
import com.fenmevel.util.*;

import java.io.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** PublishActivity as the signed-in user 3 (Play Club) uses it; each status ends up in the user's own timeline. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

	/**
	 * Rebuilt by open() before every test, after signing in, so each test starts with an empty
	 * form.
	 */
	private PublishActivity a;

	@Before
	public void open() {
		SignIn.as("play@fenmevel.test", "play123");
		a = Robolectric.buildActivity(PublishActivity.class).setup().get();
	}

	/** Title, text and a picture from the gallery (the chooser's second item). */
	static void write(Activity a, String title) throws Exception {
		((EditText) a.findViewById(R.id.tv_title)).setText(title);
		((EditText) a.findViewById(R.id.tv_content)).append("about " + title);
		// A 40×30 PNG written to the app's cache dir stands for the picked picture; its Uri is
		// handed back as the chooser's result.
		File png = new File(a.getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.findViewById(R.id.iv_add_pic).performClick();
		// Tapping the add-picture view opens a choice dialog; item 1 starts the picker whose
		// result is faked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
	}

	static String post(String url, String key, String value) throws Exception {
		// Builds a RequestVo with a single form field and sends it through NetUtil.post under the
		// current session.
		RequestVo r = new RequestVo();
		r.requestDataMap = new HashMap<String, String>();
		r.requestDataMap.put(key, value);
		r.requestUrl = url;
		return NetUtil.post(r);
	}

	/** Publishes, then finds the status in the user's own timeline (what UserCenterActivity lists). */
	private InfoVo publish(String title) throws Exception {
		a.findViewById(R.id.btn_publish).performClick();
		// A successful publish raises the success toast and finishes the screen. A title that is
		// not found in the timeline afterwards fails with an AssertionError.
		UiWait.until(() -> a.getString(R.string.send_article_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(a.isFinishing());
		// UiWait.run executes the timeline task with user_id "3", the same list UserCenterActivity
		// shows for that user.
		List<InfoVo> timeline = UiWait.run(new UserTimelineAsynTask(), "user_id", "3");
		for (InfoVo i : timeline) {
			if (title.equals(i.getTitle())) {
				return i;
			}
		}
		throw new AssertionError(title + " not in the timeline");
	}

	@Test
	public void textAndPictureArePublished() throws Exception {
		write(a, "Picnic");
		InfoVo i = publish("Picnic");
		assertEquals("about Picnic", i.getContent());
		assertTrue(i.getImg_url(), i.getImg_url().contains("/media/pic/"));
	}

	@Test
	public void voiceNoteIsRecordedAndUploaded() throws Exception {
		write(a, "Voice");
		// Pressing the record button starts recording at event time 0.
		a.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Robolectric's MediaRecorder records nothing: put the microphone's bytes where it records
		try (FileOutputStream out = new FileOutputStream(new File(Utils.getDraftsCacheDir(a, "audio"), "original_audio.amr"))) {
			// "#!AMR\n" is the AMR file header, so the file the screen later uploads is a valid,
			// empty AMR file.
			out.write("#!AMR\n".getBytes());
		}
		// A real 1.3 s pass and a looper run, then the release event at time 1300, so the
		// recording is held for 1.3 s.
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_record).dispatchTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 0, 0, 0));
		// Releasing the button shows the playback row for the recording.
		assertTrue(a.findViewById(R.id.play_linlayout).isShown());
		assertTrue(publish("Voice").getAudio_url().contains("/media/audio/"));
	}

	@Test
	public void locationIsFoundAndChosen() throws Exception {
		BDLocation fix = new BDLocation();
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		// LocationClient and MKSearch are given static results, so the screen gets a fixed fix and
		// a fixed list of nearby places.
		LocationClient.setLocation(fix);
		MKPoiInfo park = new MKPoiInfo(), cafe = new MKPoiInfo();
		park.name = "Park";
		cafe.name = "Cafe";
		// GeoPoint takes coordinates in millionths of a degree: 39900000 and 116400000 are the
		// 39.9 and 116.4 of the fix.
		park.pt = cafe.pt = new GeoPoint(39900000, 116400000);
		MKSearch.setPlaces(Arrays.asList(park, cafe));
		a.findViewById(R.id.layout_location).performClick();
		TextView place = (TextView) a.findViewById(R.id.tv_location);
		// Finding the location fills in the first nearby place, Park, without a choice being made.
		assertEquals("Park", place.getText().toString());

		a.findViewById(R.id.layout_location_content).performClick();
		ShadowActivity.IntentForResult choose = shadowOf(a).getNextStartedActivityForResult();
		ChooseLocationActivity c = Robolectric.buildActivity(ChooseLocationActivity.class, choose.intent).setup().get();
		ListView list = (ListView) c.findViewById(R.id.lv_location);
		shadowOf(list).performItemClick(1);
		// The chooser's result code and intent are passed back to PublishActivity, since
		// Robolectric does not deliver them between the two screens.
		shadowOf(a).receiveResult(choose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("Cafe", place.getText().toString());
		// The static results are cleared so they do not leak into later tests.
		LocationClient.setLocation(null);
		MKSearch.setPlaces(null);

		write(a, "Here");
		// The stored location is JSON holding the chosen place's name in quotes.
		assertTrue(publish("Here").getLocation().contains("\"Cafe\""));
	}

	@Test
	public void followedFriendIsMentioned() throws Exception {
		// Following user 1 on the server first, so the mention screen has at least one contact to
		// list.
		post(NetConfig.CREATE_FRIENDSHIPS_URL, "followed_id", "1");

		a.findViewById(R.id.layout_at).performClick();
		ShadowActivity.IntentForResult at = shadowOf(a).getNextStartedActivityForResult();
		PushInfoToActivity p = Robolectric.buildActivity(PushInfoToActivity.class, at.intent).setup().get();
		ListView list = (ListView) p.findViewById(R.id.lv_contacts);
		UiWait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		// The chosen user is read from the result before it is passed back, to build the expected
		// text.
		UserVo friend = (UserVo) shadowOf(p).getResultIntent().getSerializableExtra("user");
		shadowOf(a).receiveResult(at.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());

		write(a, "Hello");
		// The mention is prepended as "@name " to the text that write() appended.
		assertEquals("@" + friend.getUsername() + " about Hello", publish("Hello").getContent());
		post(NetConfig.DESTROY_FRIENDSHIPS_URL, "followed_id", "1"); // the DAOs are app-wide: leave them as found
		UserDao.deteteUser("1");
	}

	@Test
	public void statusThatCannotBeSentIsKeptAsDraft() throws Exception {
		write(a, "Later");
		Constant.mCookie = null; // the session is gone: the server refuses the status
		a.findViewById(R.id.btn_publish).performClick();
		UiWait.until(() -> a.getString(R.string.send_article_error).equals(ShadowToast.getTextOfLatestToast()));
		// A refused status is saved in DraftsDao under user 3 and then deleted, so other tests
		// start with no drafts.
		assertTrue(DraftsDao.queryDrafts("3").stream().anyMatch(i -> "Later".equals(i.getTitle())));
		DraftsDao.queryDrafts("3").forEach(i -> DraftsDao.deteteInfo(i.getDrafts_id()));
	}

	@Test
	public void emptyTitleIsRefused() {
		a.findViewById(R.id.btn_publish).performClick();
		// An empty title is refused with a toast, and the screen stays open.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
	}
}
