package dralera.developerss;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Where a new device lands. It shows its title only.
 */
public class SignInActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
    }
}
