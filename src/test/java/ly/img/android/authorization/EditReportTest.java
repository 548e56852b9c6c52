/*
 * Checks the edit report path: after init loads a non-enterprise licence, saveEdit sends the edit
 * count to /track on the TrackStandIn process. The server's refusal resets the stored count,
 * leaves the manager UNAUTHORIZED and makes DeAuthorize report invalid.
 */
package ly.img.android.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.img.android.AuthorizationException;
import ly.img.android.PESDK;

/** The asset "track.json" is a non-enterprise licence whose domain is the stand-in on port 8765. */
@RunWith(RobolectricTestRunner.class)
public class EditReportTest {

    @Test
    public void saveEditReportsTheCountAndStoresTheRefusal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(AuthorizationException.class, () -> PESDK.init(app, "track.json"));
        // The count is expected under "edit_count" in a preferences file named after the package
        // plus "_authorization_preferences".
        SharedPreferences preferences = app.getSharedPreferences(
                app.getPackageName() + "_authorization_preferences", Context.MODE_PRIVATE);

        // try-with-resources kills the server process even when an assertion fails, so port 8765
        // is free for the next run.
        try (TrackStandIn server = new TrackStandIn(8765)) {
            // The checks below poll, because neither the report nor the reset is assumed to finish
            // before saveEdit returns.
            PESDK.saveEdit();

            TrackStandIn.await(() -> server.output().contains("track "));
            // count=1 matches the single saveEdit call above.
            assertTrue(server.output().contains(
                    "track apiKey=track-token version=" + BuildConfig.VERSION_NAME + " count=1"));
            // With -1 as the default, a missing key fails the wait, so only an explicit reset to 0
            // passes.
            TrackStandIn.await(() -> preferences.getInt("edit_count", -1) == 0);
        }
        assertEquals(AuthorizationManager.AuthorizationState.UNAUTHORIZED,
                AuthorizationManager.getInstance().getAuthorizationState());
        assertTrue(DeAuthorize.isInvalid());
    }
}
