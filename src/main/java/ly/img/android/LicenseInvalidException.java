/*
 * Checked exception for license problems, whose message comes from the constants below. The
 * two-argument constructor keeps the underlying cause, such as a parse failure.
 */
package ly.img.android;

public class LicenseInvalidException extends Exception {
    public static final String LICENCE_TO_OLD = "Please update your Licence version";
    public static final String EXPIRED_MASSAGE = "Your PESDK license is expired.";
    /**
     * Ends with a colon and a space so that a date can be appended to it.
     */
    public static final String EXPIRED_EXPIRE_SOON = "Your PESDK license expire soon at: ";
    public static final String JSON_PARSE_ERROR_MASSAGE = "The license file could not be parsed.";
    public static final String NOT_MATCH_CONTENT_MASSAGE = "The license signature does not match its content.";
    public static final String NOT_COVER_ANDROID_PLATFORM = "The given license does not cover the Android platform.";
    public static final String NOT_COVER_APP_ID = "The given license does not cover the current app.";

    public LicenseInvalidException(String message){
        super(message);
    }

    public LicenseInvalidException(String message, Exception exception){
        super(message, exception);
    }
}
