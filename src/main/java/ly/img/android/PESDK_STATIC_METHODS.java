/*
 * Holds the process-wide SDK state: the application Context, a lazily created RenderScript context
 * and the version string. init must run first. It stores the Context, reflectively calls
 * PESDKInit.init and reads its VERSION_NAME, then passes the license filename to
 * AuthorizationManager and runs authorize, which throws if the license is rejected. Later getters
 * rely on the stored Context, and getAppContext throws if init was never called.
 */
package ly.img.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import ly.img.android.authorization.AuthorizationManager;

@SuppressWarnings({"JniMissingFunction", "UnusedDeclaration", "WeakerAccess"})
public class PESDK_STATIC_METHODS {

    private static Context instance;

    private static RenderScript rs = null;

    private static String versionName = null;

    public static void init(Context app) {
        // Defaults to a license file named LICENSE.
        init(app,"LICENSE");
    }

    public static void init(Context app, String licenseFilename) {

        try {
            // Class.forName initializes AsyncTask on the calling thread; any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }

        // Stored before the reflective step and the license check, because AuthorizationManager's
        // static initializer and its methods call getAppContext.
        instance = app;
        try {
            Class<?> classToLoad = Class.forName("ly.img.android.PESDKInit");
            Method initMethod = classToLoad.getDeclaredMethod("init");
            initMethod.setAccessible(true);
            initMethod.invoke(null);

            Field versionNameField = classToLoad.getDeclaredField("VERSION_NAME");
            versionNameField.setAccessible(true);
            versionName = (String) versionNameField.get(null);

        } catch(Exception e) {
            // A missing PESDKInit class, method or field aborts init, wrapped in an unchecked
            // exception, before any license is read.
            throw new RuntimeException(e);
        }

        // The filename must be set before authorize, because authorize reads it.
        AuthorizationManager.licenseFilename = licenseFilename;
        AuthorizationManager.getInstance().authorize();
    }

    public static Bitmap checkFitting(Bitmap image) {
        return Watermark.check(image);
    }

    private static class RsError extends RenderScript.RSErrorHandler {
        @Override
        public void run() {
            // RenderScript fills in mErrorNum and mErrorMessage before it runs this handler.
            Log.e("PESDK_Rs", "RenderscriptError:" + mErrorNum + " - " + mErrorMessage);
        }
    }

    private static class RsMessage extends RenderScript.RSMessageHandler {
        @Override
        public void run() {
        }
    }

    public static SharedPreferences getSharedPreferences(String name, int mode){
        return getAppContext().getSharedPreferences(name, mode);
    }

    @NonNull
    public static Resources getAppResource() {
        if(instance != null) {

            return instance.getResources();
        } else {
            Log.e("ImgLySdk", "Please Call PESDK.init() in Application onCreate");
            // Unlike getAppContext, this does not throw; the system Resources hold only framework
            // resources.
            return Resources.getSystem();
        }
    }

    public static RenderScript getAppRsContext() {
        // Created on first use, then reused for every later call.
        if(rs == null) {
            // Throws through getAppContext if init has not run.
            rs = RenderScript.create(getAppContext());
            rs.setPriority(RenderScript.Priority.LOW);
            rs.setErrorHandler(new RsError());
            rs.setMessageHandler(new RsMessage());
        }
        return rs;
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    public static String getVersion() {
        // A version that was never set counts as empty.
        if(versionName == null) {
            versionName = "";
        }

        String vers = "";
        int i = 0;
        // Splits on literal dots, strips & and ? from each part and rejoins the parts with dots.
        // For example, "3.0&.1?" becomes "3.0.1", and an empty version yields "" because splitting
        // "" gives one empty part.
        for (String v : versionName.split("[.]")){
            v = v.replace("&","").replace("?","");
            vers += (i++ == 0 ? "" : ".") + v;
        }
        return vers;
    }

    @NonNull
    public static Context getAppContext() {
        if(instance != null) {
            return instance;
        } else {
            throw new RuntimeException("Please Call PESDK.init() in Application onCreate");
        }
    }

    // name is an Android service name such as Context.LAYOUT_INFLATER_SERVICE.
    public static Object getAppSystemService(@NonNull String name) {
        return getAppContext().getSystemService(name);
    }

    public static boolean hasFeature(Feature feature) {
        // Relies on authorize having loaded a license first.
        return AuthorizationManager.getInstance().hasFeature(feature);
    }

    public static void saveEdit() {
        // Counts one finished edit toward the license usage report.
        AuthorizationManager.getInstance().incrementEditCount();
    }
}
