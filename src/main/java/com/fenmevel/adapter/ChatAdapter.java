/*
 * Binds a list of chat messages to list rows, each showing the current user's side or the other
 * party's side with text (emoji codes drawn as images), an image thumbnail, or a voice clip.
 * getView reads the message's extra JSON to pick image or audio, parses the sender and receiver
 * JSON into UserVo objects, chooses the side by comparing the sender id with the id from shared
 * preferences, and attaches click and long-click handlers. Voice playback is shared adapter state:
 * the three LATELY_* fields name the clip, its animation and its icon view. Download_PlayAudio
 * sets them once the file is downloaded; clearPlayingAudio and stop clear them.
 * OnAudioPlayClickListener decides whether a tap starts, switches or stops playback, and
 * OnPicClickListener opens the full-size image screen.
 */
package com.fenmevel.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenmevel.R;
import com.fenmevel.bitmap.core.BitmapUtil;
import com.fenmevel.db.MessageDao;
import com.fenmevel.emoji.Emoji;
import com.fenmevel.emoji.EmojiPattern;
import com.fenmevel.model.MessageVo;
import com.fenmevel.model.UserVo;
import com.fenmevel.task.Itask;
import com.fenmevel.ui.BigImgViewPagerActivity;
import com.fenmevel.util.Constant;
import com.fenmevel.util.DownloadAudioFileTask;
import com.fenmevel.util.OnMyLongClickListener;
import com.fenmevel.util.Utils;
import com.fenmevel.view.MyMediaPlay;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAdapter extends BaseAdapter {
	public static final String TAG = "ChatAdapter";
	/**
	 * The caller's own list; the delete handlers remove entries from it directly, so the caller
	 * sees the removal too.
	 */
	private List<MessageVo> msgList;
	private Context context;
	private BitmapUtil bitmapUtil;
	private String authorName;
	private SharedPreferences userSp;
	/**
	 * Read once in the constructor; if no user is stored it is the empty string, and no message id
	 * equals it unless its from_userid is also empty, so such rows fall to the receive side.
	 */
	private String current_user_id;
	/**
	 * Used to look up audio icon views by their tag, which is the clip URL set in getView.
	 */
	private ListView listView;
	/**
	 * Assigned from MyMediaPlay.getInstance() on the first audio tap; Download_PlayAudio and stop
	 * use this field.
	 */
	private MediaPlayer mediaPlayer;
	

	// 记录上次播放的音频
	private String LATELY_PLAYING_AUDIO_TAG = null;
	/**
	 * Animation of the clip that last started playing; clearPlayingAudio does not null it, so
	 * stop() can still reach it afterwards.
	 */
	private AnimationDrawable LATELY_AUDIO_PLAY_ANIMATION = null;
	/**
	 * Icon view of the playing clip, found by tag; it can be null when that row was off screen at
	 * lookup time.
	 */
	private View LATELY_PLAYING_AUDIO_VIEW = null;
	/**
	 * Each image row gets a new params object for its direction on every bind, and sets its width
	 * and height before applying it.
	 */
	private RelativeLayout.LayoutParams sendPicLayoutParams;
	private LinearLayout.LayoutParams receivePicLayoutParams;

	/**
	 * Both layout-parameter fields start as wrap-content here, but getView replaces them before
	 * use on image rows.
	 */
	public ChatAdapter(Context context, List<MessageVo> msgList,String authorName,ListView listView) {
		this.context = context;
		this.msgList = msgList;
		this.authorName = authorName;
		this.listView=listView;
		// Mode 0 is Context.MODE_PRIVATE.
		userSp = context.getSharedPreferences(Constant.USERSHAREDPREFERENCES,0);
		current_user_id = userSp.getString("user_id", "");
		bitmapUtil = BitmapUtil.create(context);
		sendPicLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		receivePicLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * @return msgList
	 */
	public List<MessageVo> getMsgList() {
		return msgList;
	}

	/**
	 * @param msgList 要设置的 msgList
	 */
	public void setMsgList(List<MessageVo> msgList) {
		this.msgList = msgList;
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so after a delete the ids of all later rows shift down by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a reused view still carries the visibility, tags, backgrounds and
		// listeners of the message it showed last, which is why the code below resets them.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Every row inflates both the send and the receive layouts; binding only toggles which
			// one is visible.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_chat_item, null);
			holder.receivelayout = (RelativeLayout) convertView.findViewById(R.id.receivelayout);
			holder.receiveIv = (ImageView) convertView.findViewById(R.id.iv_receivephoto);

			holder.receivemessage = (TextView) convertView.findViewById(R.id.tv_receivemessage);

			holder.receiveAudioLayout = (LinearLayout) convertView.findViewById(R.id.layout_receiveaudio);
			holder.receivePiclayout = (LinearLayout) convertView.findViewById(R.id.layout_receivepic);

			holder.receiveAudioIv = (ImageView) convertView.findViewById(R.id.iv_receiveaudio);
			holder.receiveAudioLength = (TextView) convertView.findViewById(R.id.tv_receiveaudio);
			holder.receivePicIv = (ImageView) convertView.findViewById(R.id.iv_receivemessage);

			holder.sendlayout = (RelativeLayout) convertView.findViewById(R.id.sendlayout);
			holder.sendIv = (ImageView) convertView.findViewById(R.id.iv_sendphoto);
			holder.sendmessage = (TextView) convertView.findViewById(R.id.tv_sendmessage);
			
			holder.sendAudioLayout = (LinearLayout) convertView.findViewById(R.id.layout_sendaudio);
			holder.sendPiclayout = (RelativeLayout) convertView.findViewById(R.id.layout_sendpic);
			
			holder.sendAudioIv = (ImageView) convertView.findViewById(R.id.iv_sendaudio);
			holder.sendAudioLength = (TextView) convertView.findViewById(R.id.tv_sendaudio);
			
			holder.sendPicIv = (ImageView) convertView.findViewById(R.id.iv_sendmessage);
			
			holder.msgtime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.msendPicPB = (ProgressBar) convertView.findViewById(R.id.pb_send_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MessageVo message = msgList.get(position);

		// 获取Msg实体类的字段信息
		final String from_userid = message.getFrom_userid();
		final String text = message.getText();
		String time = message.getTime();
		final String from = message.getFrom();
		final String to = message.getTo();
		final String extra = message.getExtra();
		final String msgid = message.getMsgid();

		// These stay null for plain text messages and for extras that fail to parse.
		String img_url = null;
		String audio_url = null;
		String audio_length = null;

		// An extra with an "img" key is an image; any other extra must carry "audio" and "length".
		// If a key is missing the JSONException is caught and values read before it are kept, so
		// {"audio":"u"} leaves audio_url as "u" and audio_length null.
		if (!TextUtils.isEmpty(extra)) {
			try {
				JSONObject extraObjext = new JSONObject(extra);
				if (extraObjext.has("img")) {
					img_url = extraObjext.getString("img");
				} else {
					audio_url = extraObjext.getString("audio");
					audio_length = extraObjext.getString("length");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// 初始化文本类型的表情符
		Pattern pattern = EmojiPattern.getInstance().initPattern();
		// Stays null for empty text, which makes the text branches below skip.
		SpannableStringBuilder builder = null;

		if (!TextUtils.isEmpty(text)) {
			builder = new SpannableStringBuilder(text);
			Matcher matcher = pattern.matcher(builder);
			// Each emoji code found in the text is covered by an image span; the characters stay
			// underneath, so Copy later copies the raw codes.
			while (matcher.find()) {
				String group = matcher.group();
				HashMap<String, Integer> standardEmojiToRes = Emoji
						.getInstance().standardEmojiToRes;
				int resId = standardEmojiToRes.get(group);
				Drawable drawable = context.getResources().getDrawable(resId);
				// Bounds are 40 by 40 pixels regardless of screen density.
				drawable.setBounds(0, 0, 40, 40);
				ImageSpan imageSpan = new ImageSpan(drawable,
						DynamicDrawableSpan.ALIGN_BOTTOM);
				int start = matcher.start();
				int end = matcher.end();
				builder.setSpan(imageSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// 判断是否显示
		if (!TextUtils.isEmpty(time)) {
			// The header is hidden when the previous message has a time and Utils.isTimeCombine
			// groups the two; the first row always shows its non-empty time.
			if (position != 0
					&& !TextUtils.isEmpty(msgList.get(position - 1).getTime())
					&& Utils.isTimeCombine(
							msgList.get(position - 1).getTime(), time)) {
				holder.msgtime.setVisibility(View.GONE);
			} else {
				holder.msgtime.setText(time);
				holder.msgtime.setVisibility(View.VISIBLE);
			}
		} else {
			holder.msgtime.setVisibility(View.GONE);
		}

		// from and to hold JSON strings that fastjson maps onto UserVo.
		final UserVo from_user = JSON.parseObject(from, UserVo.class);
		String from_avata_url = from_user.getAvata_url();
		final String from_user_id = from_user.getUser_id();

		UserVo to_user = JSON.parseObject(to, UserVo.class);
		String to_avata_url = to_user.getAvata_url();

		// The side comes from the message's from_userid field, while the delete checks further
		// down use the user id parsed from the from JSON.
		if (current_user_id.equals(from_userid)) {
			holder.sendlayout.setVisibility(View.VISIBLE);
			holder.receivelayout.setVisibility(View.GONE);
			Picasso.with(context).load(Utils.getCustomWidthImgUrl(from_avata_url,100, false))
					.into(holder.sendIv);

			// SpannableStringBuilder is a CharSequence, so isEmpty treats the null builder of a
			// non-text message as empty.
			if (!TextUtils.isEmpty(builder)) {
				holder.sendmessage.setText(builder);
				holder.sendmessage.setVisibility(View.VISIBLE);
				holder.sendAudioLayout.setVisibility(View.GONE);
				holder.sendPiclayout.setVisibility(View.GONE);
					
				// An empty listener replaces an image or audio listener left on the recycled row,
				// so tapping text does nothing.
				holder.sendlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}

			// The text, image and audio checks run in that order and each later one hides the
			// others, so the last matching kind decides what the row shows.
			if (!TextUtils.isEmpty(img_url)) {
				holder.sendmessage.setVisibility(View.GONE);
				holder.sendAudioLayout.setVisibility(View.GONE);
				holder.sendPiclayout.setVisibility(View.VISIBLE);
				// The tag is the resized URL; audio rows tag their icon with the clip URL instead.
				holder.sendPicIv.setTag(Utils.getCustomWidthImgUrl(img_url,120, false));
				sendPicLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Width is fixed at 120 pixels and the height comes from Utils.getImageheight for
				// that width, so the row reserves its size before Picasso loads the bitmap.
				sendPicLayoutParams.width = 120;
				sendPicLayoutParams.height = Utils.getImageheight(img_url, 120);
				holder.sendPicIv.setLayoutParams(sendPicLayoutParams);
				

		     	Picasso.with(context).load(Utils.getCustomWidthImgUrl(img_url,120, false)).into(holder.sendPicIv);

				
				// The listener gets the original URL, not the 120-pixel one, for the full-size
				// viewer.
				holder.sendlayout.setOnClickListener(new OnPicClickListener(context,img_url,authorName));

			}

			if (audio_url != null) {
				// On a recycled row, if a different clip is playing the icon may still animate
				// from its old message, so its animation is stopped and a fresh drawable is set;
				// if this row's clip is playing the animation restarts and this view becomes the
				// recorded playing view. With no clip playing the background is left as it is. The
				// cast needs the icon background to be an AnimationDrawable.
				if (null != LATELY_PLAYING_AUDIO_TAG
						&& !audio_url.equals(LATELY_PLAYING_AUDIO_TAG)) {
					((AnimationDrawable) holder.sendAudioIv.getBackground())
							.stop();
					holder.sendAudioIv.setBackgroundDrawable(null);
					holder.sendAudioIv
							.setBackgroundResource(R.anim.anim_audio_play_big);
				} else if (audio_url.equals(LATELY_PLAYING_AUDIO_TAG)) {
					((AnimationDrawable) holder.sendAudioIv.getBackground())
							.start();
					LATELY_PLAYING_AUDIO_VIEW = holder.sendAudioIv;
				}
				// OnAudioPlayClickListener and Download_PlayAudio find this icon through
				// listView.findViewWithTag(audio_url).
				holder.sendAudioIv.setTag(audio_url);
				holder.sendmessage.setVisibility(View.GONE);
				holder.sendAudioLayout.setVisibility(View.VISIBLE);
				holder.sendPiclayout.setVisibility(View.GONE);

				// Shows the length with a trailing double quote, so "5" becomes 5".
				holder.sendAudioLength.setText(audio_length + "\"");
				holder.sendlayout.setOnClickListener(new OnAudioPlayClickListener(
						audio_url));
			}

			// The long-click menu follows whichever sub-layout ended up visible; in each menu the
			// index which is the position in its items array, so 0 is Delete.
			if (holder.sendAudioLayout.getVisibility() == View.VISIBLE) {
				holder.sendlayout
						.setOnLongClickListener(new OnMyLongClickListener(
								context) {
							@Override
							protected void onLongClick() {
								new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.choose_action))
										.setItems(
												new String[] {
														context.getString(R.string.delete),
														context.getString(R.string.cancel) },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															// On the send side Delete acts only when the parsed
															// sender is the current user; otherwise the dialog
															// just closes.
															if (from_user_id
																	.equals(current_user_id)) {
																// The message is removed from the database by id,
																// then from the list by identity, and
																// notifyDataSetChanged redraws the rows.
																MessageDao messagedao =MessageDao.getInstance(context);
																messagedao.deteteMsg(msgid);
																msgList.remove(message);
																notifyDataSetChanged();
															}
															break;
														case 1:
															break;
														}
													}
												}).show();
							}
						});
			} else if (holder.sendPiclayout.getVisibility() == View.VISIBLE) {
				holder.sendlayout
						.setOnLongClickListener(new OnMyLongClickListener(
								context) {
							@Override
							protected void onLongClick() {
								new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.choose_action))
										.setItems(
												new String[] {
														context.getString(R.string.delete),
														context.getString(R.string.cancel) },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															if (from_user_id
																	.equals(current_user_id)) {
																MessageDao messagedao =MessageDao.getInstance(context);
																messagedao.deteteMsg(msgid);
																msgList.remove(message);
																notifyDataSetChanged();	
															}
															break;
														case 1:
															
															break;
														}
													}
												}).show();
							}
						});
			} else if (holder.sendmessage.getVisibility() == View.VISIBLE) {
				holder.sendlayout
						.setOnLongClickListener(new OnMyLongClickListener(
								context) {
							@Override
							protected void onLongClick() {
								new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.choose_action))
										.setItems(
												new String[] {
														context.getString(R.string.delete),
														context.getString(R.string.copy), 
														context.getString(R.string.cancel) },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															if (from_user_id
																	.equals(current_user_id)) {
																MessageDao messagedao =MessageDao.getInstance(context);
																messagedao.deteteMsg(msgid);
																msgList.remove(message);
																notifyDataSetChanged();				
															}
															break;
														case 1:
															// Uses the older android.text.ClipboardManager and
															// copies the trimmed raw text, emoji codes included.
															ClipboardManager cmb =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
															cmb.setText(text.trim());
															break;
														}
													}
												}).show();
							}
						});
			}
		} else {
			// Receive side: same flow as the send side, with the receive views.
			holder.sendlayout.setVisibility(View.GONE);
			holder.receivelayout.setVisibility(View.VISIBLE);
			Picasso.with(context).load(Utils.getCustomWidthImgUrl(from_avata_url, 100,false)).into(holder.receiveIv);
		
			
			if (!TextUtils.isEmpty(builder)) {
				holder.receivemessage.setText(builder);
				holder.receivemessage.setVisibility(View.VISIBLE);
				holder.receiveAudioLayout.setVisibility(View.GONE);
				holder.receivePiclayout.setVisibility(View.GONE);

				holder.receivelayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}

			if (!TextUtils.isEmpty(img_url)) {
				holder.receivemessage.setVisibility(View.GONE);
				holder.receiveAudioLayout.setVisibility(View.GONE);
				holder.receivePiclayout.setVisibility(View.VISIBLE);
				holder.receivePicIv.setTag(Utils.getCustomWidthImgUrl(img_url,120, false));
				receivePicLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				receivePicLayoutParams.width = 120;
				receivePicLayoutParams.height = Utils.getImageheight(img_url, 120);
				holder.receivePicIv.setLayoutParams(receivePicLayoutParams);
		
				Picasso.with(context).load(Utils.getCustomWidthImgUrl(img_url,120, false)).into(holder.receivePicIv);
			
				// As on the send side, the viewer gets the original image URL.
				holder.receivelayout.setOnClickListener(new OnPicClickListener(context,img_url,authorName));
			}

			if (audio_url != null) {
				if (null != LATELY_PLAYING_AUDIO_TAG
						&& !audio_url.equals(LATELY_PLAYING_AUDIO_TAG)) {
					((AnimationDrawable) holder.receiveAudioIv.getBackground())
							.stop();
					holder.receiveAudioIv.setBackgroundDrawable(null);
					holder.receiveAudioIv
							.setBackgroundResource(R.anim.anim_audio_play_big);
				} else if (audio_url.equals(LATELY_PLAYING_AUDIO_TAG)) {
					((AnimationDrawable) holder.receiveAudioIv.getBackground())
							.start();
					LATELY_PLAYING_AUDIO_VIEW = holder.receiveAudioIv;
				}
				holder.receiveAudioIv.setTag(audio_url);
				holder.receivemessage.setVisibility(View.GONE);
				holder.receiveAudioLayout.setVisibility(View.VISIBLE);
				holder.receivePiclayout.setVisibility(View.GONE);

				holder.receiveAudioLength.setText(audio_length + "\"");
				holder.receivelayout
						.setOnClickListener(new OnAudioPlayClickListener(
								audio_url));
			}

			if (holder.receiveAudioLayout.getVisibility() == View.VISIBLE) {
				holder.receivelayout
						.setOnLongClickListener(new OnMyLongClickListener(
								context) {
							@Override
							protected void onLongClick() {
								new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.choose_action))
										.setItems(
												new String[] {
														context.getString(R.string.delete),
														context.getString(R.string.cancel) },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															// On the receive side Delete acts only when the
															// parsed sender is not the current user.
															if (!from_user_id
																	.equals(current_user_id)) {
																MessageDao messagedao =MessageDao.getInstance(context);
																messagedao.deteteMsg(msgid);
																msgList.remove(message);
																notifyDataSetChanged();	
																
															}
															break;
														case 1:
															
															break;
														}
													}
												}).show();
							}
						});
			} else if (holder.receivePiclayout.getVisibility() == View.VISIBLE) {
				holder.receivelayout
						.setOnLongClickListener(new OnMyLongClickListener(
								context) {
							@Override
							protected void onLongClick() {
								new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.choose_action))
										.setItems(
												new String[] {
														context.getString(R.string.delete),
														context.getString(R.string.cancel) },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															if (!from_user_id
																	.equals(current_user_id)) {
																MessageDao messagedao =MessageDao.getInstance(context);
																messagedao.deteteMsg(msgid);
																msgList.remove(message);
																notifyDataSetChanged();																 
															}
															break;
														case 1:
															
															break;
														}
													}
												}).show();
							}
						});
			} else if (holder.receivemessage.getVisibility() == View.VISIBLE) {
				holder.receivelayout
						.setOnLongClickListener(new OnMyLongClickListener(
								context) {
							@Override
							protected void onLongClick() {
								new AlertDialog.Builder(context)
										.setTitle(context.getString(R.string.choose_action))
										.setItems(
												new String[] {
														context.getString(R.string.delete),
														context.getString(R.string.copy),
														context.getString(R.string.cancel) },
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														switch (which) {
														case 0:
															if (!from_user_id
																	.equals(current_user_id)) {
																MessageDao messagedao =MessageDao.getInstance(context);
																messagedao.deteteMsg(msgid);
																msgList.remove(message);
																notifyDataSetChanged();	
															}
															break;
														case 1:
															ClipboardManager cmb =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
															// Copy is offered only in the text menu, at index 1.
															cmb.setText(text.trim());
															break;
														}
													}
												}).show();
							}
						});
			}
		}

		return convertView;
	}
	
	// 播放音频
	private void Download_PlayAudio(final AnimationDrawable AudioPlayAnimation,final String audioUrl) {
		// The download task runs with the clip URL and hands a local file path to afterTask;
		// nothing is done before the task starts.
		new DownloadAudioFileTask(new Itask() {

			@Override
			public void beforeTask() {
				
			}

			@Override
			public void afterTask(Object filePath) {
				try {
					AudioPlayAnimation.start();
					// State is recorded before playback starts so that a failure below can still
					// clear it through clearPlayingAudio.
					LATELY_PLAYING_AUDIO_TAG = audioUrl;
					// Looked up at download completion, so it is null when the row is no longer on
					// screen.
					LATELY_PLAYING_AUDIO_VIEW = listView.findViewWithTag(audioUrl);
					LATELY_AUDIO_PLAY_ANIMATION = AudioPlayAnimation;
					// reset returns the player to the idle state, which setDataSource requires
					// even if another clip was playing.
					mediaPlayer.reset();
					mediaPlayer.setDataSource((String) filePath);
					mediaPlayer.prepare();
					mediaPlayer.start();

					// A new completion listener replaces the previous one on every play; on
					// completion the player is reset and the icon returns to its still drawable.
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							clearPlayingAudio(AudioPlayAnimation);
						}

					});

				} catch (IllegalArgumentException e) {
					// Any failure while setting the source, preparing or starting stops the
					// animation and clears the recorded clip, so the next tap starts fresh.
					e.printStackTrace();
					clearPlayingAudio(AudioPlayAnimation);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					clearPlayingAudio(AudioPlayAnimation);
				} catch (IOException e) {
					e.printStackTrace();
					clearPlayingAudio(AudioPlayAnimation);
				}
			}

		}, context).execute(audioUrl);
	}

	/**
	 * Stops the given animation, restores the recorded icon to a fresh animation drawable, and
	 * forgets the clip and view; the recorded animation is kept.
	 */
	private void clearPlayingAudio(AnimationDrawable audioPlayAnimation) {
		audioPlayAnimation.stop();
		if (LATELY_PLAYING_AUDIO_VIEW != null) {
			LATELY_PLAYING_AUDIO_VIEW.setBackgroundDrawable(null);
			LATELY_PLAYING_AUDIO_VIEW.setBackgroundResource(R.anim.anim_audio_play_big);
		}
		LATELY_PLAYING_AUDIO_TAG = null;
		LATELY_PLAYING_AUDIO_VIEW = null;
	}

	//停止播放音频
	public void  stop(){
		mediaPlayer.reset();
		clearPlayingAudio(LATELY_AUDIO_PLAY_ANIMATION);
	}

	/**
	 * Made for each audio row; holds only the clip URL and resolves the icon and its animation at
	 * tap time.
	 */
	class OnAudioPlayClickListener implements View.OnClickListener {
		private String audioUrl;

		private OnAudioPlayClickListener(String audioUrl) {
			this.audioUrl = audioUrl;
		}

		@Override
		public void onClick(View v) {
			// Searches the visible rows for the icon tagged with this clip's URL.
			View findViewWithTag = listView.findViewWithTag(audioUrl);
			AnimationDrawable AudioPlayAnimation = (AnimationDrawable) findViewWithTag.getBackground();
			
			mediaPlayer = MyMediaPlay.getInstance();
			// Another clip is playing: its animation stops, its icon resets, and this clip is
			// downloaded and played. The download is asynchronous, so during this tap the player
			// is still playing and the recorded tag is still the old URL, and neither check below
			// matches.
			if (mediaPlayer.isPlaying() && !audioUrl.equals(LATELY_PLAYING_AUDIO_TAG)) {
				// 判断最近播放的音频是否与当前播放的音频来自同一个按钮
				//#1-------------如果播放界面不同
				if (LATELY_AUDIO_PLAY_ANIMATION != null) {
					LATELY_AUDIO_PLAY_ANIMATION.stop();
				}
				if (LATELY_PLAYING_AUDIO_VIEW != null) {
					LATELY_PLAYING_AUDIO_VIEW.setBackgroundDrawable(null);
					LATELY_PLAYING_AUDIO_VIEW.setBackgroundResource(R.anim.anim_audio_play_big);
				}
				Download_PlayAudio(AudioPlayAnimation, audioUrl);// 播放音频
			}


			//#2---------------如果多次点击同一播放界面，停止播放
			if (mediaPlayer.isPlaying() && audioUrl.equals(LATELY_PLAYING_AUDIO_TAG)) {
				
					mediaPlayer.stop();
					mediaPlayer.reset();
					LATELY_AUDIO_PLAY_ANIMATION.stop();
					LATELY_PLAYING_AUDIO_VIEW.setBackgroundDrawable(null);
					LATELY_PLAYING_AUDIO_VIEW.setBackgroundResource(R.anim.anim_audio_play_big);
					LATELY_PLAYING_AUDIO_TAG = null;
					LATELY_PLAYING_AUDIO_VIEW = null;
				
			} else if (!mediaPlayer.isPlaying()&&LATELY_PLAYING_AUDIO_TAG==null) {
				Download_PlayAudio(AudioPlayAnimation, audioUrl);// 播放音频
			}
		}
	}
	
	//查看大图
	
	class OnPicClickListener implements View.OnClickListener {

		private Context context;
		private String picURL;
		private String authorName;
		/**
		 * A one-element array, so the viewer gets this single image as its list of pages.
		 */
		private String[] imgURLarray= new String[1];

		/**
		 * 查看大图
		 * 
		 * @param context 
		 * @param picURL 图片地址
		 * @param authorName 图片作者名
		 */
		public OnPicClickListener(Context context, String picURL,
				String authorName) {
			this.context = context;
			this.picURL = picURL;
			this.authorName = authorName;
			imgURLarray[0] = picURL;
		}

		@Override
		public void onClick(View v) {
			// Opens the viewer with the image array and author name, with the watermark turned
			// off.
			Intent intent = new Intent(context, BigImgViewPagerActivity.class);
			intent.putExtra("IMG_ARRAY", imgURLarray);
			intent.putExtra("AUTHOR_NAME", authorName);
			intent.putExtra("ADD_WATER_MARK", false);
			context.startActivity(intent);
		}
	}

	/**
	 * Holds the views of both sides of a row, looked up once per inflated row and stored in its
	 * tag for reuse.
	 */
	static class ViewHolder {
		TextView msgtime;
	
		AnimationDrawable AudioPlayAnimation;

		RelativeLayout receivelayout;

		LinearLayout receiveAudioLayout;// 接收语音
		LinearLayout receivePiclayout;// 接收图片
		
		ImageView receiveIv;
		TextView receivemessage;
		
		ImageView receiveAudioIv;// 语音图标
		TextView receiveAudioLength;//时长

		ImageView receivePicIv;

		RelativeLayout sendlayout;
		ImageView sendIv; // 发送
		TextView sendmessage;

		ProgressBar msendPicPB;

		LinearLayout sendAudioLayout;//发送语音
		RelativeLayout sendPiclayout;//发送图片
		ImageView sendAudioIv;
		ImageView sendPicIv;

		TextView sendAudioLength;
	
	}

}
