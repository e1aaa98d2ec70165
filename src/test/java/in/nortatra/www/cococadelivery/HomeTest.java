package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.sender.fragments.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends App {

    @Test
    public void showsTheCountsAndKeepsThem() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        assertEquals("3", text(dashboard, R.id.tv_pending1));
        assertEquals("2", text(dashboard, R.id.tv_delivered1));
        assertEquals("1", text(dashboard, R.id.tv_cancelled1));
        assertEquals("Amount : 167.00", text(dashboard, R.id.tv_delivered3));

        offline();
        click(dashboard, R.id.tab1);
        assertEquals("3", text(dashboard, R.id.tv_pending1));
        assertEquals("Amount : 167.00", text(dashboard, R.id.tv_delivered3));
    }

    @Test
    public void opensEveryScreenAndComesBackHome() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        SessionManager session = new SessionManager(app());
        Object[][] tiles = {{R.id.lay1, Sender_Pending.class}, {R.id.lay2, Sender_Delivered.class},
                {R.id.lay3, Sender_Cancelled.class}, {R.id.lay4, Sender_Reports.class}, {R.id.lay5, Sender_Scan.class},
                {R.id.lay6, Sender_Settings.class}, {R.id.tab2, Sender_Profile.class}, {R.id.tab3, Sender_Notification.class}};
        for (Object[] tile : tiles) {
            click(dashboard, (Integer) tile[0]);
            assertEquals(tile[1], screen(dashboard).getClass());
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.lay_frame1).getVisibility());
            assertTrue(session.isExit());
            dashboard.onBackPressed();
            settle();
            assertEquals(Sender_HomePage.class, screen(dashboard).getClass());
            assertFalse(session.isExit());
        }
        click(dashboard, R.id.lay2);
        click(dashboard, R.id.lay_back);
        assertEquals(Sender_HomePage.class, screen(dashboard).getClass());
        assertEquals(View.GONE, dashboard.findViewById(R.id.lay_frame1).getVisibility());

        // Back from Home leaves the app.
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void offersTheLocationSettingsWhenLocationIsOff() throws Exception {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Dashboard dashboard = signIn("asha", "asha@123");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        click(alert.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(dashboard).getNextStartedActivity().getAction());
    }

    @Test
    public void listsTheNotifications() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.tab3);
        assertEquals(getString(R.string.notification), text(dashboard, R.id.ab_tv1));
        View first = row(dashboard, 0);
        assertEquals("O", text(first, R.id.tv));
        assertEquals("New orders", text(first, R.id.tv1));
        assertEquals("3 new orders are waiting to be collected & delivered", text(first, R.id.tv2));
        assertEquals("P", text(row(dashboard, 1), R.id.tv));

        // Offline, the list of the last visit shows.
        offline();
        click(dashboard, R.id.lay_back);
        click(dashboard, R.id.tab3);
        assertEquals("New orders", text(row(dashboard, 0), R.id.tv1));
        click(row(dashboard, 0).findViewById(R.id.lay));
        assertEquals(Sender_HomePage.class, screen(dashboard).getClass());
    }

    @Test
    public void showsNoNotificationsWhenThereAreNone() throws Exception {
        Dashboard dashboard = signIn("ravi", "ravi@123");
        click(dashboard, R.id.tab3);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.list_lay2).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.list_lay1).getVisibility());
    }

    @Test
    public void listsANotificationThatLeadsNowhere() throws Exception {
        Dashboard dashboard = signIn("meera", "meera@123");
        click(dashboard, R.id.tab3);
        View first = row(dashboard, 0);
        assertEquals("", text(first, R.id.tv));
        assertEquals("Route changed", text(first, R.id.tv1));
    }

    @Test
    public void showsTheProfileWithItsPicture() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.tab2);
        assertEquals("EMP101", text(dashboard, R.id.tv12));
        assertEquals("Asha Kumar", text(dashboard, R.id.tv22));
        assertEquals("12 Palm Street, Deira", text(dashboard, R.id.tv72));
        assertEquals("Sender", text(dashboard, R.id.tv152));
        assertEquals("Senior Sender", text(dashboard, R.id.tv162));
        assertEquals("EMP101", text(dashboard, R.id.navtxt));
        assertEquals("United Arab Emirates", text(dashboard, R.id.navtxt1));
        final ImageView picture = dashboard.findViewById(R.id.img);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The stand-in's picture of her is 64 pixels wide.
        assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void showsThePlaceholderWhenThePictureCantLoad() throws Exception {
        Dashboard dashboard = signIn("ravi", "ravi@123");
        click(dashboard, R.id.tab2);
        assertEquals("Ravi Menon", text(dashboard, R.id.tv22));
        final ImageView picture = dashboard.findViewById(R.id.img);
        waitFor(() -> picture.getDrawable() != null);
        assertEquals(R.drawable.img_temp, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void turningThePhoneWhileAScreenLoadsKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        // The profile's answer comes after the turn; the others' never come.
        Object[][] screens = {{R.id.tab2, false}, {R.id.tab3, true}, {R.id.lay1, true}, {R.id.lay2, true},
                {R.id.lay3, true}, {R.id.lay4, true}};
        for (Object[] s : screens) {
            dashboard = (Dashboard) turnWhileLoading(dashboard.findViewById((Integer) s[0]), (Boolean) s[1]);
            dashboard.onBackPressed();
            settle();
            assertEquals(Sender_HomePage.class, screen(dashboard).getClass());
        }
    }
}
