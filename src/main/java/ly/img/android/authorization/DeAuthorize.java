package ly.img.android.authorization;

/**
 * Holds the flag that marks the SDK as de-authorized.
 */

class DeAuthorize {

    /**
     * Volatile so a flag set by a background check thread is seen by other threads.
     */
    private static volatile boolean isInvalid = false;

    static void deAuthorize() {
        isInvalid = true;
    }

    public static boolean isInvalid() {
        return isInvalid;
    }

}
