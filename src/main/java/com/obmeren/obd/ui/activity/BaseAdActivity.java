/*
 * Base activity that sets up up-navigation and, on each resume, sets the action bar title from
 * getActivityTitle. It forwards pause, resume and destroy to mAdView when a subclass has set it,
 * and tracks isActive across saved state. initAdBanner uses counters kept in Settings to decide
 * whether to show a questionnaire prompt, a star rating bar or a store rating prompt in
 * ad_container after a two-second delay, and each of these updates the counters when the user
 * answers.
 */
package com.obmeren.obd.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.renbetix.dialog.IntentHelper;
import com.obmeren.obd.R;
import com.obmeren.obd.data.Settings;
import com.obmeren.obd.ui.dialog.QuestionnaireDialog;

public abstract class BaseAdActivity extends AppCompatActivity {

    private final String ANSWERS_SHOW_QUESTIONNAIRE = "SHOW_QUESTIONNAIRE_109";

    private final String ANSWERS_RATE_APP_ON_MARKET_BANNER = "RATE_APP_ON_MARKET_BANNER_109";

    private final String ANSWERS_RATE_APP_STARS_BANNER = "RATE_APP_STARS_BANNER_109";

    private final String ANSWERS_SHOW_RATE_APP_ON_MARKET_BANNER = "SHOW_RATE_APP_ON_MARKET_BANNER_109";

    private final String ANSWERS_SHOW_RATE_APP_STARS_BANNER = "SHOW_RATE_APP_STARS_BANNER_109";

    /**
     * Starts true, is cleared once instance state is saved, and is set again in onRestart or
     * onRestoreInstanceState.
     */
    protected boolean isActive = true;

    private Settings settings;

    private static final String TAG = "BaseAdActivity";

    /**
     * Refusals after which the questionnaire prompt stops while no internal rating exists.
     */
    private final int MAX_QUESTION_BANNER_NEGATIVE_CLICKS = 2;
    /**
     * Once an internal rating exists, a single refusal of the questionnaire is enough to stop it.
     */
    private final int MAX_QUESTION_BANNER_NEGATIVE_CLICKS_AFTER_POSITIVE_RATE = 1;
    /**
     * Refusals after which the store rating prompt stops.
     */
    private final int MAX_RATE_BANNER_NEGATIVE_CLICKS = 2;
    /**
     * Internal ratings from 1 to this value stop all prompts in initAdBanner; only a 5 leads on to
     * the store prompt.
     */
    public static final int POSITIVE_RATE_THRESHOLD = 4;

    protected AdView mAdView;

    /**
     * The positive button opens the Google Play intent and marks the app as rated, which makes
     * initAdBanner return early from then on. The negative button counts one more refusal of this
     * prompt.
     */
    private View getRateView() {
        View.OnClickListener onPositiveClickListener;
        View.OnClickListener onNegativeClickListener;

        final View bannerView = View.inflate(this, R.layout.view_rate_prompt, null);
        ((TextView) bannerView.findViewById(R.id.tvMessage)).setText(R.string.confirm_message);
        TextView tvSend = bannerView.findViewById(R.id.tvSubmit);
        tvSend.setText(R.string.confirm_btn_positive);
        onPositiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = IntentHelper.createIntentForGooglePlay(BaseAdActivity.this);
                startActivity(intent);
                settings.setThatAppRated();
                bannerView.setVisibility(View.GONE);
            }
        };
        tvSend.setOnClickListener(onPositiveClickListener);
        TextView tvCancel = bannerView.findViewById(R.id.tvCancel);
        tvCancel.setText(R.string.confirm_btn_negative);
        onNegativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setRateAppBannerNegativeBtnClickedCount(settings.getRateAppBannerNegativeBtnClickedCount() + 1);
                bannerView.setVisibility(View.GONE);
            }
        };
        tvCancel.setOnClickListener(onNegativeClickListener);
        return bannerView;
    }

    /**
     * Ignores changes not made by the user. Math.round turns 4.5 into 5, which is above
     * POSITIVE_RATE_THRESHOLD.
     */
    private View getStarView() {
        final View bannerView = View.inflate(this, R.layout.view_rate_stars, null);
        RatingBar ratingBar = bannerView.findViewById(R.id.rbRateBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (!fromUser) {
                    return;
                }
                int roundedRating = Math.round(rating);
                settings.setInternalAppRating(roundedRating);
                // Records the connection count at the moment of rating; the store prompt later
                // needs this step to be no higher than the current count.
                settings.setStepWhenAppRatedInternally(settings.getAppConnectedCount());
                // Resets questionnaire refusals so that, after rating, they count from zero
                // against the lower limit.
                settings.setQuestionBannerNegativeBtnClickedCount(0);
                bannerView.setVisibility(View.GONE);
            }
        });
        return bannerView;
    }

    /**
     * Same prompt layout as the rate view; the positive button opens QuestionnaireDialog and the
     * negative button counts a questionnaire refusal.
     */
    private View getShowQuestionnaireView() {
        final View.OnClickListener onPositiveClickListener;
        final View.OnClickListener onNegativeClickListener;
        final View bannerView = View.inflate(this, R.layout.view_rate_prompt, null);
        ((TextView) bannerView
                .findViewById(R.id.tvMessage)).setText(R.string.questionnaire_prompt_view);
        TextView tvSend = bannerView.findViewById(R.id.tvSubmit);
        tvSend.setText(R.string.confirm_btn_positive);
        onPositiveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionnaireDialog dialog = new QuestionnaireDialog(BaseAdActivity.this);
                dialog.show();
                bannerView.setVisibility(View.GONE);
            }
        };
        tvSend.setOnClickListener(onPositiveClickListener);
        TextView tvCancel = bannerView.findViewById(R.id.tvCancel);
        tvCancel.setText(R.string.confirm_btn_negative);
        onNegativeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setQuestionBannerNegativeBtnClickedCount(settings.getQuestionBannerNegativeBtnClickedCount() + 1);
                bannerView.setVisibility(View.GONE);
            }
        };
        tvCancel.setOnClickListener(onNegativeClickListener);
        return bannerView;
    }

    private View getFirstBannerView() {
        // Read as odd show count AND ((no rating AND under 2 refusals) OR (questionnaire not
        // filled AND under 1 refusal)). For example, show count 3, rating 0 and 1 refusal gives
        // the questionnaire, while show count 4 with rating 0 falls through to the star view.
        if (((settings.getShowBannerCount() % 2) == 1) && (((settings.getInternalAppRating() == 0)
                && (settings.getQuestionBannerNegativeBtnClickedCount() < MAX_QUESTION_BANNER_NEGATIVE_CLICKS))
                || ((!settings.isQuestionnaireFilled())) && (settings.getQuestionBannerNegativeBtnClickedCount() <
                MAX_QUESTION_BANNER_NEGATIVE_CLICKS_AFTER_POSITIVE_RATE))) {
            return getShowQuestionnaireView();
        }
        // Returns null once any internal rating exists, so nothing is added.
        if (settings.getInternalAppRating() == 0) {
            return getStarView();
        } else {
            return null;
        }
    }

    protected void initAdBanner() {
        settings = Settings.getInstance(this);
        // Returns before counting a show when the app is rated, the questionnaire is filled, or
        // the app is not free.
        if ((settings.isAppRated()) || (settings.isQuestionnaireFilled())
                || !settings.isFree()) {
            return;
        }
        // Also returns before any connection has been counted, and for ratings from 1 to 4.
        if ((settings.getAppConnectedCount() < 1
                || ((settings.getInternalAppRating() <= POSITIVE_RATE_THRESHOLD) && (settings.getInternalAppRating() > 0)))
                ) {
            return;
        }
        final FrameLayout frameLayout = findViewById(R.id.ad_container);
        if (frameLayout == null) {
            return;
        }
        // Counting happens before the check, so the first two calls that get this far show nothing
        // and the third is the first to show a prompt.
        settings.incrementShowBannerCount();
        if (settings.getShowBannerCount() <= 2) {
            return;
        }
        // Reached only with rating 0 or 5. With a 5 and the questionnaire refused, the store
        // prompt is shown while it has fewer than two refusals and the rating step has been
        // reached.
        if ((settings.getInternalAppRating() != 0)
                && ((settings.isQuestionnaireFilled())
                || (settings.getQuestionBannerNegativeBtnClickedCount() >=
                MAX_QUESTION_BANNER_NEGATIVE_CLICKS_AFTER_POSITIVE_RATE))) {
            if ((settings.getRateAppBannerNegativeBtnClickedCount() < MAX_RATE_BANNER_NEGATIVE_CLICKS)
                    && (settings.getStepWhenAppRatedInternally() <= settings.getAppConnectedCount())) {
                // Delays adding the banner by 2000 ms on the container's message queue.
                frameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        frameLayout.addView(getRateView(), new FrameLayout.LayoutParams
                                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                }, 2000);
            }
        } else {
            frameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The first call only tests for null; the second call inflates a fresh view,
                    // and that one is added.
                    if (getFirstBannerView() != null) {
                        frameLayout.addView
                                (getFirstBannerView(),
                                        new FrameLayout.LayoutParams
                                                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the up arrow, which onSupportNavigateUp turns into a back press.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isActive = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isActive = true;
    }

    @Override
    protected void onPause() {
        // The ad is paused before super.onPause, resumed after super.onResume and destroyed before
        // super.onDestroy.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getSupportActionBar() != null) {
            // Refreshes the title on each resume from the subclass.
            getSupportActionBar().setTitle(getActivityTitle());
        }
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    public abstract String getActivityTitle();

}
