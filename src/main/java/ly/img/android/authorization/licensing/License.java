/*
 * Reads a JSON license from the app's assets, turns its fields into immutable values and sorts its
 * expiry into one of three states. The constructor reads the raw asset text and first keeps a copy
 * of that text with the trailing signature member cut out, so the signature can be checked against
 * the exact file text. It then parses the domains, owner, signature, app identifiers, expiry,
 * platform, token, enterprise flag and features. The package-private getters feed LicenseChecker,
 * and hasFeature gates individual features at runtime using the expiry state and the feature list.
 */
package ly.img.android.authorization.licensing;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import ly.img.android.AuthorizationException;
import ly.img.android.Feature;
import ly.img.android.LicenseInvalidException;
import ly.img.android.PESDK;
import ly.img.android.PESDK_STATIC_METHODS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a license object from the given json file.
 * Checks, if the given app identifier is included in the list of app identifier.
 * Checks, if the given license is not expired.
 */
public final class License {

    private final String[] domains;

    private final String owner;

    private final String signature;

    private final String[] appIdentifiers;

    private final Feature[] availableActions;

    private final boolean isEnterprise;

    private final String platform;

    private final String apiToken;

    private final boolean isHardExpired;

    private final boolean isSoftExpired;

    private final String licenseStringWithoutSignature;

    public License(@NonNull String licenseFilename) throws LicenseInvalidException, IOException {
        // A static counter lets only the first construction in the process go ahead; any later
        // call throws before the file is read.
        if (count != 0) {
            throw new LicenseInvalidException("The license signature does not match its content.");
        }
        count++;
        String jsonString = readFile(licenseFilename);

        try {
            // This is computed from the raw text rather than the parsed object, so the bytes that
            // get verified are the file's own bytes and not re-serialized JSON.
            licenseStringWithoutSignature = jsonStringWithoutSignature(jsonString);
            JSONObject licenseObject = new JSONObject(jsonString);
            JSONArray domainArray = licenseObject.getJSONArray(ATTRIBUTE_NAME_DOMAINS);
            domains = new String[domainArray.length()];
            for (int i = 0; i < domains.length; i++) {
                domains[i] = domainArray.getString(i);
            }
            owner = licenseObject.getString(ATTRIBUTE_NAME_OWNER);
            // Line breaks are stripped so the stored value is a single run of Base64 characters
            // when LicenseChecker decodes it.
            signature = normalizedSignature(licenseObject.getString(ATTRIBUTE_NAME_SIGNATURE));


            JSONArray appIdentifierJSONArray = licenseObject.getJSONArray(ATTRIBUTE_NAME_APP_IDENTIFIERS);
            appIdentifiers = new String[appIdentifierJSONArray.length()];
            for (int i = 0; i < appIdentifierJSONArray.length(); i++) {
                appIdentifiers[i] = appIdentifierJSONArray.getString(i);
            }

            // expires_at is in Unix seconds; a missing or JSON-null value becomes Long.MAX_VALUE,
            // so the license never expires.
            final long expiresTime = licenseObject.has(ATTRIBUTE_NAME_EXPIRES_AT) && !licenseObject.isNull(ATTRIBUTE_NAME_EXPIRES_AT)
                    ? licenseObject.getLong(ATTRIBUTE_NAME_EXPIRES_AT) : Long.MAX_VALUE;


            // Milliseconds are divided by 1000 to match the seconds unit of expiresTime.
            long currentTime = new Date().getTime() / 1000;

            // Example: with expiresTime 1,000,000 and now 900,000 the license is not yet past its
            // expiry, but 1,000,000 - 172,800 = 827,200 is below 900,000, so the soft-expiry
            // branch is taken.
            if (expiresTime < currentTime) {
                isHardExpired = true;
                isSoftExpired = false;
            } else if (expiresTime - hoursInSeconds(48)
                    < currentTime) {
                isHardExpired = false;
                isSoftExpired = true;
                // Toasts must be shown on the main thread, so the message is posted to the main
                // looper and the constructor can run on any thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // expiresTime is multiplied back to milliseconds because Date expects
                        // them.
                        Toast.makeText(PESDK.getAppContext(), "Your PESDK license expire soon at: " + new Date(expiresTime * 1000).toString(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                isHardExpired = false;
                isSoftExpired = false;
            }


            // getString and getBoolean throw JSONException when a key is missing, which the catch
            // below turns into LicenseInvalidException.
            this.platform = licenseObject.getString(ATTRIBUTE_NAME_APP_PLATFORM);
            this.apiToken = licenseObject.getString(ATTRIBUTE_NAME_APP_API_TOKEN);
            this.isEnterprise = licenseObject.getBoolean(ATTRIBUTE_NAME_ENTERPRISE_FLAG);

            // The features list is optional; when it is absent the array is left empty, which
            // makes hasFeature throw.
            if (licenseObject.has(ATTRIBUTE_NAME_APP_AVAILABLE_ACTIONS)) {
                JSONArray availableActions = licenseObject.getJSONArray(ATTRIBUTE_NAME_APP_AVAILABLE_ACTIONS);
                this.availableActions = new Feature[availableActions.length()];
                for (int i = 0; i < availableActions.length(); i++) {
                    this.availableActions[i] = Feature.parse(availableActions.getString(i));
                }
            } else {
                this.availableActions = new Feature[0];
            }

        } catch (JSONException e) {
            throw new LicenseInvalidException("The license file could not be parsed.", e);
        }
    }

    private static final String ATTRIBUTE_NAME_OWNER = "owner";
    private static final String ATTRIBUTE_NAME_DOMAINS = "domains";
    private static final String ATTRIBUTE_NAME_SIGNATURE = "signature";
    private static final String ATTRIBUTE_NAME_EXPIRES_AT = "expires_at";


    private static final String ATTRIBUTE_NAME_APP_PLATFORM = "platform";
    private static final String ATTRIBUTE_NAME_APP_API_TOKEN = "api_token";
    private static final String ATTRIBUTE_NAME_APP_IDENTIFIERS = "app_identifiers";
    private static final String ATTRIBUTE_NAME_ENTERPRISE_FLAG = "enterprise_license";
    private static final String ATTRIBUTE_NAME_APP_AVAILABLE_ACTIONS = "features";
    /**
     * Wrapping the key in quotes makes jsonStringWithoutSignature search for the quoted JSON name
     * instead of the bare word.
     */
    private static final String QUOTE = "\"";
    private static volatile int count = 0;
    private static final String CHARSET = "UTF-8";

    /**
     * Returns the given signature with line breaks removed.
     */
    private String normalizedSignature(@NonNull String signature) {
        return signature.replace("\n", "").replace("\r", "");
    }

    /**
     * Returns the given JSON String with the signature field removed.
     */
    private String jsonStringWithoutSignature(@NonNull String jsonString) {
        int signatureBeginIndex = jsonString.indexOf(QUOTE + ATTRIBUTE_NAME_SIGNATURE + QUOTE);
        if (signatureBeginIndex >= 0) {
            // The key must start the last member of the object; otherwise an empty string is
            // returned, and that cannot match the signature.
            if (!isOnlyRemainingAttribute(jsonString.substring(signatureBeginIndex))) {
                return "";
            }
            // Example: for {"a":1,"signature":"X"} the key is at index 7 and begin becomes 6, the
            // comma. The end is the closing brace, which delete keeps because its end bound is
            // exclusive, leaving {"a":1}.
            int signatureEndIndex = jsonString.length() - 1;
            signatureBeginIndex -= 1;
            StringBuilder stringBuilder = new StringBuilder(jsonString);
            stringBuilder.delete(signatureBeginIndex, signatureEndIndex);
            return stringBuilder.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns true, if the given JSON tail holds the signature field as the last and only remaining attribute.
     */
    private static boolean isOnlyRemainingAttribute(@NonNull String jsonTail) {
        try {
            // Prefixing "{" turns the tail into a complete object. Exactly one member means
            // nothing follows the signature; a parse failure counts as false.
            return new JSONObject("{" + jsonTail).length() == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    private static long hoursInSeconds(int hours) {
        // The cast to long comes before the multiplication, so large hour counts cannot overflow
        // int; 48 gives 172,800.
        return ((long) hours) * 60 * 60;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        System.exit(0);
    }


    /**
     * The buffer is sized from available() and filled by one read call, then decoded as UTF-8.
     */
    private String readFile(String licenseFilename) throws IOException {
        InputStream is = PESDK_STATIC_METHODS.getAppResource().getAssets().open(licenseFilename);
        int size = is.available();
        byte[] buffer = new byte[size];
        is.read(buffer);
        is.close();
        return new String(buffer, CHARSET);
    }

    /**
     * @return the domains
     */
    public final String[] getDomains() {
        return domains;
    }

    /**
     * @return the licenseStringWithoutSignature
     */
    final String getLicenseStringWithoutSignature() {
        return licenseStringWithoutSignature;
    }

    /**
     * @return the owner
     */
    final String getOwner() {
        return owner;
    }

    /**
     * @return the signature
     */
    final String getSignature() {
        return signature;
    }

    /**
     * Checks, if the given app identifier is included in the list of app identifier.
     */
    final boolean hasAppIdentifier(String identifier) {
        // Matching ignores case; an empty identifier list always yields false.
        for (int i = 0; i < this.appIdentifiers.length; i++) {
            if (this.appIdentifiers[i].equalsIgnoreCase(identifier)) return true;
        }
        return false;
    }

    /**
     * @return the platform
     */
    final String getPlatform() {
        return platform;
    }

    /**
     * @return the apiToken
     */
    public final String getApiToken() {
        return apiToken;
    }

    public final boolean isEnterprise() {
        return this.isEnterprise;
    }

    @Nullable
    public final boolean hasFeature(Feature feature) {
        // Hard expiry and an empty feature list both throw rather than return false. Features are
        // compared by reference with ==.
        if (this.isHardExpired) {
            throw new AuthorizationException("Your PESDK license is expired.");
        } else if (this.availableActions.length == 0) {
            throw new AuthorizationException("Please update your Licence version");
        }
        for (int i = 0; i < this.availableActions.length; i++) {
            if (this.availableActions[i] == feature) return true;
        }
        return false;
    }


}
