/*
 * Listener that reports a view change as one int argument.
 */
package com.fenmevel.iinterface;

public interface OnViewChangeListener {
    void OnViewChange(int view);
}
