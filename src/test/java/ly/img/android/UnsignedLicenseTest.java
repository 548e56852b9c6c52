/*
 * Checks that init throws on the bad signature, yet still stores the context and the asset's
 * features. A second init naming the asset explicitly throws again.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The asset "LICENSE" is well formed, but no key of the maker's signed it. */
@RunWith(RobolectricTestRunner.class)
public class UnsignedLicenseTest {

    @Test
    public void initRefusesTheSignatureButKeepsTheLicenceFeatures() {
        Application app = RuntimeEnvironment.getApplication();

        AuthorizationException refused = assertThrows(AuthorizationException.class, () -> PESDK.init(app));
        assertEquals(LicenseInvalidException.NOT_MATCH_CONTENT_MASSAGE, refused.getMessage());
        assertEquals(app, PESDK.getAppContext());

        // TEXT true and CAMERA false show that the features come from the licence content, not
        // from a blanket grant or refusal.
        assertTrue(PESDK.hasFeature(Feature.TEXT));
        assertFalse(PESDK.hasFeature(Feature.CAMERA));

        assertThrows(AuthorizationException.class, () -> PESDK.init(app, "LICENSE"));
    }
}
