/*
 * Declares seven callbacks: an availability check, an indeterminate toggle, start, update,
 * success, failed and cancel.
 */
package com.fenmevel.task;

/**
 * 反馈接口
 */
public interface Feedback {
    boolean isAvailable();

    void setIndeterminate(boolean mode);

    void start(CharSequence title);

    void update(Object progress);

    void success(CharSequence result);

    void failed(CharSequence result);

    void cancel(CharSequence reason);
}
