/*
 * Validates the bundled license file and reports usage to the license's domains. authorize reads
 * the License, checks it with LicenseChecker and throws AuthorizationException on rejection. On
 * success it starts a background thread that queries each domain in turn until one answers.
 * incrementEditCount keeps an edit counter in SharedPreferences and sends it from a second thread,
 * which resets the counter once a server answers. Both threads store the server's authorized flag
 * as an AuthorizationState ordinal in the same preferences file, and they set the DeAuthorize flag
 * when that flag is false. The singleton, the loaded license and the filename all live in statics.
 */
package ly.img.android.authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ly.img.android.AuthorizationException;
import ly.img.android.Feature;
import ly.img.android.LicenseInvalidException;
import ly.img.android.PESDK;
import ly.img.android.PESDK_STATIC_METHODS;
import ly.img.android.authorization.licensing.License;
import ly.img.android.authorization.licensing.LicenseChecker;

import org.json.JSONObject;

@SuppressWarnings({"RedundantSuppression", "unused"})

public final class AuthorizationManager {

    private static final String TAG = "PESDK";

    private static final String ERROR =
            "Could not find \"LICENSE\" file in assets folder. Please provide one.";
    // Appended to the track URL by the edit-count thread, giving for example "&count=5".
    private static final String COUNT_PARAM = "&count=";
    private static final String EDIT_COUNT_KEY = "edit_count";
    private static final String DOMAINS_REPLACER = "$DOMAIN$";
    private static final String API_TOKEN_REPLACE = "$API_TOKEN$";
    private static final String VERSION_REPLACE = "$VERSION$";
    // buildURL swaps in the placeholders. The domain must already include a scheme, because the
    // result has to parse as a URL.
    private static final String AUTHORIZATION_URL =
            DOMAINS_REPLACER + "/track?apiKey=" + API_TOKEN_REPLACE + "&version=" + VERSION_REPLACE;
    private static final String PLEASE_DO_NOT_HACK = "Please, do not hack the licence check vendor.example";
    private static final String AUTHORIZED_JSON_KEY = "authorized";
    private static final String AUTHORIZATION_STATE_KEY = "authorization_state";

    // PESDK_STATIC_METHODS.init sets this before authorize, which passes it to the License
    // constructor.
    public static String licenseFilename = "LICENSE";

    private static final String AUTHORIZATION_PREFERENCES_SUBFIX = "_authorization_preferences";
    // Computed when the class first loads, so the SDK Context must already be stored; otherwise
    // class loading fails with an initializer error.
    private static final String
            AUTHORIZATION_PREFERENCES =PESDK_STATIC_METHODS.getPackageName()
            + AUTHORIZATION_PREFERENCES_SUBFIX;
    private final static LicenseChecker licenseChecker = new LicenseChecker();
    private static AuthorizationManager authorizationManager;

    // Lazy singleton without locking; the instance has no fields of its own, since all state is
    // static.
    public static AuthorizationManager getInstance() {
        if (authorizationManager == null) {
            authorizationManager = new AuthorizationManager();
        }
        return authorizationManager;
    }

    @Override
    @SuppressWarnings({"finalize", "deprecation"})
    protected void finalize() throws Throwable {
        super.finalize();
        System.exit(0);
    }

    public enum AuthorizationState {
        // !!! DON'T CHANGE ENUM ITEM ORDER (int saved in authorization preferences)
        UNKNOWN,
        AUTHORIZED,
        UNAUTHORIZED
    }

    public final void authorize() {

        final License license = readLicense();
        // Stored before validation, so hasFeature and incrementEditCount see the license even when
        // checkLicense then rejects it.
        AuthorizationManager.license = license;
        final LicenseChecker.CheckLicenseResult result = licenseChecker.checkLicense(license);

        if (!result.isLicenseValid()) {
            final String invalidationReason = result.getInvalidationReason();
            // A rejection stops init with the checker's reason, and no network check starts.
            throw new AuthorizationException(invalidationReason);
        }
        // The network check runs off the calling thread; authorize returns without waiting for it.
        new AuthorizationCheckThread(license.getDomains(), license.getApiToken()).start();
    }

    public final boolean hasFeature(Feature feature) {
        return license.hasFeature(feature);
    }

    public final AuthorizationState getAuthorizationState() {
        final SharedPreferences authorizationPreferences =
                PESDK_STATIC_METHODS.getSharedPreferences(AUTHORIZATION_PREFERENCES,
                        Context.MODE_PRIVATE);
        // Reads the stored ordinal as an index into values(); 0 maps to UNKNOWN when no check has
        // finished.
        return AuthorizationState.values()[authorizationPreferences
                .getInt(AUTHORIZATION_STATE_KEY, 0)];
    }

    public final void incrementEditCount() {
        // Enterprise licenses, and the case where no license is loaded, skip counting entirely.
        if (license != null && !license.isEnterprise()) {
            try {
                final SharedPreferences authorizationPreferences =
                        PESDK_STATIC_METHODS.getSharedPreferences(AUTHORIZATION_PREFERENCES,
                                Context.MODE_PRIVATE);
                int editCount = authorizationPreferences.getInt(EDIT_COUNT_KEY, 0);
                // A negative stored count is logged and restarted at 1 instead of being
                // incremented; for example, a stored -4 becomes 1 and a stored 4 becomes 5.
                if (editCount >= 0) {
                    ++editCount;
                } else {
                    Log.i(TAG, PLEASE_DO_NOT_HACK);
                    editCount = 1;
                }

                // Saved before the request, so the count survives if every domain fails; apply
                // writes asynchronously.
                authorizationPreferences.edit().putInt(EDIT_COUNT_KEY, editCount).apply();

                // Each edit starts its own thread carrying the running total rather than one, so a
                // later report includes every edit not yet reset.
                new EditCountUpdateThread(license.getDomains(), license.getApiToken(), editCount)
                        .start();
            } catch (Exception ignored) {
                // ignored
            }
        }
    }

    // Shared through statics; null until authorize has run.
    private static License license = null;

    private static class EditCountUpdateThread extends Thread implements Runnable {

        private String[] domains;
        private String apiKey;
        private int newCount;

        EditCountUpdateThread(String[] domains, String apiKey, int newCount) {
            this.domains = domains;
            this.apiKey = apiKey;
            this.newCount = newCount;
        }

        @Override
        public final void run() {
            // Domains are tried in order. A failed request or an unparsable reply moves on to the
            // next domain, and the first success ends the loop.
            for (String domain : domains) {
                try {
                    final JSONObject stateJson =
                            new JSONObject(
                                    EditCountUpdate.content(
                                            buildURL(domain, apiKey, COUNT_PARAM + newCount)));

                    // getBoolean throws if the key is missing, which counts as a failure and moves
                    // on to the next domain.
                    final boolean isAuthorized = stateJson.getBoolean(AUTHORIZED_JSON_KEY);
                    if (isAuthorized) {
                        AuthorizationManager.getInstance().updateAuthorizationState(AuthorizationState.AUTHORIZED);
                    } else {
                        AuthorizationManager.getInstance().updateAuthorizationState(AuthorizationState.UNAUTHORIZED);
                        // The UNAUTHORIZED state is written first, then the static flag in
                        // DeAuthorize is set.
                        DeAuthorize.deAuthorize();
                    }

                    // The counter goes back to 0 only after a server has answered, whatever its
                    // verdict.
                    AuthorizationManager.getInstance().resetEditCount();
                    break;
                } catch (Exception ignored) {
                    // ignored
                }
            }
        }

        private static class EditCountUpdate extends BufferedReader {
            /**
             * Holds the latest reply; content clears it at the start of each call.
             */
            private static String response = "";

            private static EditCountUpdate update;

            private EditCountUpdate(URL url) throws IOException {
                super(new EditCountUpdateStream(url));
            }

            private static String content(URL url)
                    throws IOException {
                // The constructor chain opens the connection and gets its stream, so network
                // errors and HTTP error codes throw here.
                EditCountUpdate buffer = new EditCountUpdate(url);
                response = "";
                String inputLine;
                // Lines are joined without newlines, so the JSON parser sees the whole body as one
                // string.
                while ((inputLine = buffer.readLine()) != null) {
                    response += inputLine;
                }
                return response;
            }

            private static class EditCountUpdateStream extends InputStreamReader {
                private EditCountUpdateStream(URL url) throws IOException {
                    super(openConnection(url).getInputStream());
                }

                private static HttpURLConnection
                openConnection(URL url) throws IOException {
                    // Opens with default settings, which means a GET request.
                    return (HttpURLConnection) url.openConnection();
                }
            }
        }
    }

    // Runs the startup check, using the same request as the edit-count thread but without the
    // count parameter and without resetting the counter.
    private static class AuthorizationCheckThread extends Thread implements Runnable {

        private String apiKey;
        private String[] domains;

        AuthorizationCheckThread(String[] domains, String apiKey) {
            this.apiKey = apiKey;
            this.domains = domains;
        }

        @Override
        public void run() {
            try {
                for (String domain : domains) {
                    try {
                        final JSONObject checkJson =
                                new JSONObject(AuthorizationCheck.content(domain, apiKey));
                        final boolean isAuthorized = checkJson.getBoolean(AUTHORIZED_JSON_KEY);
                        if (isAuthorized) {
                            AuthorizationManager.getInstance().updateAuthorizationState(AuthorizationState.AUTHORIZED);
                        } else {
                            AuthorizationManager.getInstance().updateAuthorizationState(AuthorizationState.UNAUTHORIZED);
                            DeAuthorize.deAuthorize();
                        }
                        break;
                    } catch (Exception ignored) {
                        // A failing domain prints its stack trace, and the loop continues with the
                        // next domain.
                        ignored.printStackTrace();
                    }
                }
            } catch (Exception ignored) {
                // The outer catch covers the loop itself, for example a null domains array.
                ignored.printStackTrace();
            }
        }

        private static class AuthorizationCheck extends BufferedReader {
            private static String response = "";

            private static AuthorizationCheck check;

            private AuthorizationCheck(String domain, String apiKey) throws IOException {
                super(new AuthorizationCheckStream(domain, apiKey));
            }

            private static String content(String domain, String apiKey)
                    throws IOException {
                AuthorizationCheck buffer = new AuthorizationCheck(domain, apiKey);
                response = "";
                String inputLine;
                while ((inputLine = buffer.readLine()) != null) {
                    response += inputLine;
                }
                return response;
            }

            private static class AuthorizationCheckStream extends InputStreamReader {
                private AuthorizationCheckStream(String domain, String apiKey)
                        throws IOException {
                    // Builds the URL with no extra parameters and opens it in one step; HTTP error
                    // codes throw from getInputStream.
                    super(((HttpURLConnection) buildURL(domain, apiKey).openConnection())
                            .getInputStream());
                }
            }
        }
    }

    private static License readLicense() {
        try {
            return new License(licenseFilename);
        } catch (IOException ex) {
            // A missing or unreadable license file is shown as a toast before failing; the toast
            // needs the SDK Context and a thread with a Looper, such as the main thread that calls
            // init.
            Toast.makeText(PESDK.getAppContext(), ERROR, Toast.LENGTH_LONG).show();
            throw new AuthorizationException(ERROR);
        } catch (LicenseInvalidException e) {
            // Content problems keep the LicenseInvalidException message but do not pass the
            // exception on as a cause.
            throw new AuthorizationException(e.getMessage());
        }
    }

    private void resetEditCount() {
        try {
            final SharedPreferences authorizationPreferences =
                    PESDK_STATIC_METHODS.getSharedPreferences(AUTHORIZATION_PREFERENCES,
                            Context.MODE_PRIVATE);
            // Failures are swallowed; a count left unreset is sent again as part of the next
            // running total.
            authorizationPreferences.edit().putInt(EDIT_COUNT_KEY, 0).apply();
        } catch (Exception ignored) {
            // ignored
        }
    }

    private void updateAuthorizationState(AuthorizationState newState) {
        try {
            final SharedPreferences authorizationPreferences =
                    PESDK_STATIC_METHODS.getSharedPreferences(AUTHORIZATION_PREFERENCES,
                            Context.MODE_PRIVATE);
            // The state is stored as its ordinal; for example, UNAUTHORIZED is stored as 2 and
            // read back by getAuthorizationState.
            authorizationPreferences.edit().putInt(
                    AUTHORIZATION_STATE_KEY,
                    newState.ordinal()).apply();
        } catch (Exception ignored) {
            // ignored
        }
    }

    private static URL buildURL(String domain, String apiKey) throws MalformedURLException {
        return buildURL(domain, apiKey, "");
    }

    private static URL buildURL(String domain, String apiKey, String params)
            throws MalformedURLException {
        return new URL(
                AUTHORIZATION_URL
                        .replace(DOMAINS_REPLACER, domain)
                        .replace(API_TOKEN_REPLACE, apiKey)
                        .replace(VERSION_REPLACE, PESDK_STATIC_METHODS.getVersion())
                        .concat(params));
    }
}
