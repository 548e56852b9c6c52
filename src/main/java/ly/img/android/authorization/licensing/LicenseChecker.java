/*
 * Checks a License in two stages and turns the outcome into a result object. checkLicense first
 * verifies the SHA256withRSA signature of the license text, without its signature member, against
 * an embedded X.509 public key. It then requires the platform to be android and the app's package
 * name to be among the license's app identifiers. The first LicenseInvalidException or
 * SignatureException stops the sequence and becomes an invalid result with a reason; if neither is
 * thrown the result is valid.
 */
package ly.img.android.authorization.licensing;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import ly.img.android.LicenseInvalidException;
import ly.img.android.PESDK_STATIC_METHODS;

/**
 * This class verifies the given license with the given public key and checks if the license is valid for the android platform and the
 * given app identifier. After calling {@link #checkLicense(ly.img.android.authorization.licensing.License)}
 * a {@link LicenseChecker.CheckLicenseResult} is returned.
 */

public final class LicenseChecker {

    private static final String ANDROID_PLATFORM = "android";

    /**
     * This is a Base64 X.509-encoded RSA public key; Base64.DEFAULT decoding skips the embedded
     * line breaks.
     */
    private static final String PUBLIC_KEY = "MIICIjANBgkqhkiG9w0BAQEFAAOCAg8AMI" +
            "ICCgKCAgEApyrjkkhdA7Si3lEBqQLD\n8akWnd7jMCy7PQ5oKky4VDjHMFDR9cISLloI" +
            "+X1bh/MJp71mdMWpYUfGl3A/Y3Og\n03iKJMlrtcchDaSBI7oB7Dmr9sFfRdCKL4CbVPFQu" +
            "Gy4qj37dpESg61TCr7Poj50\nFf7b2idrnqB6uq5K4OrPYJyxa2QgI6VmSBJmp34xOC6Yv" +
            "TNK4iu2OsWsMtW2GkaR\n0qD9Ge74ya4O354peaZGdaVvh01wJ7lT0eL0a6I8G5JzsfGRI" +
            "ZuavmzWb+fArGTW\n0rONuD8jnXRwfsgmWAKIQgQgAeiIF9Y09H/zSSf5eb/NMKctOXcQ" +
            "6qTUTBqW111x\nBrhl5Ztmxs0SMNgMqxVP+9+tzsdomx4HucvF6GEwhtbmAB8hboWs/Ojm" +
            "mpvHnTUs\nLkMcu37eCXidh0A+zEVIotmuO/LQS2rUz/1FbvWj5BFdn2Bp2QU2gCmoV+ra" +
            "k/sx\nDFmc1jZTLsyD1foBAZ6uI7KIvaZ1NRx2cYYzzpUxH1fvk2bb4mnrZWcU0fALRJYP" +
            "\n1OLkVMMmsb0SOkNHUkwUzWMzhGpnkX8E4qvSMnqQCuluqQ3e5+f+xp4gf58EhvV0" +
            "\n2nqyQ+aSzxZsWDGlkUZG9GxRBAYPDkqQ7JGU/vWdjXu+FzsK3GbgjZTgKWSKvU3g" +
            "\nOIpYWB/GJLdzcHYyuOGxGF8CAwEAAQ==";

    private static final String SIGNING_ALGORITHM = "RSA";
    private static final String SIGNING_DIGEST = "SHA256withRSA";

    /**
     * The signature is checked first, so plausibility checks only run on content whose signature
     * has been verified.
     */
    public CheckLicenseResult checkLicense(final License license) {
        try {
            verifyLicense(license);
            checkPlausibility(license);
            return new CheckLicenseResult(true, null, license.getApiToken());
        } catch (LicenseInvalidException e) {
            return new CheckLicenseResult(false, e.getMessage(), null);
        } catch (SignatureException e) {
            // SignatureException carries no user-facing message, so it is mapped to a fixed
            // reason.
            return new CheckLicenseResult(false, CheckLicenseResult.SIGNATURE_INVALID_MASSAGE, null);
        }
    }

    private long featureSum = 0;

    public class CheckLicenseResult {
        private static final String SIGNATURE_INVALID_MASSAGE = "Signature of given license was invalid.";
        String invalidationReason;
        Boolean licenseValid;

        CheckLicenseResult(Boolean valid, String invalidationReason, String apiToken) {
            this.licenseValid = valid;
            this.invalidationReason = invalidationReason;
        }

        public boolean isLicenseValid() {
            return licenseValid;
        }

        public String getInvalidationReason() {
            return invalidationReason;
        }
    }

    private void verifyLicense(License license) throws SignatureException, LicenseInvalidException {
        PublicKey publicKey = getPublicKey();

        String signatureString = license.getSignature();
        byte[] signature = Base64.decode(signatureString, Base64.DEFAULT);

        String licenseString = license.getLicenseStringWithoutSignature();
        // The bytes must match the signed text exactly; getBytes uses the platform default
        // charset, which is UTF-8 on Android.
        byte[] message = licenseString.getBytes();

        // This starts as false, so if the algorithm or key errors below are caught, the check
        // still fails and the method throws.
        boolean signatureMatchesContent = false;

        try {
            Signature signatureJavaObject = Signature.getInstance(SIGNING_DIGEST);
            signatureJavaObject.initVerify(publicKey);
            signatureJavaObject.update(message);
            signatureMatchesContent = signatureJavaObject.verify(signature);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        if (!(signatureMatchesContent)) {
            throw new LicenseInvalidException("The license signature does not match its content.");
        }
    }

    private void checkPlausibility(License license) throws LicenseInvalidException {
        // The platform name is compared without regard to case.
        if (!(license.getPlatform().equalsIgnoreCase(ANDROID_PLATFORM))) {
            throw new LicenseInvalidException("The given license does not cover the Android platform.");
        }

        // The running app's package name must appear among the license's app identifiers.
        String packageName = PESDK_STATIC_METHODS.getPackageName();
        if (!(license.hasAppIdentifier(packageName))) {
            throw new LicenseInvalidException("The given license does not cover the current app.");
        }
    }

    /**
     * The key is decoded on every call. If the RSA algorithm or the key spec is unavailable, the
     * error is printed and null is returned.
     */
    private PublicKey getPublicKey() {
        try {
            byte[] publicKeyBinary = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(SIGNING_ALGORITHM);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(publicKeyBinary);
            return keyFactory.generatePublic(x509EncodedKeySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }
}
