/*
 * A serializable user profile holding identity, contact, image, confirmation and state fields, a
 * set of counters and relation flags. Every field is a String, including the counters and
 * is_followed. Numeric or boolean use therefore needs parsing, and a value that was never set
 * stays null.
 */
package com.fenmevel.model;

import java.io.Serializable;

/**
 * 用户
 */
public class UserVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * user_id is the only identifier here. equals is not overridden, so two UserVo objects with
	 * the same id are still treated as different in lists and maps.
	 */
	private String user_id;
	private String username;
	/**
	 * The two pinyin fields are set independently of username; nothing here derives them from it.
	 */
	private String username_pinyin;
	private String username_simple_pinyin;
	private String sex;
	/**
	 * born_date is free text, not a date type, so its format depends on whoever sets it.
	 */
	private String born_date;
	private String bio;
	private String email;
	/**
	 * The password is stored as given and returned unchanged by getPassword.
	 */
	private String password;
	private String phone;
	private String avata_url;
	private String cover_url;
	/**
	 * confirmation and need_confirmation are separate strings, and no code here ties one to the
	 * other.
	 */
	private String confirmation;
	private String need_confirmation;
	private String state;
	/**
	 * Every counter from here through questions_count is a string, such as "12". Compared as text,
	 * "9" sorts after "12", so parse the values before comparing or adding them.
	 */
	private String friends_count;
	private String followers_count;
	private String favourites_count;
	private String info_count;
	private String columns_count;
	private String goods_count;
	private String shops_count;
	private String questions_count;
	/**
	 * is_followed is a string flag rather than a boolean, so it is tested by its text and stays
	 * null until it is set.
	 */
	private String is_followed;
	/**
	 * rate, user_type and user_tab are plain strings, and no value range is enforced here.
	 */
	private String rate;
	private String user_type;
	private String user_tab;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername_pinyin() {
		return username_pinyin;
	}

	public void setUsername_pinyin(String username_pinyin) {
		this.username_pinyin = username_pinyin;
	}

	public String getUsername_simple_pinyin() {
		return username_simple_pinyin;
	}

	public void setUsername_simple_pinyin(String username_simple_pinyin) {
		this.username_simple_pinyin = username_simple_pinyin;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBorn_date() {
		return born_date;
	}

	public void setBorn_date(String born_date) {
		this.born_date = born_date;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAvata_url() {
		return avata_url;
	}

	public void setAvata_url(String avata_url) {
		this.avata_url = avata_url;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getConfirmation() {
		return confirmation;
	}

	public void setConfirmation(String confirmation) {
		this.confirmation = confirmation;
	}

	public String getNeed_confirmation() {
		return need_confirmation;
	}

	public void setNeed_confirmation(String need_confirmation) {
		this.need_confirmation = need_confirmation;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFriends_count() {
		return friends_count;
	}

	public void setFriends_count(String friends_count) {
		this.friends_count = friends_count;
	}

	public String getFollowers_count() {
		return followers_count;
	}

	public void setFollowers_count(String followers_count) {
		this.followers_count = followers_count;
	}

	public String getFavourites_count() {
		return favourites_count;
	}

	public void setFavourites_count(String favourites_count) {
		this.favourites_count = favourites_count;
	}

	public String getInfo_count() {
		return info_count;
	}

	public void setInfo_count(String info_count) {
		this.info_count = info_count;
	}

	public String getColumns_count() {
		return columns_count;
	}

	public void setColumns_count(String columns_count) {
		this.columns_count = columns_count;
	}

	public String getGoods_count() {
		return goods_count;
	}

	public void setGoods_count(String goods_count) {
		this.goods_count = goods_count;
	}

	public String getShops_count() {
		return shops_count;
	}

	public void setShops_count(String shops_count) {
		this.shops_count = shops_count;
	}

	public String getQuestions_count() {
		return questions_count;
	}

	public void setQuestions_count(String questions_count) {
		this.questions_count = questions_count;
	}

	public String getIs_followed() {
		return is_followed;
	}

	public void setIs_followed(String is_followed) {
		this.is_followed = is_followed;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUser_tab() {
		return user_tab;
	}

	public void setUser_tab(String user_tab) {
		this.user_tab = user_tab;
	}
}
