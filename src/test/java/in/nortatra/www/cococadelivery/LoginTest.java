package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.nortatra.www.cococadelivery.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void showsTheSignInForm() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        EditText user = login.findViewById(R.id.et1);
        EditText password = login.findViewById(R.id.et2);
        assertEquals("Username", user.getHint().toString());
        assertEquals("Password", password.getHint().toString());
        assertEquals("Sign In", ((TextView) login.findViewById(R.id.btn1)).getText().toString());
        assertEquals("Reset it", ((TextView) login.findViewById(R.id.btn22)).getText().toString());
        assertTrue(login.findViewById(R.id.btn22).getVisibility() == View.VISIBLE);
    }
}
