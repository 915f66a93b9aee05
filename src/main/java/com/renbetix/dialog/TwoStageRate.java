package com.renbetix.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.obmeren.obd.R;

/**
 * Two-stage rating prompt. Stage one asks for stars; a rating above the threshold given to with() then asks to
 * rate the app on the store, a lower one asks for written feedback.
 */
public class TwoStageRate {

    private static TwoStageRate instance;

    private Context context;
    private int positiveRatingThreshold;
    private int eventsTimes;
    private int eventsCount;
    private boolean resetOnDismiss;
    private RatingReceivedListener ratingReceivedListener;
    private FeedbackWithRatingReceivedListener feedbackWithRatingReceivedListener;
    private View.OnClickListener onRateClickListener;
    private View.OnClickListener onNotNowClickListener;

    /**
     * Returns the one instance, now bound to this context (an Activity: it shows dialogs) and threshold.
     */
    public static TwoStageRate with(Context context, int positiveRatingThreshold) {
        if (instance == null) {
            instance = new TwoStageRate();
        }
        instance.context = context;
        instance.positiveRatingThreshold = positiveRatingThreshold;
        return instance;
    }

    /**
     * Drops the instance with its context and listeners.
     */
    public static void release() {
        instance = null;
    }

    /**
     * Number of calls of showRatePromptDialog(false) before the prompt shows.
     */
    public void setEventsTimes(int eventsTimes) {
        this.eventsTimes = eventsTimes;
    }

    /**
     * When true, closing the stars dialog without a rating starts the event count again.
     */
    public void resetOnDismiss(boolean resetOnDismiss) {
        this.resetOnDismiss = resetOnDismiss;
    }

    public void setRatingReceivedListener(RatingReceivedListener ratingReceivedListener) {
        this.ratingReceivedListener = ratingReceivedListener;
    }

    public void setFeedbackWithRatingReceivedListener(FeedbackWithRatingReceivedListener listener) {
        this.feedbackWithRatingReceivedListener = listener;
    }

    /**
     * Listeners of the store question's buttons: rate now, not now.
     */
    public void setConfirmRateListeners(View.OnClickListener onRateClickListener, View.OnClickListener onNotNowClickListener) {
        this.onRateClickListener = onRateClickListener;
        this.onNotNowClickListener = onNotNowClickListener;
    }

    /**
     * Shows the stars at once when forced, otherwise counts an event and shows them once the events times are reached.
     */
    public void showRatePromptDialog(boolean force) {
        if (!force && ++eventsCount < eventsTimes) {
            return;
        }
        eventsCount = 0;
        View view = View.inflate(context, R.layout.dialog_two_stage_rate, null);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rate_prompt_title)
                .setView(view)
                .setNegativeButton(R.string.confirm_btn_negative, null)
                .create();
        final boolean[] rated = {false};
        ((RatingBar) view.findViewById(R.id.rb_two_stage_rate)).setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (!fromUser || rating == 0) {
                return;
            }
            rated[0] = true;
            dialog.dismiss();
            if (ratingReceivedListener != null) {
                ratingReceivedListener.onRatingReceived(rating);
            }
            if (rating > positiveRatingThreshold) {
                showRateOnStoreDialog();
            } else {
                showFeedbackDialog(rating);
            }
        });
        dialog.setOnDismissListener(d -> {
            if (!rated[0] && resetOnDismiss) {
                eventsCount = 0;
            }
        });
        dialog.show();
    }

    private void showRateOnStoreDialog() {
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_title)
                .setMessage(R.string.confirm_message)
                .setPositiveButton(R.string.confirm_btn_positive, (d, which) -> {
                    context.startActivity(IntentHelper.createIntentForGooglePlay(context));
                    notifyClick(onRateClickListener, d, which);
                })
                .setNegativeButton(R.string.confirm_btn_negative, (d, which) -> notifyClick(onNotNowClickListener, d, which))
                .show();
    }

    private void showFeedbackDialog(final float rating) {
        View view = View.inflate(context, R.layout.dialog_two_stage_feedback, null);
        final EditText etFeedback = view.findViewById(R.id.et_two_stage_feedback);
        new AlertDialog.Builder(context)
                .setTitle(R.string.two_stage_rate_feedback_title)
                .setView(view)
                .setPositiveButton(R.string.two_stage_rate_feedback_send, (d, which) -> {
                    if (feedbackWithRatingReceivedListener != null) {
                        feedbackWithRatingReceivedListener.onFeedbackReceived(rating, etFeedback.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void notifyClick(View.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
