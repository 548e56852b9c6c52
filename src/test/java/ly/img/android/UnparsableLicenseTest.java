/*
 * Checks that init rejects an asset whose content is not JSON, with the parse-error message rather
 * than another refusal message.
 */
package ly.img.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnparsableLicenseTest {

    @Test
    public void initRefusesALicenceThatIsNotJson() {
        // Here, unlike the other refusal tests, init's own exception message is the one checked.
        AuthorizationException refused = assertThrows(AuthorizationException.class,
                () -> PESDK.init(RuntimeEnvironment.getApplication(), "unparsable.json"));
        assertEquals(LicenseInvalidException.JSON_PARSE_ERROR_MASSAGE, refused.getMessage());
    }
}
