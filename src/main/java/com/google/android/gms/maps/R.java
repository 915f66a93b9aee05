package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 0x7f040034;
    public static final int backgroundColor = 0x7f04004f;
    public static final int cameraBearing = 0x7f0400a7;
    public static final int cameraMaxZoomPreference = 0x7f0400a8;
    public static final int cameraMinZoomPreference = 0x7f0400a9;
    public static final int cameraTargetLat = 0x7f0400aa;
    public static final int cameraTargetLng = 0x7f0400ab;
    public static final int cameraTilt = 0x7f0400ac;
    public static final int cameraZoom = 0x7f0400ad;
    public static final int latLngBoundsNorthEastLatitude = 0x7f040296;
    public static final int latLngBoundsNorthEastLongitude = 0x7f040297;
    public static final int latLngBoundsSouthWestLatitude = 0x7f040298;
    public static final int latLngBoundsSouthWestLongitude = 0x7f040299;
    public static final int liteMode = 0x7f0402f9;
    public static final int mapId = 0x7f0402fe;
    public static final int mapType = 0x7f0402ff;
    public static final int uiCompass = 0x7f04050e;
    public static final int uiMapToolbar = 0x7f04050f;
    public static final int uiRotateGestures = 0x7f040510;
    public static final int uiScrollGestures = 0x7f040511;
    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f040512;
    public static final int uiTiltGestures = 0x7f040513;
    public static final int uiZoomControls = 0x7f040514;
    public static final int uiZoomGestures = 0x7f040515;
    public static final int useViewLifecycle = 0x7f040526;
    public static final int zOrderOnTop = 0x7f040546;

    private attr() {}
  }

  public static final class id {
    public static final int hybrid = 0x7f0a014d;
    public static final int none = 0x7f0a01fb;
    public static final int normal = 0x7f0a01fc;
    public static final int satellite = 0x7f0a0252;
    public static final int terrain = 0x7f0a02a9;

    private id() {}
  }

  public static final class styleable {
    public static final int[] MapAttrs = {
      0x7f040034, 0x7f04004f, 0x7f0400a7, 0x7f0400a8, 0x7f0400a9,
      0x7f0400aa, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f040296,
      0x7f040297, 0x7f040298, 0x7f040299, 0x7f0402f9, 0x7f0402fe,
      0x7f0402ff, 0x7f04050e, 0x7f04050f, 0x7f040510, 0x7f040511,
      0x7f040512, 0x7f040513, 0x7f040514, 0x7f040515, 0x7f040526,
      0x7f040546
    };
    public static final int MapAttrs_ambientEnabled = 0;
    public static final int MapAttrs_backgroundColor = 1;
    public static final int MapAttrs_cameraBearing = 2;
    public static final int MapAttrs_cameraMaxZoomPreference = 3;
    public static final int MapAttrs_cameraMinZoomPreference = 4;
    public static final int MapAttrs_cameraTargetLat = 5;
    public static final int MapAttrs_cameraTargetLng = 6;
    public static final int MapAttrs_cameraTilt = 7;
    public static final int MapAttrs_cameraZoom = 8;
    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 9;
    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 10;
    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 11;
    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 12;
    public static final int MapAttrs_liteMode = 13;
    public static final int MapAttrs_mapId = 14;
    public static final int MapAttrs_mapType = 15;
    public static final int MapAttrs_uiCompass = 16;
    public static final int MapAttrs_uiMapToolbar = 17;
    public static final int MapAttrs_uiRotateGestures = 18;
    public static final int MapAttrs_uiScrollGestures = 19;
    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
    public static final int MapAttrs_uiTiltGestures = 21;
    public static final int MapAttrs_uiZoomControls = 22;
    public static final int MapAttrs_uiZoomGestures = 23;
    public static final int MapAttrs_useViewLifecycle = 24;
    public static final int MapAttrs_zOrderOnTop = 25;

    private styleable() {}
  }
}
