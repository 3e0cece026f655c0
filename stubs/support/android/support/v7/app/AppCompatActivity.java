// Stand-in for the support library's AppCompatActivity, which no registry reached here serves.
// The app's activities call nothing on it beyond android.app.Activity, so it adds nothing.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
