/*
 * Runs a one-time in-app survey: three yes/no questions, a choice of one of three rewards, and a
 * star rating. Nothing is read until Submit is tapped. Then the views are looked up and the
 * answers checked, and an incomplete form only gets a toast. A complete form unlocks the chosen
 * reward, stores the rounded rating and the current connection count, shows the follow-up rate
 * dialog, marks the questionnaire as filled, and closes.
 */
package com.obmeren.obd.dialog;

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

    /**
     * These fields stay null until initViews runs on a Submit tap.
     */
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

    private final String ANSWERS_QUESTIONNAIRE = "QUESTIONNAIRE_99";
    private final String ANSWERS_ADD_FEATURE = "FEATURES";
    private final String ANSWERS_TRANSLATION = "TRANSLATION";
    private final String ANSWERS_SIMPLICITY = "SIMPLICITY";
    private final String ANSWERS_DESIGN = "DESIGN";
    private final String ANSWERS_RATING = "RATING";
    private final String ANSWERS_FEATURE_TO_UNLOCK = "FEATURE_TO_UNLOCK";

    public QuestionnaireDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_questionnaire);
        // Back presses and outside touches cannot close the dialog; Cancel and Submit are the only
        // ways out.
        setCancelable(false);

        ((TextView) findViewById(R.id.tv_rate_app))
                .setText(String.format(Locale.US,
                        getContext().getString(R.string.questionnaire_q5),
                        getContext().getString(R.string.rate_prompt_title)));

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Cancel closes without saving anything and leaves the filled flag unset.
                this.dismiss();
                break;

            case R.id.tv_submit:
                // The views are looked up here, not in onCreate, because Submit is the only path
                // that reads them.
                initViews();

                if (!isValidAnswers()) {
                    Toast.makeText(getContext(), R.string.questionnaire_submit_toast, Toast.LENGTH_SHORT).show();
                } else {
                    // Answers are saved first, then the rate dialog opens and the filled flag is
                    // set, and dismissing comes last.
                    submitAnswers();
                    QuestionnaireRateAppDialog rateAppDialog = new QuestionnaireRateAppDialog(getContext());
                    rateAppDialog.show();
                    Settings.getInstance(getContext()).setQuestionnaireFilled();
                    this.dismiss();
                }
                break;
        }
    }

    private void initViews() {
        rbtnQ1Yes = findViewById(R.id.rbtn_q1_yes);
        rbtnQ1No = findViewById(R.id.rbtn_q1_no);
        rbtnQ2Yes = findViewById(R.id.rbtn_q2_yes);
        rbtnQ2No  = findViewById(R.id.rbtn_q2_no);
        rbtnQ3Yes = findViewById(R.id.rbtn_q3_yes);
        rbtnQ3No  = findViewById(R.id.rbtn_q3_no);

        rbtnQ4A1 = findViewById(R.id.rbtn_q4_a1);
        rbtnQ4A2 = findViewById(R.id.rbtn_q4_a2);
        rbtnQ4A3 = findViewById(R.id.rbtn_q4_a3);

        rbRateAppInternal = findViewById(R.id.rb_rate_app_internal);
    }

    /**
     * Each question needs one of its buttons checked. A rating of 0 counts as unanswered, so any
     * non-zero star value passes.
     */
    private boolean isValidAnswers() {
        if (!rbtnQ1Yes.isChecked() && !rbtnQ1No.isChecked()) {
            return false;
        }

        if (!rbtnQ2Yes.isChecked() && !rbtnQ2No.isChecked()) {
            return false;
        }

        if (!rbtnQ3Yes.isChecked() && !rbtnQ3No.isChecked()) {
            return false;
        }

        if (!rbtnQ4A1.isChecked() && !rbtnQ4A2.isChecked() && !rbtnQ4A3.isChecked()) {
            return false;
        }

        return rbRateAppInternal.getRating() != 0.0f;
    }

    /**
     * The rating is stored with Math.round, so 3.5 stars becomes 4. The current connection count
     * is stored as the step at which the questionnaire was submitted.
     */
    private void submitAnswers() {
        // The else-if chain applies only the first checked option; validation ensures at least one
        // is checked.
        if (rbtnQ4A1.isChecked()) {
            Settings.getInstance(getContext()).setLiveDataUnlocked();
        } else if (rbtnQ4A2.isChecked()) {
            Settings.getInstance(getContext()).setAdsRemoved();
        } else if (rbtnQ4A3.isChecked()) {
            Settings.getInstance(getContext()).setFreezeFrameUnlocked();
        }

        // Save internal app rating by user
        Settings.getInstance(getContext()).setInternalAppRating(Math.round(rbRateAppInternal.getRating()));

        // Save step (times connected) when user submitted the questionnaire
        Settings.getInstance(getContext()).setStepWhenAppRatedInternally(
                Settings.getInstance(getContext()).getAppConnectedCount());
    }
}
