package com.obmeren.obd.animation;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Animations of the splash screen: the logo fades and grows in, the two texts slide in from
 * above and below while the 2 s splash runs.
 */
public class SplashScreenAnimation {
    private static final long DURATION = 1000;

    public void animateLogo(ImageView logo) {
        logo.setAlpha(0f);
        logo.setScaleX(0.5f);
        logo.setScaleY(0.5f);
        logo.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION).start();
    }

    public void animateSplashText(TextView topText, TextView bottomText) {
        slideIn(topText, -topText.getHeight());
        slideIn(bottomText, bottomText.getHeight());
    }

    private void slideIn(TextView text, float fromY) {
        text.setAlpha(0f);
        text.setTranslationY(fromY);
        text.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
    }
}
