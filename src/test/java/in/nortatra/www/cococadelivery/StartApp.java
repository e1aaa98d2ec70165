package in.nortatra.www.cococadelivery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;
import in.nortatra.www.cococadelivery.activities.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not one of the tests): puts the backend stand-in up, launches the
 * app at its launcher, Login, under Robolectric, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The backend is started before Login is built and set up.
        Backend.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        System.out.println("== " + login.getClass().getSimpleName() + " ==");
        print(login.getWindow().getDecorView());
    }

    static void print(View view) {
        // Hidden views are skipped along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text view prints its hint in brackets, as in an empty username field.
            System.out.println(view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
