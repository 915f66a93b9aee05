/*
 * Shows a follow-up dialog after the questionnaire, based on the internal rating that
 * QuestionnaireDialog stored. Above BaseAdActivity.POSITIVE_RATE_THRESHOLD, it adds a confirm
 * message and a rate button. That button opens the Play store page and records the app as rated.
 * At or below the threshold, only a single OK button is left, and it just dismisses. The rating
 * must be saved before this dialog is created, because onCreate reads it.
 */
package com.obmeren.obd.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renbetix.dialog.IntentHelper;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.activity.BaseAdActivity;

public class QuestionnaireRateAppDialog extends AlertDialog implements View.OnClickListener {

    private final String ANSWERS_QUESTIONNAIRE_RATE_APP = "QUESTIONNAIRE_RATE_APP_DIALOG_109";

    public QuestionnaireRateAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_post_questionnaire_reward);
        setCancelable(false);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        TextView tvSubmit = findViewById(R.id.tv_submit);
        tvSubmit.setText(R.string.promo_dialog_rate_and_review_app_btn);
        tvSubmit.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.confirm_title);
        TextView tvConfirm = findViewById(R.id.tv_message);

        String messageText = getContext().getString(R.string.questionnaire_confirm_message);
        // A rating exactly equal to the threshold counts as not positive and takes the feedback
        // branch.
        boolean isSuggestFeedback = Settings.getInstance(getContext()).getInternalAppRating() <= BaseAdActivity.POSITIVE_RATE_THRESHOLD;
        if (!isSuggestFeedback) {
            messageText += "\n\n" + getContext().getString(R.string.confirm_message);
        } else {
            // here we remove confirm and "ok" button is introduced
            tvCancel.setText(android.R.string.ok);
            ((LinearLayout.LayoutParams) tvCancel.getLayoutParams()).rightMargin = 0;
            // With submit gone, the cancel view, now labelled OK, is the only button; its right
            // margin is zeroed so it does not keep the spacing meant for a neighbour.
            tvSubmit.setVisibility(View.GONE);
        }
        tvConfirm.setText(messageText);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_submit:

                Intent iGooglePlay = IntentHelper.createIntentForGooglePlay(getContext());
                getContext().startActivity(iGooglePlay);
                // The app is recorded as rated as soon as the store activity is started, whether
                // or not the user leaves a rating there.
                Settings.getInstance(getContext()).setThatAppRated();
                dismiss();
                break;
        }
    }
}
