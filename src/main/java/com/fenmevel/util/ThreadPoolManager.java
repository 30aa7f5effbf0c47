package com.fenmevel.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 全局线程池
public class ThreadPoolManager {

	private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private ThreadPoolManager() {
	}

	public static ThreadPoolManager getInstance() {
		return INSTANCE;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
