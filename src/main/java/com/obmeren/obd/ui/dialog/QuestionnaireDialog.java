/*
 * Shows a non-cancelable questionnaire and, on submit, checks that every question is answered and
 * a star rating is set. If any answer is missing, it shows a toast and stays open. On a valid
 * submit it saves the chosen option and the rating to Settings, opens QuestionnaireRateAppDialog
 * and marks the questionnaire as filled. Cancel only dismisses, so the questionnaire is not marked
 * filled.
 */
package com.obmeren.obd.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;

import java.util.Locale;

public class QuestionnaireDialog extends AlertDialog implements View.OnClickListener {

    private final String ANSWERS_QUESTIONNAIRE = "QUESTIONNAIRE_109";
    private final String ANSWERS_ADD_FEATURE = "FEATURES";
    private final String ANSWERS_TRANSLATION = "TRANSLATION";
    private final String ANSWERS_SIMPLICITY = "SIMPLICITY";
    private final String ANSWERS_DESIGN = "DESIGN";
    private final String ANSWERS_RATING = "RATING";
    private final String ANSWERS_FEATURE_TO_UNLOCK = "FEATURE_TO_UNLOCK";


    private RadioButton rbtnQ1Yes;
    private RadioButton rbtnQ1No;
    private RadioButton rbtnQ2Yes;
    private RadioButton rbtnQ2No;
    private RadioButton rbtnQ3Yes;
    private RadioButton rbtnQ3No;
    private RadioButton rbtnQ4A1;
    private RadioButton rbtnQ4A2;
    private RadioButton rbtnQ4A3;
    private RatingBar rbRateAppInternal;

    public QuestionnaireDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_questionnaire);
        setCancelable(false);
        final TextView tvRateApp = findViewById(R.id.tv_rate_app);
        // The q5 string is a format pattern that takes the rate prompt title as its argument;
        // Locale.US keeps the formatting the same on every device locale.
        tvRateApp.setText(String.format(Locale.US, getContext().getString(R.string.questionnaire_q5), getContext().getString(R.string.rate_prompt_title)));

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_submit:
                // The view fields stay null until this lookup runs, so it must come before
                // isValidAnswers; it is repeated on every submit click.
                initViews();
                if (isValidAnswers()) {
                    submitAnswers();
                    QuestionnaireRateAppDialog rateAppDialog = new QuestionnaireRateAppDialog(getContext());
                    rateAppDialog.show();
                    // This is reached only on a valid submit, which means a user who cancels can
                    // be shown the questionnaire again.
                    Settings.getInstance(getContext()).setQuestionnaireFilled();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), R.string.questionnaire_submit_toast, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initViews() {
        rbtnQ1Yes = findViewById(R.id.rbtn_q1_yes);
        rbtnQ1No = findViewById(R.id.rbtn_q1_no);
        rbtnQ2Yes = findViewById(R.id.rbtn_q2_yes);
        rbtnQ2No = findViewById(R.id.rbtn_q2_no);
        rbtnQ3Yes = findViewById(R.id.rbtn_q3_yes);
        rbtnQ3No = findViewById(R.id.rbtn_q3_no);
        rbtnQ4A1 = findViewById(R.id.rbtn_q4_a1);
        rbtnQ4A2 = findViewById(R.id.rbtn_q4_a2);
        rbtnQ4A3 = findViewById(R.id.rbtn_q4_a3);
        rbRateAppInternal = findViewById(R.id.rb_rate_app_internal);
    }

    private boolean isValidAnswers() {
        // Each yes/no pair needs one side checked and question 4 needs one of its three options.
        // The rating must be non-zero, so an untouched rating bar at 0 stars fails the check.
        if ((rbtnQ1Yes.isChecked() || rbtnQ1No.isChecked()) && (rbtnQ2Yes.isChecked() || rbtnQ2No.isChecked()) && (rbtnQ3Yes.isChecked() || rbtnQ3No.isChecked())
                && (rbtnQ4A1.isChecked() || rbtnQ4A2.isChecked() || rbtnQ4A3.isChecked()) && (rbRateAppInternal.getRating() != 0)) {
            return true;
        }
        return false;
    }

    private void submitAnswers() {
        // Only the first checked option, in the order A1, A2, A3, is applied; each option unlocks
        // a different reward.
        if (rbtnQ4A1.isChecked()) {
            Settings.getInstance(getContext()).setLiveDataUnlocked();
        } else if (rbtnQ4A2.isChecked()) {
            Settings.getInstance(getContext()).setAdsRemoved();
        } else if (rbtnQ4A3.isChecked()) {
            Settings.getInstance(getContext()).setFreezeFrameUnlocked();
        }
        // The float rating is rounded to an int, so 3.5 stars is stored as 4;
        // QuestionnaireRateAppDialog reads this value afterwards.
        Settings.getInstance(getContext()).setInternalAppRating(Math.round(rbRateAppInternal.getRating()));
        // Save step when internal app rating was given
        Settings.getInstance(this.getContext()).setStepWhenAppRatedInternally(Settings.getInstance(this.getContext()).getAppConnectedCount());
    }
}
