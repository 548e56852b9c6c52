/*
 * Checks that once init has thrown on an expired licence asset, a later feature query also throws,
 * with the expired-licence message.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpiredLicenseTest {

    @Test
    public void hasFeatureThrowsOnceTheLicenceHasExpired() {
        // Init's own exception is not inspected; only the state it leaves for hasFeature matters
        // here.
        assertThrows(AuthorizationException.class,
                () -> PESDK.init(RuntimeEnvironment.getApplication(), "expired.json"));

        AuthorizationException expired = assertThrows(AuthorizationException.class,
                () -> PESDK.hasFeature(Feature.TEXT));
        assertEquals(LicenseInvalidException.EXPIRED_MASSAGE, expired.getMessage());
    }
}
