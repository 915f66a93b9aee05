// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry here serves.
// A banner the app declares but never creates: its lifecycle calls do nothing.
package com.google.android.gms.ads;

public class AdView {
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
