/*
 * Callback through which a producer reports whether its work is in progress.
 */
package com.obmeren.obd.service;

public interface ProducerCallbackListener {
    void isProgress(boolean isProgress);
}
