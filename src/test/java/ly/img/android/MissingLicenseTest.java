/*
 * Checks init with an asset name that has no file. It throws with a message naming "LICENSE", even
 * though "missing.json" was asked for, and shows that text as a toast.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MissingLicenseTest {

    @Test
    public void initWithoutTheLicenceAssetFailsAndSaysSo() {
        // Before any init, asking for the app context is expected to fail with a RuntimeException.
        assertThrows(RuntimeException.class, PESDK::getAppContext);

        AuthorizationException missing = assertThrows(AuthorizationException.class,
                () -> PESDK.init(RuntimeEnvironment.getApplication(), "missing.json"));
        assertEquals("Could not find \"LICENSE\" file in assets folder. Please provide one.",
                missing.getMessage());
        // ShadowToast records the latest toast, so this shows the message was also shown on
        // screen.
        assertEquals(missing.getMessage(), ShadowToast.getTextOfLatestToast());
    }
}
