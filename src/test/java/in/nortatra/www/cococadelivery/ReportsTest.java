/*
 * Robolectric tests of the reports screen opened by lay4. recyclerView1 lists days and
 * recyclerView2 the orders of the chosen day. The rows helper joins two chosen text views per row
 * with a space, so each list compares as one string. Clicking a day refills the second list, a row
 * there opens Sender_Order_Details, and going back offline must still show the days fetched
 * before.
 */
package in.nortatra.www.cococadelivery;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.sender.activities.Sender_Order_Details;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ReportsTest extends App {

    /** The rows of a list, each as the texts of the given views. */
    static List<String> rows(Dashboard dashboard, int list, int first, int second) {
        RecyclerView view = dashboard.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            // row(view, i) is read once for each text view, and both reads come from the same
            // index. For example, "A1005_Omar Khan" and "Delivered" give "A1005_Omar Khan
            // Delivered".
            rows.add(text(row(view, i), first) + " " + text(row(view, i), second));
        }
        return rows;
    }

    @Test
    public void showsTheOrdersOfEachDay() throws Exception {
        Dashboard dashboard = signIn("asha", "asha@123");
        click(dashboard, R.id.lay4);
        assertEquals(getString(R.string.reportss), text(dashboard, R.id.ab_tv1));
        assertEquals("[Tue 2026-12-08, Wed 2026-12-09, Thu 2026-12-10]", rows(dashboard, R.id.recyclerView1, R.id.tv1, R.id.tv2).toString());
        // The last day is chosen.
        assertEquals("[A1005_Omar Khan Delivered, A1006_Priya Nair Returned]", rows(dashboard, R.id.recyclerView2, R.id.tv1, R.id.tv3).toString());

        // Clicking lay1 inside the first day's row, not the row itself, chooses that day.
        click(row((RecyclerView) dashboard.findViewById(R.id.recyclerView1), 0).findViewById(R.id.lay1));
        assertEquals("[A1001_Rahul Verma Collected, A1004_Sara Ali Delivered]", rows(dashboard, R.id.recyclerView2, R.id.tv1, R.id.tv3).toString());

        click(row((RecyclerView) dashboard.findViewById(R.id.recyclerView2), 1));
        Sender_Order_Details details = (Sender_Order_Details) next(dashboard);
        assertEquals("A1004", text(details, R.id.tv2));
        assertEquals("Dates 1kg", text(row((RecyclerView) details.findViewById(R.id.recyclerView), 0), R.id.name));

        // Offline, the reports of the last visit show.
        offline();
        click(dashboard, R.id.lay_back);
        click(dashboard, R.id.lay4);
        assertEquals(3, rows(dashboard, R.id.recyclerView1, R.id.tv1, R.id.tv2).size());
    }

    @Test
    public void showsNoReportsWhenThereAreNoOrders() throws Exception {
        Dashboard dashboard = signIn("sam", "sam@123");
        click(dashboard, R.id.lay4);
        // sam has no orders, so list_lay12, the empty state, shows and list_lay11, which holds the
        // lists, is hidden.
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.list_lay12).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.list_lay11).getVisibility());
    }
}
