package dralera.developerss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TaskActivityTest extends AppTestCase {

    static final int[] TASKS = {R.id.taskone, R.id.tasktwo, R.id.taskthree, R.id.taskfour, R.id.taskfive, R.id.tasksix};
    static final String ALL_SHOWN = "{\"result\":[{\"taskonee\":\"show\",\"tasktwoo\":\"show\",\"taskthreee\":\"show\","
            + "\"taskfourr\":\"show\",\"taskfivee\":\"show\",\"tasksixx\":\"show\"}]}";

    Activity openMenu(String flags, String hideTasks) {
        prefs().edit().putString("Email", "ann@example.com").commit();
        answers.put("unblock-task", flags);
        answers.put("hide-tasks", hideTasks);
        Activity menu = Robolectric.buildActivity(TaskActivity.class).setup().get();
        settle();
        return menu;
    }

    /** Each task as "Task N" when enabled, "-" when disabled, "gone" when hidden. */
    static String tasks(Activity menu) {
        StringBuilder shown = new StringBuilder();
        for (int id : TASKS) {
            TextView task = menu.findViewById(id);
            shown.append(shown.length() == 0 ? "" : ", ").append(task.getVisibility() == View.GONE ? "gone"
                    : task.isEnabled() ? task.getText() : "-");
        }
        return shown.toString();
    }

    @Test
    public void homeTasksButtonOpensTheMenu() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tasks).performClick();

        assertEquals(TaskActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuUnblocksAndHidesTasksAsTheServerSays() {
        Activity menu = openMenu("101000", ALL_SHOWN.replace("\"taskfourr\":\"show\"", "\"taskfourr\":\"hide\""));

        assertEquals(Arrays.asList("unblock-task email=ann@example.com", "hide-tasks app=Developers"), posted);
        assertEquals("Task 1, -, Task 3, gone, -, -", tasks(menu));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void shortFlagStringEnablesOnlyWhatItHolds() {
        Activity menu = openMenu("01", ALL_SHOWN);

        assertEquals("-, Task 2, -, -, -, -", tasks(menu));
    }

    @Test
    public void tappingATaskRecordsItAndOpensIt() {
        Activity menu = openMenu("001000", ALL_SHOWN);
        menu.findViewById(R.id.taskthree).performClick();

        assertEquals(3, prefs().getInt("TaskStarted", -1));
        assertEquals(context.getPackageManager().getInstalledApplications(0).size(), prefs().getInt("apps_installed", -1));
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(TaskStartActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("value"));
        assertTrue(menu.isFinishing());
        Activity task = Robolectric.buildActivity(TaskStartActivity.class, started).setup().get();
        assertEquals("Task 3", ((TextView) task.findViewById(R.id.taskstarted)).getText().toString());
    }

    @Test
    public void backFromTheMenuOpensHome() {
        Activity menu = openMenu("", "");
        menu.onBackPressed();

        assertEquals(HomeActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
