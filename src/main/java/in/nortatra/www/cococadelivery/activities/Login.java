package in.nortatra.www.cococadelivery.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.fragments.UserLogin;
import in.nortatra.www.cococadelivery.helpers.SessionManager;

/**
 * The launcher: shows the sign-in form, or goes straight to the Dashboard when a session is
 * stored.
 */
public class Login extends AppCompatActivity {

    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UserLogin asks Firebase for the device token, which needs the app initialised.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this);
        }
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            startActivity(new Intent(this, Dashboard.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_login, new UserLogin()).commit();
        }
    }
}
