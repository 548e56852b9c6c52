package ly.img.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.RenderScript;

/**
 * Helper Class
 *
 * This class provides default Methods for the PESDK-platform to
 * unsure correct Initialisation, for the Logger, to Get the SDK Resources
 * access the PESDK RenderScript-Context
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class PESDK {

    /**
     * Initialise the PESDK with a default Application-Context
     * @param application  application context
     */
    public static void init(Context application) {
        // Uses the asset file name "LICENSE".
        PESDK_STATIC_METHODS.init(application);
    }

    /**
     * Initialise the PESDK with a default Application-Context
     * @param application  application context
     * @param licenseFile  license filename from asset files
     */
    public static void init(Context application, String licenseFile) {
        // Throws AuthorizationException when the license asset is missing or invalid, and
        // RuntimeException when ly.img.android.PESDKInit cannot be loaded by reflection.
        PESDK_STATIC_METHODS.init(application, licenseFile);
    }

    /**
     * @param image the input Image
     */
    public static Bitmap checkFitting(Bitmap image) {
        // Returns the same Bitmap instance that was passed in.
        return PESDK_STATIC_METHODS.checkFitting(image);
    }

    /**
     * A function to get specifc PESDK-App Resources
     * If you use editor modules from the SDK then PESDK-App Resources need to be set to access
     * UI-Element resources
     *
     * @return PESDK-App Resources or the system Resources if the SDK is not initialised.
     */
    @SuppressWarnings("SameReturnValue")
    @NonNull
    public static Resources getAppResource() {
        // Never throws, unlike getAppContext; before init it returns system resources.
        return PESDK_STATIC_METHODS.getAppResource();
    }

    /**
     * Returns an Internal used RenderScript-Context with LOW_PRIORITY.
     * @return PESDK Usable RenderScript-Context; throws if SDK is not init.
     */
    @SuppressWarnings("SameReturnValue")
    public static RenderScript getAppRsContext() {
        // Created on the first call and shared afterwards; throws RuntimeException if init has not
        // run.
        return PESDK_STATIC_METHODS.getAppRsContext();
    }

    /**
     * You should init the SDK in the Application class and always us this Context
     * It will always have the latest application context
     * @return Application Context
     */
    @SuppressWarnings("SameReturnValue")
    @NonNull
    public static Context getAppContext() {
        // Throws RuntimeException before init instead of returning null.
        return PESDK_STATIC_METHODS.getAppContext();
    }

    /**
     * @param feature is used to test whether a license covers a specific editor module (because of its key)
     *
     * @return true is the give module is covered
     */
    public static boolean hasFeature(Feature feature){
        // Throws NullPointerException if no license has been read yet.
        return PESDK_STATIC_METHODS.hasFeature(feature);
    }

    /**
     * This method will return a system service. E.g. layout_inflater if you want to inflate
     * the actual AppContext
     */
    public static Object getAppSystemService(@NonNull String name) {
        // Fails like getAppContext if init has not run.
        return PESDK_STATIC_METHODS.getAppSystemService(name);
    }

    // Counts one edit; does nothing for enterprise licenses or before a license is read.
    public static void saveEdit() {
        PESDK_STATIC_METHODS.saveEdit();
    }
}
