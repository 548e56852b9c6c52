package ly.img.android.authorization;

/**
 * Holds additional authorization flags on top of {@link DeAuthorize}.
 */

public final class Check extends DeAuthorize {

    /**
     * Separate from DeAuthorize's isInvalid; deAuthorize() does not change this field.
     */
    private static volatile boolean isInvalid = false;

    private static volatile boolean tamperFlag1 = false;
    private static volatile boolean tamperFlag2 = false;
    private static volatile boolean tamperFlag3 = false;
}
