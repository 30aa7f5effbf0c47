/*
 * Carries the ad settings the server sends, each kept as the raw string it arrives as: how often
 * the small exclamation prompt shows, the cover pop-up interval, the wait before the launch ad,
 * display frequency, ads per request and the ad request URL. ParserJsonUtils.parserConfigJson
 * fills every field from the response's "data" object. No value is parsed or checked here, so
 * callers convert the strings themselves.
 */
package com.fenmevel.adplatformsdk.model;

import java.io.Serializable;

public class Config implements Serializable{
	/**
	 * A fixed serial version stops Java from rejecting stored Config objects over a computed-UID
	 * mismatch while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 小惊叹号弹出的次数
	 */
	private String to_count;
	/**
	 * 弹出封面的时间间隔
	 */
	private String to_time;
	/**
	 * 等待开屏广告切换多长时间会显示开屏广告
	 */
	private String to_wait_time;
	/**
	 * 显示广告频率
	 */
	private String ad_freq;
	/**
	 * 每次请求拿的广告条数
	 */
	private String ad_vt;
	/**
	 * 广告请求接口地址
	 */
	private String api_url;
	
	/**
	 * Prints every field, api_url included, on a single line.
	 */
	@Override
	public String toString() {
		return "Config [to_count=" + to_count + ", to_time=" + to_time
				+ ", to_wait_time=" + to_wait_time + ", ad_freq=" + ad_freq
				+ ", ad_vt=" + ad_vt + ", api_url=" + api_url + "]";
	}
	public String getTo_count() {
		return to_count;
	}
	public void setTo_count(String to_count) {
		this.to_count = to_count;
	}
	public String getTo_time() {
		return to_time;
	}
	public void setTo_time(String to_time) {
		this.to_time = to_time;
	}
	public String getTo_wait_time() {
		return to_wait_time;
	}
	public void setTo_wait_time(String to_wait_time) {
		this.to_wait_time = to_wait_time;
	}
	public String getAd_freq() {
		return ad_freq;
	}
	public void setAd_freq(String ad_freq) {
		this.ad_freq = ad_freq;
	}
	public String getAd_vt() {
		return ad_vt;
	}
	public void setAd_vt(String ad_vt) {
		this.ad_vt = ad_vt;
	}
	public String getApi_url() {
		return api_url;
	}
	public void setApi_url(String api_url) {
		this.api_url = api_url;
	}
}
