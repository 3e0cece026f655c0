package dralera.developerss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenActivityTest extends AppTestCase {

    static final String[] COUNTS = {
            "TaskOneImpression", "TaskOneClick", "TaskOneInstall",
            "TaskTwoImpression", "TaskTwoClick", "TaskTwoInstall",
            "TaskThreeImpression", "TaskThreeClick", "TaskThreeInstall",
            "TaskFourImpression", "TaskFourClick", "TaskFourInstall",
            "TaskFiveImpression", "TaskFiveClick", "TaskFiveInstall",
            "TaskSixImpression", "TaskSixClick", "TaskSixInstall"};
    static final String PROFILE = "{\"result\":[{\"ReferCode\":\"R42\",\"Email\":\"ann@example.com\","
            + "\"Username\":\"Ann\",\"MobileNumber\":\"5550100\"}]}";
    static final String AD_UNITS = "{\"result\":[{\"banner1\":\"b1\",\"banner2\":\"b2\","
            + "\"interstitial1\":\"i1\",\"interstitial2\":\"i2\",\"admobappid\":\"app1\"}]}";

    /** The 18 counts as the server sends them: the i-th count is i + 1, or "x" from index bad on. */
    static String counts(int bad) {
        StringBuilder json = new StringBuilder("{\"result\":[{");
        for (int i = 0; i < COUNTS.length; i++) {
            json.append(i == 0 ? "" : ",").append('"').append(COUNTS[i]).append("\":\"")
                    .append(i < bad ? String.valueOf(i + 1) : "x").append('"');
        }
        return json.append("}]}").toString();
    }

    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void offlineStartShowsToastAndPostsNothing() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();

        assertEquals("Please On Your Internet Connection and Open App again", ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isEmpty());
        assertNull(nextScreen(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void knownDeviceCachesItsDataAndOpensHome() {
        answers.put("is-user-present", DEVICE_ID);
        answers.put("all-data", PROFILE);
        answers.put("all-task", counts(COUNTS.length));
        answers.put("ad-code-display", AD_UNITS);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        settle();

        assertEquals(Arrays.asList("is-user-present DeviceId=" + DEVICE_ID, "all-data device=" + DEVICE_ID,
                "all-task device=" + DEVICE_ID, "ad-code-display app=Developers"), posted);
        SharedPreferences prefs = prefs();
        assertEquals("R42 ann@example.com Ann 5550100", prefs.getString("ReferCode", null) + " "
                + prefs.getString("Email", null) + " " + prefs.getString("Username", null) + " "
                + prefs.getString("MobileNumber", null));
        for (int i = 0; i < COUNTS.length; i++) {
            assertEquals(COUNTS[i], i + 1, prefs.getInt(COUNTS[i], -1));
        }
        assertEquals("b1 b2 i1 i2 app1", prefs.getString("banner1", null) + " " + prefs.getString("banner2", null)
                + " " + prefs.getString("interstitial1", null) + " " + prefs.getString("interstitial2", null)
                + " " + prefs.getString("admobappid", null));
        assertFalse(dialog.isShowing());
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newDeviceSkipsAllDataAndOpensSignIn() {
        answers.put("is-user-present", "Device ID Is Not Present");
        answers.put("all-data", PROFILE);
        answers.put("all-task", counts(COUNTS.length));
        answers.put("ad-code-display", AD_UNITS);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();

        assertEquals(Arrays.asList("is-user-present DeviceId=" + DEVICE_ID, "all-task device=" + DEVICE_ID,
                "ad-code-display app=Developers"), posted);
        assertNull(prefs().getString("Email", null));
        assertEquals(18, prefs().getInt("TaskSixInstall", -1));
        assertEquals("app1", prefs().getString("admobappid", null));
        assertEquals(SignInActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logsTheHashOfEachSigningCertificate() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();

        String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(CERTIFICATE), Base64.DEFAULT);
        assertEquals(1, ShadowLog.getLogsForTag("KEYHASH").size());
        assertEquals(hash, ShadowLog.getLogsForTag("KEYHASH").get(0).msg);
    }

    @Test
    public void nonNumericCountKeepsTheCountsBeforeIt() {
        answers.put("is-user-present", "Device ID Is Not Present");
        answers.put("all-task", counts(4));
        answers.put("ad-code-display", AD_UNITS);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();

        assertEquals(4, prefs().getInt("TaskTwoImpression", -1));
        assertFalse(prefs().contains("TaskTwoClick"));
        assertFalse(prefs().contains("TaskSixInstall"));
        assertEquals("app1", prefs().getString("admobappid", null));
        assertEquals(SignInActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void badOrEmptyBodiesStillGoOnAndRoute() {
        answers.put("is-user-present", DEVICE_ID);
        answers.put("all-data", "{\"result\":[]}");
        answers.put("all-task", "not json");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();

        assertEquals(4, posted.size());
        assertTrue(prefs().getAll().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(HomeActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void unknownPresenceAnswerEndsTheChainAndClosesTheDialog() {
        answers.put("is-user-present", "Database error");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();

        assertEquals(1, posted.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextScreen(splash));
        assertFalse(splash.isFinishing());
    }
}
