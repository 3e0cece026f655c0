package dralera.developerss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app with Robolectric as its host, as the README says; not part of the test run.
 * Settings: -Ddevice=ANDROID_ID, -Dtaps=viewIdName,back,... and -Doffline=true.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    static final PausedExecutorService background = new PausedExecutorService();
    final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Context context = AppTestCase.playHost(System.getProperty("device", "a1b2c3d4e5f60718"),
                "developerss signing certificate".getBytes(), background);
        if (Boolean.getBoolean("offline")) {
            shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }

        screens.add(Robolectric.buildActivity(SplashScreenActivity.class).setup());
        settle();
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (tap.isEmpty() || screens.isEmpty()) continue;
            Activity current = screens.get(screens.size() - 1).get();
            System.out.println("\n> tap " + tap);
            if (tap.equals("back")) {
                current.onBackPressed();
            } else {
                View view = current.findViewById(
                        current.getResources().getIdentifier(tap, "id", current.getPackageName()));
                if (view != null && view.isShown() && view.isEnabled()) view.performClick();
                else System.out.println("  (nothing happens)");
            }
            settle();
        }
    }

    /** Runs the main looper and the background work until both are idle, then shows the screen. */
    void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        do {
            shadowOf(Looper.getMainLooper()).idle();
            startAndFinish();
        } while (background.runAll() > 0);
        print();
    }

    /** Starts each activity that a screen started and drops each screen that finished. */
    void startAndFinish() {
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            Intent intent;
            while ((intent = shadowOf(screen.get()).getNextStartedActivity()) != null) {
                try {
                    screens.add(Robolectric.buildActivity(
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                            intent).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void print() {
        if (screens.isEmpty()) {
            System.out.println("[screen] the app is closed");
            return;
        }
        Activity current = screens.get(screens.size() - 1).get();
        System.out.println("[screen] " + current.getClass().getSimpleName());
        printTexts(current.findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void printTexts(View view, String indent) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(indent + id + ((TextView) view).getText().toString().replace("\n", " ")
                    + (view.getVisibility() != View.VISIBLE ? " (hidden)" : view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
