package com.google.android.gms.maps;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int ambientEnabled = 0x7f04002e;
        public static int backgroundColor = 0x7f040042;
        public static int cameraBearing = 0x7f040090;
        public static int cameraMaxZoomPreference = 0x7f040091;
        public static int cameraMinZoomPreference = 0x7f040092;
        public static int cameraTargetLat = 0x7f040093;
        public static int cameraTargetLng = 0x7f040094;
        public static int cameraTilt = 0x7f040095;
        public static int cameraZoom = 0x7f040096;
        public static int latLngBoundsNorthEastLatitude = 0x7f04024b;
        public static int latLngBoundsNorthEastLongitude = 0x7f04024c;
        public static int latLngBoundsSouthWestLatitude = 0x7f04024d;
        public static int latLngBoundsSouthWestLongitude = 0x7f04024e;
        public static int liteMode = 0x7f0402a7;
        public static int mapId = 0x7f0402ac;
        public static int mapType = 0x7f0402ad;
        public static int uiCompass = 0x7f04046b;
        public static int uiMapToolbar = 0x7f04046c;
        public static int uiRotateGestures = 0x7f04046d;
        public static int uiScrollGestures = 0x7f04046e;
        public static int uiScrollGesturesDuringRotateOrZoom = 0x7f04046f;
        public static int uiTiltGestures = 0x7f040470;
        public static int uiZoomControls = 0x7f040471;
        public static int uiZoomGestures = 0x7f040472;
        public static int useViewLifecycle = 0x7f040476;
        public static int zOrderOnTop = 0x7f040490;

        private attr() {
        }
    }

    public static final class id {
        public static int hybrid = 0x7f0900fd;
        public static int none = 0x7f090184;
        public static int normal = 0x7f090185;
        public static int satellite = 0x7f0901c8;
        public static int terrain = 0x7f090242;

        private id() {
        }
    }

    public static final class styleable {
        public static int[] MapAttrs = {0x7f04002e, 0x7f040042, 0x7f040090, 0x7f040091, 0x7f040092, 0x7f040093, 0x7f040094, 0x7f040095, 0x7f040096, 0x7f04024b, 0x7f04024c, 0x7f04024d, 0x7f04024e, 0x7f0402a7, 0x7f0402ac, 0x7f0402ad, 0x7f04046b, 0x7f04046c, 0x7f04046d, 0x7f04046e, 0x7f04046f, 0x7f040470, 0x7f040471, 0x7f040472, 0x7f040476, 0x7f040490};
        public static int MapAttrs_ambientEnabled = 0;
        public static int MapAttrs_backgroundColor = 1;
        public static int MapAttrs_cameraBearing = 2;
        public static int MapAttrs_cameraMaxZoomPreference = 3;
        public static int MapAttrs_cameraMinZoomPreference = 4;
        public static int MapAttrs_cameraTargetLat = 5;
        public static int MapAttrs_cameraTargetLng = 6;
        public static int MapAttrs_cameraTilt = 7;
        public static int MapAttrs_cameraZoom = 8;
        public static int MapAttrs_latLngBoundsNorthEastLatitude = 9;
        public static int MapAttrs_latLngBoundsNorthEastLongitude = 10;
        public static int MapAttrs_latLngBoundsSouthWestLatitude = 11;
        public static int MapAttrs_latLngBoundsSouthWestLongitude = 12;
        public static int MapAttrs_liteMode = 13;
        public static int MapAttrs_mapId = 14;
        public static int MapAttrs_mapType = 15;
        public static int MapAttrs_uiCompass = 16;
        public static int MapAttrs_uiMapToolbar = 17;
        public static int MapAttrs_uiRotateGestures = 18;
        public static int MapAttrs_uiScrollGestures = 19;
        public static int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 20;
        public static int MapAttrs_uiTiltGestures = 21;
        public static int MapAttrs_uiZoomControls = 22;
        public static int MapAttrs_uiZoomGestures = 23;
        public static int MapAttrs_useViewLifecycle = 24;
        public static int MapAttrs_zOrderOnTop = 25;

        private styleable() {
        }
    }
}
