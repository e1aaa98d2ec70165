/*
 * Robolectric tests of the Dashboard order lists. The pending, delivered and cancelled tiles
 * (lay1, lay2, lay3) fill a RecyclerView, and the rows helper flattens it to strings so a whole
 * list compares in one assertEquals. Pending rows open a dialog whose deliver and return buttons
 * send a status update with the location set by locateAt, which lastUpdate reads back. Other row
 * clicks open Sender_Order_Details. The expected rows depend on which user signs in. Offline steps
 * go back and reopen a tile to check that the last fetched list still shows.
 */
package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.sender.activities.Sender_Order_Details;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class OrdersTest extends App {

    /** The rows of the screen's list, each as the texts of its tv1, tv22 and tv3. */
    static List<String> rows(Activity activity, int list) {
        // The loop bound is the adapter's item count, and each row joins tv1, tv22 and tv3 with "
        // | ", giving for example "A1002_Fatima Noor | 52.00 | Deira".
        RecyclerView view = activity.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            View row = row(view, i);
            rows.add(text(row, R.id.tv1) + " | " + text(row, R.id.tv22) + " | " + text(row, R.id.tv3));
        }
        return rows;
    }

    static void search(Dashboard dashboard, String key) {
        type(dashboard, R.id.et_search, key);
        // Clicking lay2 after typing runs the search. From the home screen the same id opens the
        // delivered list, so call this only while a list is shown.
        click(dashboard, R.id.lay2);
    }

    @Test
    public void listsSearchesAndCallsThePendingOrders() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay1);
        assertEquals(getString(R.string.pendingorders), text(dashboard, R.id.ab_tv1));
        List<String> all = rows(dashboard, R.id.recyclerView);
        assertEquals("[A1001_Rahul Verma | 115.00 | Dubai Marina, A1002_Fatima Noor | 52.00 | Deira, "
                + "A1003_John Mathew | 41.50 | Dubai Marina]", all.toString());

        // Matching ignores case: FATIMA finds Fatima Noor, and a1003 below finds A1003 by its
        // order id.
        search(dashboard, "FATIMA");
        assertEquals("[A1002_Fatima Noor | 52.00 | Deira]", rows(dashboard, R.id.recyclerView).toString());
        // The keyboard's search action is a second way to run the filter, instead of clicking
        // lay2.
        type(dashboard, R.id.et_search, "a1003");
        ((EditText) dashboard.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(1, rows(dashboard, R.id.recyclerView).size());
        // A search that matches nothing shows a snackbar and keeps the previous single-row result.
        // An empty key then restores the full list.
        search(dashboard, "nobody");
        assertEquals("No Item Found", snackbar(dashboard));
        assertEquals(1, rows(dashboard, R.id.recyclerView).size());
        search(dashboard, "");
        assertEquals(all, rows(dashboard, R.id.recyclerView));

        // The first row's call button starts a dial intent with the customer's number as a tel:
        // URI. Robolectric records the intent rather than acting on it.
        click(row(dashboard, 0).findViewById(R.id.call));
        Intent dial = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:97155551001", dial.getDataString());

        // Offline, the list of the last visit shows.
        offline();
        // lay_back returns to the home tiles, so clicking lay1 loads the list again while offline.
        click(dashboard, R.id.lay_back);
        click(dashboard, R.id.lay1);
        assertEquals(all, rows(dashboard, R.id.recyclerView));
    }

    @Test
    public void deliversAndReturnsAPendingOrderWithTheLocation() throws Exception {
        // The fix is set before signing in, and every update below carries it. lastUpdate returns
        // the status, the coordinates in brackets and the comment as one string.
        locateAt(25.08, 55.14);
        Dashboard dashboard = signIn("meera", "meera@123");
        click(dashboard, R.id.lay1);
        assertEquals(2, rows(dashboard, R.id.recyclerView).size());

        click(row(dashboard, 0).findViewById(R.id.lay));
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.btn_deliver));
        assertEquals("Updated", snackbar(dashboard));
        assertEquals("1 Delivered at (25.08,55.14): Driver Delivered", lastUpdate("C3001"));
        // A delivered order leaves the pending list, so C3002 becomes row 0 for the next step.
        assertEquals("[C3002_Ali Hassan | 24.70 | Dubai Marina]", rows(dashboard, R.id.recyclerView).toString());

        // No fix yet: the order is updated without coordinates.
        locateAt(0, 0);
        click(row(dashboard, 0).findViewById(R.id.lay));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_comment)).setText("Shop closed");
        click(dialog.findViewById(R.id.btn_return));
        // Without a fix the coordinates come out empty as "(,)", and the typed comment replaces
        // the default one. Returning the last pending order empties the list, so the empty-state
        // layout list_lay2 shows.
        assertEquals("2 Returned at (,): Shop closed", lastUpdate("C3002"));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.list_lay2).getVisibility());
    }

    @Test
    public void updatingAPendingOrderNeedsPermissionLocationAndNetwork() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay1);

        // With fine location denied, the deliver click requests both location permissions, coarse
        // first, instead of sending an update.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(row(dashboard, 0).findViewById(R.id.lay));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_deliver));
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(dashboard).getLastRequestedPermission().requestedPermissions);

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but location turned off, the return click shows an alert
        // dialog.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        click(row(dashboard, 0).findViewById(R.id.lay));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_return));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        offline();
        click(row(dashboard, 0).findViewById(R.id.lay));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_deliver));
        assertEquals("No Internet Connection", snackbar(dashboard));
        // None of the three refused attempts sends an update, so nothing is recorded for A1001.
        assertNull(lastUpdate("A1001"));
    }

    @Test
    public void listsTheDeliveredOrdersAndOpensTheirDetails() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        // From the home screen lay2 opens the delivered list. Its third column shows the delivery
        // comment, where the pending list shows the area.
        click(dashboard, R.id.lay2);
        assertEquals(getString(R.string.deliveredorders), text(dashboard, R.id.ab_tv1));
        assertEquals("[A1004_Sara Ali | 73.00 | Driver Delivered, A1005_Omar Khan | 94.00 | Left with the security desk]",
                rows(dashboard, R.id.recyclerView).toString());
        search(dashboard, "omar");
        assertEquals(1, rows(dashboard, R.id.recyclerView).size());

        // Clicking the whole row opens Sender_Order_Details for that order, here A1005, the only
        // match for the search.
        click(row(dashboard, 0));
        Sender_Order_Details details = (Sender_Order_Details) next(dashboard);
        assertEquals("Delivered", text(details, R.id.tv0));
        assertEquals("A1005", text(details, R.id.tv2));
        assertEquals("Omar Khan", text(details, R.id.tv8));
        assertEquals("Flat 12, Palm Tower", text(details, R.id.tv14));
        assertEquals("Cash on Delivery", text(details, R.id.tv24));
        assertEquals("GST (5)", text(details, R.id.tv31));
        assertEquals("4.00", text(details, R.id.tv32));
        assertEquals("94.00", text(details, R.id.tv36));
        RecyclerView products = details.findViewById(R.id.recyclerView);
        assertEquals(2, products.getAdapter().getItemCount());
        assertEquals("Sidr Honey", text(row(products, 1), R.id.name));
        click(details, R.id.lay_back);
        // lay_back finishes the details activity instead of starting another.
        assertTrue(details.isFinishing());
    }

    @Test
    public void listsTheCancelledOrdersAndOpensTheirDetails() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay3);
        // The cancelled list holds returned orders, with the return reason in the third column.
        assertEquals("[A1006_Priya Nair | 31.00 | Customer refused the order]", rows(dashboard, R.id.recyclerView).toString());
        click(row(dashboard, 0));
        Sender_Order_Details details = (Sender_Order_Details) next(dashboard);
        assertEquals("Returned", text(details, R.id.tv0));
        assertEquals("Al Barsha", text(details, R.id.tv18));
        assertEquals("Butter Biscuits", text(row((RecyclerView) details.findViewById(R.id.recyclerView), 0), R.id.name));

        offline();
        // Reopening the tile offline must still show the one order fetched before.
        click(dashboard, R.id.lay_back);
        click(dashboard, R.id.lay3);
        assertEquals(1, rows(dashboard, R.id.recyclerView).size());
    }

    @Test
    public void opensAPendingOrdersDetails() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay1);
        // Pending rows open their details through the view button, while delivered and cancelled
        // rows open them from a click on the row itself.
        click(row(dashboard, 0).findViewById(R.id.view));
        Sender_Order_Details details = (Sender_Order_Details) next(dashboard);
        assertEquals("Collected", text(details, R.id.tv0));
        assertEquals("rahul+shop@mail.example", text(details, R.id.tv12));
        assertEquals("Basmati Rice 5kg", text(row((RecyclerView) details.findViewById(R.id.recyclerView), 0), R.id.name));
    }

    @Test
    public void showsEmptyListsWhenThereAreNoOrders() throws Exception {
        Dashboard dashboard = signIn("sam", "sam@123");
        // sam has no orders, so each tile must show the empty layout list_lay2 and hide list_lay1.
        // lay_back returns home before the next tile is clicked.
        for (int tile : new int[]{R.id.lay1, R.id.lay2, R.id.lay3}) {
            click(dashboard, tile);
            assertEquals(View.VISIBLE, dashboard.findViewById(R.id.list_lay2).getVisibility());
            assertEquals(View.GONE, dashboard.findViewById(R.id.list_lay1).getVisibility());
            click(dashboard, R.id.lay_back);
        }
    }
}
