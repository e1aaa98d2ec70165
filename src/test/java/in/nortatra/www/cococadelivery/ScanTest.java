/*
 * Robolectric tests of the Sender_Scan screen opened by lay5. There is no camera: scan reads the
 * fragment's private callback field by reflection and hands it a CODE_128 result, so the screen
 * shows that order as if it had been scanned. The collect, deliver, return and hold buttons then
 * send status updates with the fix set by locateAt, checked through lastUpdate. Return and hold
 * also need a comment picked from a chooser dialog. Every test signs in as ravi, with the user
 * name followed by @123 as the password.
 */
package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.sender.fragments.Sender_Scan;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class ScanTest extends App {

    static Dashboard openScan(String user) throws Exception {
        // The scanner beeps: Robolectric's media player plays any sound as a short clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        locateAt(25.2, 55.27);
        Dashboard dashboard = signIn(user, user + "@123");
        click(dashboard, R.id.lay5);
        return dashboard;
    }

    /** Hands the code to the scanner's callback, as the camera does when it reads one. */
    static void scan(Dashboard dashboard, String code) throws Exception {
        Sender_Scan screen = (Sender_Scan) screen(dashboard);
        // The field is looked up by its name as a string, so renaming it in Sender_Scan breaks
        // this with NoSuchFieldException at run time, not at compile time.
        Field callback = Sender_Scan.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(screen)).barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null));
        settle();
    }

    static int shown(Dashboard dashboard, int id) {
        return dashboard.findViewById(id).getVisibility();
    }

    /** Picks a reason from the comment chooser. */
    static void comment(Dashboard dashboard, int reason) {
        click(dashboard, R.id.et_comment);
        // The reason id names a text view in the latest dialog, and its text becomes the comment:
        // tv3, for example, fills et_comment with "Wrong address".
        click(ShadowDialog.getLatestDialog().findViewById(reason));
    }

    @Test
    public void collectsAndDeliversAScannedOrder() throws Exception {
        Dashboard dashboard = openScan("ravi");
        scan(dashboard, "B2001");
        // B2001 starts as To Collect, so only lay_collect shows. After collecting, the layouts
        // swap and only delivery is offered.
        assertEquals("To Collect", text(dashboard, R.id.tv2));
        assertEquals("Hana Saeed", text(dashboard, R.id.tv8));
        assertEquals("26.25", text(dashboard, R.id.tv18));
        assertEquals(View.VISIBLE, shown(dashboard, R.id.lay_collect));
        assertEquals(View.GONE, shown(dashboard, R.id.lay_deliver));

        click(dashboard, R.id.btn_collect);
        assertEquals("7 Collected at (25.2,55.27): Driver Collected", lastUpdate("B2001"));
        assertEquals("Collected", text(dashboard, R.id.tv2));
        assertEquals(View.GONE, shown(dashboard, R.id.lay_collect));
        assertEquals(View.VISIBLE, shown(dashboard, R.id.lay_deliver));

        click(dashboard, R.id.btn_deliver);
        assertEquals("1 Delivered at (25.2,55.27): Driver Delivered", lastUpdate("B2001"));
        assertEquals("Delivered", text(dashboard, R.id.tv2));
        assertEquals(View.GONE, shown(dashboard, R.id.lay_deliver));
    }

    @Test
    public void returnsAndHoldsWithAChosenComment() throws Exception {
        Dashboard dashboard = openScan("ravi");
        scan(dashboard, "B2003");
        // Return opens lay_comment instead of updating at once, and submitting with no comment is
        // refused.
        click(dashboard, R.id.btn_return);
        assertEquals(View.VISIBLE, shown(dashboard, R.id.lay_comment));
        click(dashboard, R.id.btn_submit);
        assertEquals("Please Enter Comment", snackbar(dashboard));
        comment(dashboard, R.id.tv3);
        assertEquals("Wrong address", text(dashboard, R.id.et_comment));
        click(dashboard, R.id.btn_submit);
        assertEquals("2 Returned at (25.2,55.27): Wrong address", lastUpdate("B2003"));
        assertEquals("Returned", text(dashboard, R.id.tv2));

        scan(dashboard, "B2004");
        click(dashboard, R.id.btn_hold);
        comment(dashboard, R.id.tv5);
        click(dashboard, R.id.btn_submit);
        assertEquals("4 On Hold at (25.2,55.27): Customer asked to deliver later", lastUpdate("B2004"));
        assertEquals("On Hold", text(dashboard, R.id.tv2));
        // An order on hold still offers delivery.
        assertEquals(View.VISIBLE, shown(dashboard, R.id.lay_deliver));
    }

    @Test
    public void offersNoUpdateItCantMake() throws Exception {
        Dashboard dashboard = openScan("ravi");
        // An unknown code shows a snackbar instead of an order.
        scan(dashboard, "Z9999");
        assertEquals("No Item Found", snackbar(dashboard));

        // Another sender's order shows, but can't be updated.
        scan(dashboard, "A1001");
        assertEquals("Rahul Verma", text(dashboard, R.id.tv8));
        assertEquals(View.GONE, shown(dashboard, R.id.lay_collect));
        assertEquals(View.GONE, shown(dashboard, R.id.lay_deliver));

        // With no fix the scan screen refuses the update with a snackbar. The pending-orders
        // dialog in OrdersTest sends it with empty coordinates instead.
        locateAt(0, 0);
        scan(dashboard, "B2002");
        click(dashboard, R.id.btn_deliver);
        assertEquals("Please Try Aagin", snackbar(dashboard));
        assertNull(lastUpdate("B2002"));

        offline();
        // Offline, the same click gets the connectivity message.
        click(dashboard, R.id.btn_deliver);
        assertEquals("No Internet Connection", snackbar(dashboard));
    }

    @Test
    public void callsTheCustomerOrOffersWhatsApp() throws Exception {
        Dashboard dashboard = openScan("ravi");
        scan(dashboard, "B2002");
        // tv10 opens a chooser: lay1 dials the customer's number and lay2 tries WhatsApp.
        click(dashboard, R.id.tv10);
        Dialog call = ShadowDialog.getLatestDialog();
        click(call.findViewById(R.id.lay1));
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals("tel:97155552002", dial.getDataString());

        click(dashboard, R.id.tv10);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.lay2));
        // WhatsApp is not installed under Robolectric, so the app says so and starts an intent for
        // its store listing.
        assertEquals("WhatsApp not Installed", snackbar(dashboard));
        assertEquals("market://details?id=com.whatsapp", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    @Test
    public void turningThePhoneWhileAnUpdateIsSentKeepsTheAppRunning() throws Exception {
        Dashboard dashboard = openScan("ravi");
        scan(dashboard, "B2001");
        // Passing true recreates the activity while the collect update is in flight. The recreated
        // Dashboard must still show exactly Sender_Scan, compared by class.
        dashboard = (Dashboard) turnWhileLoading(dashboard.findViewById(R.id.btn_collect), true);
        assertEquals(Sender_Scan.class, screen(dashboard).getClass());
    }
}
