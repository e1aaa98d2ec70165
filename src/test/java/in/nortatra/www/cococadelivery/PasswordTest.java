/*
 * Robolectric tests of password recovery on the Login screen and of the Settings screen inside
 * Dashboard. Recovery takes two steps. First, btn1 checks the username and mobile and reveals
 * lay2. Then btn2 checks the OTP, which otpSentTo reads from the log, and shows a temporary
 * password in tv4. From lay6, Settings offers change-password (tv1), the version screen (tv2) and
 * logout (tv3), and sign-in is retried afterwards with the old and new passwords. turnWhileLoading
 * recreates the activity while a request is pending.
 */
package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.activities.Login;
import in.nortatra.www.cococadelivery.fragments.UserLogin;
import in.nortatra.www.cococadelivery.fragments.User_ChangePassword;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.sender.fragments.Sender_HomePage;
import in.nortatra.www.cococadelivery.sender.fragments.Sender_Settings;


import org.junit.Test;

public class PasswordTest extends App {

    /** The OTP that the stand-in last "sent" to the mobile, read from its log. */
    static String otpSentTo(String mobile) throws Exception {
        String sms = lastLogged("SMS to " + mobile + ": ");
        // The OTP is taken as the last six characters of the logged message, so the message must
        // end with a six-digit code. A message shorter than six characters makes substring throw
        // StringIndexOutOfBoundsException.
        return sms.substring(sms.length() - 6);
    }

    static Login forgotPassword() throws Exception {
        backend();
        Login login = launch();
        // btn22 shows the forgot-password form, where et is the username and et1 the mobile. The
        // same ids mean different fields than on the sign-in form.
        click(login, R.id.btn22);
        return login;
    }

    @Test
    public void resetsAForgottenPasswordWithAnOtp() throws Exception {
        Login login = forgotPassword();
        type(login, R.id.et, "lena");
        type(login, R.id.et1, "971500000105");
        click(login, R.id.btn1);
        assertEquals("OTP Sent for Verification", snackbar(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.lay2).getVisibility());
        type(login, R.id.et2, otpSentTo("971500000105"));
        click(login, R.id.btn2);
        // The same temporary password then signs lena in at the end of this test.
        assertEquals("Your temporary password is acmeshop971500000105", text(login, R.id.tv4));

        // Back from the reset form puts the UserLogin fragment back into frame_login.
        login.onBackPressed();
        settle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frame_login) instanceof UserLogin);
        assertTrue(signIn("lena", "acmeshop971500000105") instanceof Dashboard);
    }

    @Test
    public void forgotPasswordKeepsItsRules() throws Exception {
        Login login = forgotPassword();
        // Rows run in order on one form, so the last, valid row leaves the OTP step open for the
        // loop below. A well-formed mobile that isn't the user's gets the same message as an
        // unknown user.
        String[][] first = {
                {"", "", "Please fill all fields"},
                {"", "971500000101", "Please Enter Username"},
                {"asha", "", "Please Enter Mobile Number"},
                {"asha", "971", "Invalid Mobile Number"},
                {"nobody", "971500000101", "User Doest Not Exist"},
                {"asha", "971500000102", "User Doest Not Exist"},
                {"asha", "971500000101", "OTP Sent for Verification"},
        };
        for (String[] c : first) {
            type(login, R.id.et, c[0]);
            type(login, R.id.et1, c[1]);
            click(login, R.id.btn1);
            assertEquals(c[2], snackbar(login));
        }
        String otp = otpSentTo("971500000101");
        // The wrong code is the real OTP plus one, wrapped to six digits: 123456 gives 123457 and
        // 999999 gives 000000. It always differs from the OTP and keeps its length.
        String wrong = String.format("%06d", (Integer.parseInt(otp) + 1) % 1000000);
        // A five-digit entry gets its own message, separate from the one for a wrong six-digit
        // code.
        String[][] second = {{"", "Please Enter OTP"}, {"12345", "Invalid Entry"}, {wrong, "Wrong OTP, Try Again"}};
        for (String[] c : second) {
            type(login, R.id.et2, c[0]);
            click(login, R.id.btn2);
            assertEquals(c[1], snackbar(login));
        }
        // No failed attempt may reveal tv4, where the temporary password appears.
        assertEquals(View.GONE, login.findViewById(R.id.tv4).getVisibility());

        // Offline, both steps fail the same way, even with the correct OTP typed.
        offline();
        type(login, R.id.et2, otp);
        click(login, R.id.btn2);
        assertEquals("No Internet Connection", snackbar(login));
        click(login, R.id.btn1);
        assertEquals("No Internet Connection", snackbar(login));
    }

    /**
     * Every call overwrites all three fields in the order old, new, confirm, so no loop row
     * inherits values from the one before.
     */
    static void changePassword(Dashboard dashboard, String old, String fresh, String confirm) {
        type(dashboard, R.id.et1, old);
        type(dashboard, R.id.et2, fresh);
        type(dashboard, R.id.et3, confirm);
        click(dashboard, R.id.btn);
    }

    @Test
    public void changesThePasswordFromSettings() throws Exception {
        Dashboard dashboard = signIn("john", "john@123");
        click(dashboard, R.id.lay6);
        assertEquals("Settings", text(dashboard, R.id.ab_tv1));
        click(dashboard, R.id.tv1);
        assertTrue(screen(dashboard) instanceof User_ChangePassword);
        changePassword(dashboard, "john@123", "john@456", "john@456");
        assertEquals("Password Changed Successfully", snackbar(dashboard));
        // After a successful change, logging out through tv3 opens Login. The old password must
        // then fail, with signIn returning null, and the new one must succeed.
        click(dashboard, R.id.lay_back);
        click(dashboard, R.id.lay6);
        click(dashboard, R.id.tv3);
        assertTrue(next(dashboard) instanceof Login);

        assertNull(signIn("john", "john@123"));
        assertTrue(signIn("john", "john@456") instanceof Dashboard);
    }

    @Test
    public void changePasswordKeepsItsRules() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay6);
        click(dashboard, R.id.tv1);
        // Each row holds the old, new and confirm passwords and the expected message. "short" has
        // five characters, one below the six-character minimum, while "secret1" has seven.
        String[][] cases = {
                {"", "", "", "Please fill all fields"},
                {"", "secret1", "secret1", "Please Enter Old Password"},
                {"asha@123", "", "secret1", "Please Enter New Password"},
                {"asha@123", "secret1", "", "Please Confirm New Password"},
                {"asha@123", "short", "short", "Password should be minimum 6 characters"},
                {"asha@123", "asha@123", "asha@123", "Old and New Password Same"},
                {"asha@123", "secret1", "secret2", "Password Mismatch"},
                {"wrong@123", "secret1", "secret1", "Old Password Wrong"},
        };
        for (String[] c : cases) {
            changePassword(dashboard, c[0], c[1], c[2]);
            assertEquals(c[3], snackbar(dashboard));
        }
        offline();
        changePassword(dashboard, "asha@123", "secret1", "secret1");
        assertEquals("No Internet Connection", snackbar(dashboard));

        // lay_back from change-password goes straight to Sender_HomePage, not back to Settings.
        click(dashboard, R.id.lay_back);
        assertTrue(screen(dashboard) instanceof Sender_HomePage);
    }

    @Test
    public void settingsShowsTheAppVersionAndGoesBackHome() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay6);
        click(dashboard, R.id.tv2);
        assertEquals("Version 1.0", text(dashboard, R.id.ai_tv1));
        // The system back key from the version screen also lands on the home page, the same place
        // lay_back from Settings reaches below.
        dashboard.onBackPressed();
        settle();
        assertTrue(screen(dashboard) instanceof Sender_HomePage);

        click(dashboard, R.id.lay6);
        assertTrue(screen(dashboard) instanceof Sender_Settings);
        click(dashboard, R.id.lay_back);
        assertTrue(screen(dashboard) instanceof Sender_HomePage);
    }

    @Test
    public void logsOut() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay6);
        click(dashboard, R.id.tv3);
        // Logout clears the session and finishes Dashboard. A fresh Login launch therefore stays
        // open instead of forwarding to Dashboard as it does in LoginTest.
        assertFalse(new SessionManager(app()).isLoggedIn());
        assertTrue(dashboard.isFinishing());
        Login login = (Login) next(dashboard);
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn1).getVisibility());
        Login again = launch();
        assertFalse(again.isFinishing());
        assertNull(next(again));
    }

    @Test
    public void turningThePhoneWhileAPasswordIsSentKeepsTheAppRunning() throws Exception {
        Login login = forgotPassword();
        type(login, R.id.et, "lena");
        type(login, R.id.et1, "971500000105");
        // turnWhileLoading returns the recreated activity, so the later steps must use it instead
        // of the old login.
        login = (Login) turnWhileLoading(login.findViewById(R.id.btn1), false);
        click(login, R.id.btn1);
        type(login, R.id.et2, otpSentTo("971500000105"));
        // With the server gone the passwords stay as they were.
        turnWhileLoading(login.findViewById(R.id.btn2), true);

        Dashboard dashboard = signIn("john", "john@123");
        click(dashboard, R.id.lay6);
        click(dashboard, R.id.tv1);
        type(dashboard, R.id.et1, "john@123");
        type(dashboard, R.id.et2, "john@456");
        type(dashboard, R.id.et3, "john@456");
        // The Dashboard is replaced by the recreated one, and the change-password fragment must
        // still be the screen shown.
        dashboard = (Dashboard) turnWhileLoading(dashboard.findViewById(R.id.btn), true);
        assertTrue(screen(dashboard) instanceof User_ChangePassword);
    }
}
