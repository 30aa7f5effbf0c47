/*
 * Records microphone audio to a fixed AMR file path chosen in the constructor. start and stop
 * bracket one recording: start creates the folder and a fresh MediaRecorder, and stop releases it.
 */
package com.fenmevel.util;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * 录音：start开始把麦克风录成amr文件，stop结束。
 * 聊天录到 temporary/&lt;name&gt;.amr；发布页（第三个参数）录到草稿的 audio/&lt;name&gt;.amr
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name, Context context) {
		File dir = Utils.getDiskCacheDir(context, "temporary");
		this.path = new File(dir, name + ".amr").getAbsolutePath();
	}

	/**
	 * @param type
	 *            发布页用：录到草稿目录（getPath1）
	 */
	public AudioRecorder(String name, Context context, int type) {
		this.path = getPath1(name, context);
	}

	/** 草稿目录里的录音文件路径 */
	public String getPath1(String name, Context context) {
		File dir = Utils.getDraftsCacheDir(context, "audio");
		return new File(dir, name + ".amr").getAbsolutePath();
	}

	public void start() throws IOException {
		File dir = new File(path).getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("Path to file could not be created: " + dir);
		}
		// MediaRecorder needs this order: source, format, encoder and output file, then prepare
		// and start. Calling these out of order throws.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder == null) {
			return;
		}
		try {
			// The runtime error is rethrown as an IOException, so callers handle a single checked
			// type.
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有录到数据
			throw new IOException("stop failed: " + e.getMessage(), e);
		} finally {
			// The recorder is released and nulled in every case, so a second stop returns at once
			// and the next start builds a new recorder.
			recorder.release();
			recorder = null;
		}
	}
}
