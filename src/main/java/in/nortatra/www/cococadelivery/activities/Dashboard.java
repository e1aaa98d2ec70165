package in.nortatra.www.cococadelivery.activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.sender.fragments.Sender_HomePage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts the sender screens in frame_db, under either the home bar (lay_frame) or the title bar
 * with Back (lay_frame1), and the drawer whose header shows the signed-in employee.
 */
public class Dashboard extends AppCompatActivity {

    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        session = new SessionManager(getApplicationContext());
        fillHeader();
        if (savedInstanceState == null) {
            loadHome();
        }
    }

    private void fillHeader() {
        ArrayList login = new Gson().fromJson(session.getLoginSession().get(SessionManager.KEY_LOGIN), ArrayList.class);
        try {
            JSONObject user = new JSONArray(login).getJSONObject(0);
            View header = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
            ((TextView) header.findViewById(R.id.navtxt)).setText(user.getString("employee_unique_id"));
            ((TextView) header.findViewById(R.id.navtxt1)).setText(user.getString("employee_country"));
            Picasso.get().load(user.getString("employee_image")).error(R.drawable.img_temp).into((ImageView) header.findViewById(R.id.navimg));
        } catch (Exception e) {
        }
    }

    private void loadHome() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        transaction.replace(R.id.frame_db, new Sender_HomePage());
        transaction.commit();
    }

    /**
     * The sender screens set the exit flag; Back from one of them returns Home, and Back from
     * Home leaves the app, the Login screen under the Dashboard included.
     */
    @Override
    public void onBackPressed() {
        if (session.isExit()) {
            session.createExitSession(false);
            loadHome();
        } else {
            finishAffinity();
        }
    }
}
