/*
 * For the tasks shown, afterTask's Object result is a state String or a SharedInfoVo, possibly
 * null.
 */
package com.fenmevel.task;

public interface Itask {   //用于异步多线程的接口回调，实现在后台耗时操作执行后，根据接口中方法，在主线程中实现处理逻辑。
    void beforeTask();
    void afterTask(Object result);
}
