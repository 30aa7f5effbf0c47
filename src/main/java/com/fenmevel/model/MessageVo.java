/*
 * A serializable message record whose fields are all strings apart from a delete flag, and whose
 * identity is its msgid alone. Both equality and hash code read only msgid. Two instances with the
 * same msgid therefore count as the same message, whatever their other fields hold.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 消息（私信、通知、好友动态）
 */
public class MessageVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgid;
	private String maintype;
	private String subtype;
	private String time;
	private String text;
	private String extra;
	private String from;
	private String to;
	private String from_userid;
	private String to_userid;
	private String state;
	/**
	 * Defaults to false for a new instance; it is kept apart from state and ignored by equals.
	 */
	private boolean delete;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMaintype() {
		return maintype;
	}

	public void setMaintype(String maintype) {
		this.maintype = maintype;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom_userid() {
		return from_userid;
	}

	public void setFrom_userid(String from_userid) {
		this.from_userid = from_userid;
	}

	public String getTo_userid() {
		return to_userid;
	}

	public void setTo_userid(String to_userid) {
		this.to_userid = to_userid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	/**
	 * 按msgid判断相等（列表里用indexOf查找）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MessageVo)) return false;
		String other = ((MessageVo) o).msgid;
		// The comparison is null-safe: two messages whose msgid is null are equal, and a null
		// msgid never equals a non-null one. For example, a message with msgid "7" equals any
		// other message with msgid "7", even if its text differs.
		return msgid == null ? other == null : msgid.equals(other);
	}

	@Override
	public int hashCode() {
		// Hashes only msgid, with 0 for null, so it agrees with equals and equal messages land in
		// the same bucket of hash-based collections.
		return msgid == null ? 0 : msgid.hashCode();
	}

}
