package com.obmeren.obd.obdcommands.utils.units;

/**
 * Application can customize units used by the library commands. One of the examples is speed (can be either kph or mph).
 */
public final class UnitSettings {

    public interface UnitSettingsDelegate {

        public Speed getSpeedUnit();
        public Distance getDistanceUnit();
        public Temperature getTemperatureUnit();

    }

    /**
     * Null until setDelegate is called. Each getter then falls back to KMH, KM and CELSIUS, and
     * passing null restores these defaults.
     */
    private static UnitSettingsDelegate delegate;

    /**
     * The delegate is asked on every call, so a change in its answer takes effect without calling
     * setDelegate again.
     */
    public static Speed getSpeedUnit() {
        if (delegate == null) {
            return Speed.KMH;
        } else {
            return delegate.getSpeedUnit();
        }
    }

    public static Distance getDistanceUnit() {
        if (delegate == null) {
            return Distance.KM;
        } else {
            return delegate.getDistanceUnit();
        }
    }

    public static Temperature getTemperatureUnit() {
        if (delegate == null) {
            return Temperature.CELSIUS;
        } else {
            return delegate.getTemperatureUnit();
        }
    }

    public static void setDelegate(UnitSettingsDelegate delegate) {
        UnitSettings.delegate = delegate;
    }

}
