package ly.img.android;

import ly.img.android.authorization.BuildConfig;

/**
 * Loaded by name from {@link PESDK_STATIC_METHODS#init(android.content.Context, String)},
 * which calls {@link #init()} and reads {@link #VERSION_NAME}.
 */
class PESDKInit {

    /**
     * Keep this static and without parameters, since it is found and called by name.
     */
    static final String VERSION_NAME = BuildConfig.VERSION_NAME;

    static void init() {
        // the authorization core has nothing more to set up
    }
}
