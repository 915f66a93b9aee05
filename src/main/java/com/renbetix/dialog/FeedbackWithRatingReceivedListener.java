/*
 * A callback that receives a float rating together with a feedback message.
 */
package com.renbetix.dialog;

public interface FeedbackWithRatingReceivedListener {

    void onFeedbackReceived(float rating, String message);
}
