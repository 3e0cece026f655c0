package dralera.developerss;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Opened from the task menu with the task number as the string extra "value".
 */
public class TaskStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_start);

        ((TextView) findViewById(R.id.taskstarted)).setText("Task " + getIntent().getStringExtra("value"));
    }
}
