/*
 * Checks that saveEdit under an enterprise licence contacts nothing. No track line reaches the
 * server on port 8766, no edit count is stored, and the authorization state stays UNKNOWN.
 */
package ly.img.android.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.AuthorizationException;
import ly.img.android.PESDK;

/** The asset "enterprise.json" is an enterprise licence whose domain is the stand-in on port 8766. */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseEditTest {

    @Test
    public void saveEditOfAnEnterpriseLicenceReportsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(AuthorizationException.class, () -> PESDK.init(app, "enterprise.json"));

        // A port other than EditReportTest's keeps the two server processes apart.
        try (TrackStandIn server = new TrackStandIn(8766)) {
            PESDK.saveEdit();
            // Absence can't be polled for, so a fixed one-second wait gives any request time to
            // arrive; a report sent later would go unseen.
            Thread.sleep(1000);
            assertFalse(server.output().contains("track "));
        }
        // With a default of 0, both a missing key and a stored zero pass.
        assertEquals(0, app.getSharedPreferences(app.getPackageName() + "_authorization_preferences",
                Context.MODE_PRIVATE).getInt("edit_count", 0));
        // UNKNOWN, rather than the UNAUTHORIZED seen after a refusal, shows that no server reply
        // was processed.
        assertEquals(AuthorizationManager.AuthorizationState.UNKNOWN,
                AuthorizationManager.getInstance().getAuthorizationState());
    }
}
