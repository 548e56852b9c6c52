/*
 * Checks that a licence asset granting no features makes init throw, and that a later feature
 * query throws with the message asking for a newer licence.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseWithoutFeaturesTest {

    @Test
    public void hasFeatureAsksForANewerLicence() {
        // Init's exception is discarded; the test cares only about what hasFeature does
        // afterwards.
        assertThrows(AuthorizationException.class,
                () -> PESDK.init(RuntimeEnvironment.getApplication(), "no-features.json"));

        AuthorizationException tooOld = assertThrows(AuthorizationException.class,
                () -> PESDK.hasFeature(Feature.TEXT));
        assertEquals(LicenseInvalidException.LICENCE_TO_OLD, tooOld.getMessage());
    }
}
