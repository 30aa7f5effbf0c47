/*
 * Serializable value object for one reply to a question. It holds the message, image, question
 * ids, the replying shop user, raw and display times, and the shop and target user ids. Accessors
 * get or set one field each.
 */
package com.fenmevel.model;

import java.io.Serializable;

public class ReplyQuestionsVo implements Serializable{

	/**
	 * A fixed id keeps serialized replies readable across builds, and changing it breaks reading
	 * older ones.
	 */
	private static final long serialVersionUID = -4233510246042252278L;

	private String img_url;
	private String message;
	private String question_id;
	private String reply_question_id;
	/**
	 * The nested user is serialized too, so if non-null it must be Serializable.
	 */
	private UserVo shop_user;
	private String time_stamp;
	/**
	 * The display time is kept apart from time_stamp, so the two can hold different text.
	 */
	private String time_int;//view显示的时间
	private String shop_user_id;
	/**
	 * The reply's target user id, kept next to the shop user's own id.
	 */
	private String to_user_id;
	

	
	
	
	public String getReply_question_id() {
		return reply_question_id;
	}

	public void setReply_question_id(String reply_question_id) {
		this.reply_question_id = reply_question_id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getQuestion_id() {
		return question_id;
	}

	public void setQuestion_id(String question_id) {
		this.question_id = question_id;
	}

	
	public String getShop_user_id() {
		return shop_user_id;
	}

	public void setShop_user_id(String shop_user_id) {
		this.shop_user_id = shop_user_id;
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getTime_stamp() {
		return time_stamp;
	}

	public void setTime_stamp(String time_stamp) {
		this.time_stamp = time_stamp;
	}
	
	
	
	public String getTime_int() {
		return time_int;
	}

	public void setTime_int(String time_int) {
		this.time_int = time_int;
	}

	public UserVo getShop_user() {
		return shop_user;
	}

	public void setShop_user(UserVo shop_user) {
		this.shop_user = shop_user;
	}
	
	
}
