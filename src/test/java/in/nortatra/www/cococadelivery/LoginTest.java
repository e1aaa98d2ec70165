/*
 * Robolectric tests of the Login screen, built on helpers inherited from App. Each test launches
 * Login, types into et1 and et2, clicks btn1, and then checks the snackbar text, the next started
 * activity and the SessionManager state. Tests that need to get past the permission step grant
 * SIGN_IN_PERMISSIONS on the application first, while one test answers the permission request by
 * hand. The server-error case stops Backend and restarts it in a finally block.
 */
package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;
import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.activities.Login;
import in.nortatra.www.cococadelivery.helpers.SessionManager;

import org.junit.Test;

public class LoginTest extends App {

    /**
     * Aliases for the platform's result codes, passed to answerPermissions as one result for each
     * requested permission.
     */
    static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void showsTheSignInForm() {
        Login login = launch();
        assertEquals("Username", ((EditText) login.findViewById(R.id.et1)).getHint().toString());
        assertEquals("Password", ((EditText) login.findViewById(R.id.et2)).getHint().toString());
        assertEquals("Sign In", text(login, R.id.btn1));
        assertEquals("Reset it", text(login, R.id.btn22));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn22).getVisibility());
    }

    @Test
    public void signsInAndStaysSignedIn() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        SessionManager session = new SessionManager(app());
        assertTrue(session.isLoggedIn());
        // The fields that the stand-in sends URL-encoded are stored decoded.
        assertTrue(session.getLoginSession().get("login").contains("\"employee_name\":\"Asha Kumar\""));
        assertEquals("EMP101", ((TextView) dashboard.findViewById(R.id.navtxt)).getText().toString());

        Login again = launch();
        assertTrue(again.isFinishing());
        assertTrue(next(again) instanceof Dashboard);
    }

    @Test
    public void refusesToSignInWithMessages() throws Exception {
        backend();
        shadowOf(app()).grantPermissions(SIGN_IN_PERMISSIONS);
        Login login = launch();
        // Each row holds a username, a password and the expected snackbar. All rows run in order
        // on one Login instance, so each type call must overwrite what the previous row left. The
        // two-space password expects the password message, so input made only of whitespace counts
        // as empty.
        String[][] cases = {
                {"", "", "Please fill all fields"},
                {"", "asha@123", "Please Enter Username"},
                {"asha", "  ", "Please Enter Password"},
                {"asha", "wrong", "Wrong Username or Password"},
                {"nobody", "asha@123", "User Doest Not Exist"},
        };
        for (String[] c : cases) {
            type(login, R.id.et1, c[0]);
            type(login, R.id.et2, c[1]);
            click(login, R.id.btn1);
            assertEquals(c[2], snackbar(login));
        }
        assertNull(next(login));
        assertFalse(new SessionManager(app()).isLoggedIn());

        // With Backend stopped, the same valid credentials must fail with a server error. The
        // finally restarts it even if the assertion fails, so the offline check below runs against
        // a started backend.
        Backend.stop();
        try {
            type(login, R.id.et1, "asha");
            type(login, R.id.et2, "asha@123");
            click(login, R.id.btn1);
            assertEquals("Server Error", snackbar(login));
        } finally {
            Backend.start();
        }

        offline();
        click(login, R.id.btn1);
        assertEquals("No Internet Connection", snackbar(login));
    }

    @Test
    public void asksForThePermissionsBeforeSigningIn() throws Exception {
        backend();
        Login login = launch();
        type(login, R.id.et1, "asha");
        type(login, R.id.et2, "asha@123");
        click(login, R.id.btn1);
        // Nothing is granted beforehand, so the click raises a request. Denying the second of the
        // four results must block sign-in with a snackbar and start no activity.
        answerPermissions(login, GRANTED, DENIED, GRANTED, GRANTED);
        assertEquals("Permissions Denied.", snackbar(login));
        assertNull(next(login));

        // Signing in again asks again; this time the user grants all four.
        click(login, R.id.btn1);
        answerPermissions(login, GRANTED, GRANTED, GRANTED, GRANTED);
        assertTrue(next(login) instanceof Dashboard);
    }

    @Test
    public void turningThePhoneWhileSigningInKeepsTheForm() throws Exception {
        backend();
        shadowOf(app()).grantPermissions(SIGN_IN_PERMISSIONS);
        Login login = launch();
        type(login, R.id.et1, "asha");
        type(login, R.id.et2, "asha@123");
        Login turned = (Login) turnWhileLoading(login.findViewById(R.id.btn1), false);
        type(turned, R.id.et1, "asha");
        type(turned, R.id.et2, "asha@123");
        click(turned, R.id.btn1);
        assertTrue(next(turned) instanceof Dashboard);
    }
}
