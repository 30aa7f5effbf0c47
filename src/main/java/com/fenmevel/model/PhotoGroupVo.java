/*
 * Serializable entry for one album or ad cell. It carries image, owner and timing data, an
 * optional nested activity, columns and topic settings, jump targets, weekly links, third-party ad
 * URLs and grid spans. Each accessor reads or writes one field with no checks, and every scalar is
 * a String that callers must parse. Nested objects and lists are stored as given, so null stays
 * null.
 */
package com.fenmevel.model;

import java.io.Serializable;
import java.util.List;

/**
 * 相册实体类
 */
public class PhotoGroupVo implements Serializable{

	/**
	 * A fixed id keeps serialized copies compatible, and changing it breaks reading older ones.
	 */
	private static final long serialVersionUID = 6080940135819390382L;

	private String id;
	private String img_url;

	private String ad_name;

	private String timestamp;

	private String user_id; 
	private String user_type;

	/**
	 * The nested activity is serialized with this object, so if non-null it must be Serializable
	 * as well.
	 */
	private ActivesVo activesVo;//活动页
	
	/**
	 * Page and screen numbers are Strings and must be parsed before any math on them.
	 */
	private String page_num;
	private String screen_num;
	
	/**
	 * The field name starts with a capital letter, unlike the other fields.
	 */
	private List<InfoVo> InfoVos;//栏目
	
	private LiveActCon liveActCon;//显示话题
	
	private String user_name;
	/**
	 * The ad flag is a String, so callers compare its text to decide how to handle the cell.
	 */
	private String is_ad;
	private String size_type;
	/**
	 * The skip type decides how the skip URLs below are used.
	 */
	private String skip_type;
	private String skip_url;
	private String skip_week_url;
	private String week_key;
	private String week_url;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSkip_week_url() {
		return skip_week_url;
	}

	public void setSkip_week_url(String skip_week_url) {
		this.skip_week_url = skip_week_url;
	}

	public String getWeek_key() {
		return week_key;
	}

	public void setWeek_key(String week_key) {
		this.week_key = week_key;
	}

	public String getWeek_url() {
		return week_url;
	}

	public void setWeek_url(String week_url) {
		this.week_url = week_url;
	}

	public LiveActCon getLiveActCon() {
		return liveActCon;
	}

	public void setLiveActCon(LiveActCon liveActCon) {
		this.liveActCon = liveActCon;
	}

	/**
	 * The third-party ad fields are declared in the middle of the class but serialize like the
	 * others.
	 */
	private String third_type;//第三方广告
	private String third_click_url;
	private String third_impression_url;

	public String getThird_type() {
		return third_type;
	}

	public void setThird_type(String third_type) {
		this.third_type = third_type;
	}

	public String getThird_click_url() {
		return third_click_url;
	}

	public void setThird_click_url(String third_click_url) {
		this.third_click_url = third_click_url;
	}

	public String getThird_impression_url() {
		return third_impression_url;
	}

	public void setThird_impression_url(String third_impression_url) {
		this.third_impression_url = third_impression_url;
	}

	public String getAd_name() {
		return ad_name;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}

	public List<InfoVo> getInfoVos() {
		return InfoVos;
	}

	public void setInfoVos(List<InfoVo> infoVos) {
		// No this is needed because the parameter infoVos differs in case from the field InfoVos.
		InfoVos = infoVos;
	}

	public ActivesVo getActivesVo() {
		return activesVo;
	}

	public void setActivesVo(ActivesVo activesVo) {
		this.activesVo = activesVo;
	}

	public String getPage_num() {
		return page_num;
	}

	public void setPage_num(String page_num) {
		this.page_num = page_num;
	}

	public String getScreen_num() {
		return screen_num;
	}

	public void setScreen_num(String screen_num) {
		this.screen_num = screen_num;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getIs_ad() {
		return is_ad;
	}

	public void setIs_ad(String is_ad) {
		this.is_ad = is_ad;
	}

	public String getSize_type() {
		return size_type;
	}

	public void setSize_type(String size_type) {
		this.size_type = size_type;
	}

	public String getSkip_type() {
		return skip_type;
	}

	public void setSkip_type(String skip_type) {
		this.skip_type = skip_type;
	}

	public String getSkip_url() {
		return skip_url;
	}

	public void setSkip_url(String skip_url) {
		this.skip_url = skip_url;
	}

	/**
	 * Row and column spans are the number of grid cells the entry covers, kept as Strings.
	 */
	private String row_span;
	private String col_span;

	
	public String getRow_span() {
		return row_span;
	}

	public void setRow_span(String row_span) {
		this.row_span = row_span;
	}

	public String getCol_span() {
		return col_span;
	}

	public void setCol_span(String col_span) {
		this.col_span = col_span;
	}

	/**
	 * The column id is declared last but is handled like the other fields.
	 */
	private String info_id;

	public String getInfo_id() {
		return info_id;
	}

	public void setInfo_id(String info_id) {
		this.info_id = info_id;
	}
	
	
}
