package com.fenmevel.ui;

import static org.junit.Assert.assertTrue;

import com.fenmevel.SignIn;
import com.fenmevel.task.GenericTask;
import com.fenmevel.task.TaskParams;

import java.util.concurrent.Callable;

/** Test helper: idles the main looper until a condition holds (5 s at most); runs an app task for its result. */
final class UiWait {

	static void until(Callable<Boolean> condition) throws Exception {
		// Checked exceptions from the Callable are wrapped, because the idle predicate cannot
		// throw them.
		SignIn.idleUntil(() -> {
			try {
				return condition.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The condition is checked again after the wait, so a timeout fails here with a message.
		assertTrue("condition not met within 5 s", condition.call());
	}

	@SuppressWarnings("unchecked")
	static <T> T run(GenericTask task, String... keyValues) throws Exception {
		TaskParams params = new TaskParams();
		// The arguments are read as key/value pairs. An odd count throws at the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return (T) task.execute(params).get();
	}
}
