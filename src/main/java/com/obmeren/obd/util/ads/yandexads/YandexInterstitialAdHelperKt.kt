@file:JvmName("YandexInterstitialAdHelperKt")

package com.obmeren.obd.util.ads.yandexads

/**
 * Shared by all helpers. Starting at 0 lets the first loaded ad show immediately.
 */
internal var lastShowAdsTime: Long = 0
