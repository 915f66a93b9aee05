// Stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which no registry here serves.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final String description;

    AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
