/*
 * Runs chats between the users daily, shop and play with a real WebsocketService created under
 * Robolectric and registered as the service ChatActivity binds to. State carries across tests
 * because the service controller sits in a static field and the message DAOs are singletons. So
 * service resets the DAO instances before building, and after destroys the service and resets them
 * again. A test signs in, builds the service, optionally starts it so it connects, then opens
 * ChatActivity for a UserVo. send and last read the chat's list adapter to see what was sent and
 * received.
 */
package com.fenmevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.fenmevel.R;
import com.fenmevel.SignIn;
import com.fenmevel.db.MessageDao;
import com.fenmevel.db.MessageRecentDao;
import com.fenmevel.emoji.Emoji;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.service.WebsocketService;
import com.fenmevel.util.Utils;
import com.fenmevel.view.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/**
	 * Static so stopService can destroy the service a test created, even one built inside a static
	 * helper.
	 */
	static ServiceController<WebsocketService> service;

	/**
	 * The signed-in user's websocket service, bindable as ChatActivity binds it; started, it logs in
	 * and connects to the stand-in. Robolectric keeps statics between tests but gives each test a new
	 * data folder, so the message DAOs are first made again on this test's database (a new process).
	 */
	static void service(boolean start) throws Exception {
		newDaos();
		// create runs only onCreate; the binder returned by onBind is then what any bind to
		// WebsocketService receives.
		service = Robolectric.buildService(WebsocketService.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), WebsocketService.class), service.get().onBind(null));
		if (start) {
			// Without this the service is bound but idle, so a test can check a chat before any
			// message arrives.
			service.startCommand(0, 1);
		}
	}

	@After
	public void after() throws Exception {
		stopService();
	}

	static void stopService() throws Exception {
		// The field is null after the first stop, so calling this from a test and again from after
		// does no double destroy.
		if (service != null) {
			service.destroy();
			service = null;
		}
		newDaos(); // and none of this test's database is left to the next
	}

	static void newDaos() throws Exception {
		for (Class<?> dao : new Class<?>[] {MessageDao.class, MessageRecentDao.class}) {
			// Clearing the private static instance field by reflection makes the next getInstance
			// build a DAO on the current database.
			Field instance = dao.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	static ChatActivity chatWith(String id, String name) {
		UserVo to = new UserVo();
		to.setUser_id(id);
		to.setUsername(name);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("to_user", to);
		return Robolectric.buildActivity(ChatActivity.class, in).setup().get();
	}

	/** daily (user 1) signed in, in his chat with shop (user 2). */
	static ChatActivity dailyToShop(boolean connect) throws Exception {
		SignIn.as("daily@fenmevel.test", "daily123");
		service(connect);
		return chatWith("2", "shop");
	}

	static MessageVo send(ChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_message)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		// The list's last item is the message just sent, the same object whose time the
		// acknowledgement fills in later.
		return last(chat);
	}

	static MessageVo last(ChatActivity chat) {
		ListAdapter a = ((PullToRefreshListView) chat.findViewById(R.id.lv_message)).getRefreshableView().getAdapter();
		// An empty list yields a blank MessageVo, which tests compare with new MessageVo() to mean
		// no message at all.
		return a.getCount() == 0 ? new MessageVo() : (MessageVo) a.getItem(a.getCount() - 1);
	}

	@Test
	public void textIsSentConfirmedAndKeptInHistory() throws Exception {
		MessageVo sent = send(dailyToShop(true), "hello shop");
		assertEquals("hello shop", sent.getText());
		// the stand-in's acknowledgement (maintype 5) gives the message its server time
		UiWait.until(() -> !TextUtils.isEmpty(sent.getTime()));
		assertEquals(sent, last(chatWith("2", "shop"))); // opened again, the chat reads it from MessageDao
	}

	@Test
	public void messageFromOneUserArrivesInTheOthersChatAndHistory() throws Exception {
		MessageVo sent = send(dailyToShop(true), "from daily");
		UiWait.until(() -> !TextUtils.isEmpty(sent.getTime()));
		// daily signs out (that empties the store), shop signs in on the same phone
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.btn_cancel).performClick();
		// The service is destroyed and the DAOs reset, so shop gets a fresh service.
		stopService();
		SignIn.as("shop@fenmevel.test", "shop123");
		// Built but not started, so the empty chat can be checked before the connection delivers
		// daily's message.
		service(false);
		ChatActivity shop = chatWith("1", "daily");
		assertEquals(new MessageVo(), last(shop));
		service.startCommand(0, 1);
		UiWait.until(() -> "from daily".equals(last(shop).getText()));
		assertEquals("1", last(shop).getFrom_userid());
		// The arrived message is also among those queryMsgbyTimeDesc returns for user 1 from
		// offset 0, so it was stored as well as shown.
		assertTrue(MessageDao.queryMsgbyTimeDesc("1", 0).contains(last(shop)));
	}

	@Test
	public void receiptForAMessageSentInAnotherChatLeavesThisChatAsItWas() throws Exception {
		ChatActivity shop = dailyToShop(true);
		MessageVo sent = send(chatWith("3", "play"), "hello play"); // opened over the chat with shop
		UiWait.until(() -> !TextUtils.isEmpty(sent.getTime()));
		// The receipt for the message to play must add nothing to the chat with shop.
		assertEquals(new MessageVo(), last(shop));
	}

	@Test
	public void emojiIsPickedFromThePanelAndDeleted() throws Exception {
		ChatActivity chat = dailyToShop(false);
		chat.findViewById(R.id.btn_face_or_keyboard).performClick();
		UiWait.until(() -> chat.findViewById(R.id.layout_face).isShown());
		((GridView) ((ViewPager) chat.findViewById(R.id.viewpager)).getChildAt(0)).performItemClick(null, 2, 2);
		EditText et = (EditText) chat.findViewById(R.id.et_message);
		// Clicking item 2 on the first emoji page inserts entry 2 of the Unicode values, so that
		// page starts at index 0.
		assertEquals(Emoji.getInstance().mAllEmoji_UnicodeValue[2], et.getText().toString());
		// One delete removes the whole emoji and leaves the field empty.
		chat.findViewById(R.id.btn_delete).performClick();
		assertEquals("", et.getText().toString());
	}

	@Test
	public void voiceNoteIsRecordedUploadedAndSent() throws Exception {
		ChatActivity chat = dailyToShop(true);
		chat.findViewById(R.id.btn_send).performClick(); // on a fresh chat, with no text, it switches to the recorder
		assertTrue(chat.findViewById(R.id.layout_audio_msg).isShown());
		assertEquals(new MessageVo(), last(chat));
		// A long click starts recording; the file is then written at the path the recorder uses.
		chat.findViewById(R.id.btn_record).performLongClick();
		// what the microphone records (Robolectric's MediaRecorder writes nothing)
		Files.write(new File(Utils.getDiskCacheDir(chat, "temporary"), "original_audio.amr").toPath(), "#!AMR\n".getBytes());
		Thread.sleep(1500); // a press under 1.2 s is dropped
		// Idling runs what was posted during the wait before the click that ends the recording.
		shadowOf(Looper.getMainLooper()).idle();
		chat.findViewById(R.id.btn_record).performClick();
		// The voice note appears with the audio placeholder text, and its extra holds the uploaded
		// URL under /media/audio/.
		UiWait.until(() -> "[音频]".equals(last(chat).getText()));
		assertTrue(last(chat).getExtra().contains("/media/audio/"));
	}

	@Test
	public void photoFromTheAlbumIsUploadedAndSent() throws Exception {
		ChatActivity chat = dailyToShop(true);
		chat.findViewById(R.id.btn_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // from the album
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = new File(chat.getCacheDir(), "album.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The PNG is handed back as the album result; the chat uploads it, and the message's extra
		// then holds a /media/pic/ URL.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		UiWait.until(() -> "[图片]".equals(last(chat).getText()));
		assertTrue(last(chat).getExtra().contains("/media/pic/"));
	}
}
