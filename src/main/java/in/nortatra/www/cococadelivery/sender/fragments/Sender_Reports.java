/*
 * Shows a sender's delivery reports as a horizontal strip of dates above a vertical list of the
 * chosen date's orders. When online, GetReports posts the employee type and country ids, flattens
 * the nested date, order and product response into three lists, and stores them as JSON in the
 * session; offline, the last stored copy is used. showReports then builds the date strip from the
 * session and preselects its last date. Whenever the date adapter binds the selected date, it
 * filters the stored orders by that date into the order list. The selected index is state shared
 * between showReports and the date adapter, and tapping an order opens its details screen.
 */
package in.nortatra.www.cococadelivery.sender.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.helpers.URL;
import in.nortatra.www.cococadelivery.sender.activities.Sender_Order_Details;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender_Reports extends Fragment {
    /**
     * Buffers filled by GetReports. listA holds one map per date, listB one map per order tagged
     * with its date, and listC one map per product tagged with its order's inventory_unique_id.
     * They are emptied after each successful parse so a later fetch does not append to old
     * entries.
     */
    ArrayList<HashMap<String, String>> listA = new ArrayList<>();
    ArrayList<HashMap<String, String>> listB = new ArrayList<>();
    ArrayList<HashMap<String, String>> listC = new ArrayList<>();
    FrameLayout lay_frame;
    LinearLayout lay_frame1;
    LinearLayout lay_back;
    TextView ab_tv1;

    RecyclerView.LayoutManager lmanager1;
    RecyclerView.Adapter adapter1;
    RecyclerView.LayoutManager lmanager2;
    RecyclerView.Adapter adapter2;
    RecyclerView recyclerView1, recyclerView2;
    /**
     * Index of the highlighted date in recyclerView1. showReports sets it to the last date and a
     * tap on a date sets it to that row. RLVAdapters1 reads it on every bind to decide which row
     * draws highlighted and fills the order list.
     */
    int selectedPosition;

    /**
     * list_lay11 and list_lay12 are shown alternately for a date strip with entries or with none;
     * list_lay21 and list_lay22 do the same for the selected date's orders.
     */
    LinearLayout list_lay11, list_lay12, list_lay21, list_lay22, lay_reports;
    TextView tv1, tv2;

    Dialog dialog;
    SessionManager session;
    /**
     * Filled from the login session by getuserdetails; only employee_type_id and
     * employee_country_id are sent with the report request.
     */
    String employee_id, employee_unique_id, employee_country_id, employee_type_id, employee_type;

    Typeface custom_font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sender__reports, container, false);
        session = new SessionManager(getActivity());
        // The font is loaded once here and reused by the title, the labels and every view holder
        // of both adapters.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // These views belong to the hosting activity, not to this fragment's layout. The fragment
        // hides the activity's frame, shows the alternate header and retitles it.
        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);

        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);

        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText(getString(R.string.reportss));

        lay_back = (LinearLayout) getActivity().findViewById(R.id.lay_back);
        // Back clears the exit flag in the session and swaps the home page fragment in. Any
        // exception is swallowed, so a failure leaves the tap with no effect.
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    session.createExitSession(false);
                    loadfragment1(new Sender_HomePage());
                } catch (Exception e) {
                }
            }
        });

        // Must run before GetReports starts, because doInBackground sends the employee ids this
        // call sets.
        getuserdetails();

        recyclerView1 = (RecyclerView) v.findViewById(R.id.recyclerView1);
        recyclerView1.setHasFixedSize(true);
        // Horizontal manager for the date strip; recyclerView2 below gets a vertical one for the
        // orders.
        lmanager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView1.setLayoutManager(lmanager1);

        recyclerView2 = (RecyclerView) v.findViewById(R.id.recyclerView2);
        recyclerView2.setHasFixedSize(true);
        lmanager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView2.setLayoutManager(lmanager2);

        // Transparent, titleless progress dialog that GetReports shows for the duration of the
        // request.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        lay_reports = (LinearLayout) v.findViewById(R.id.lay_reports);
        list_lay11 = (LinearLayout) v.findViewById(R.id.list_lay11);
        list_lay12 = (LinearLayout) v.findViewById(R.id.list_lay12);
        list_lay21 = (LinearLayout) v.findViewById(R.id.list_lay21);
        list_lay22 = (LinearLayout) v.findViewById(R.id.list_lay22);
        tv1 = (TextView) v.findViewById(R.id.tv1);
        tv1.setTypeface(custom_font);

        tv2 = (TextView) v.findViewById(R.id.tv2);
        tv2.setTypeface(custom_font);

        // Online, GetReports fetches and stores fresh data and then calls showReports itself.
        // Offline, showReports draws whatever the session last stored, and a snackbar reports the
        // missing connection.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetReports().execute();
        } else {
            // offline: show the reports cached in the session
            showReports();
            Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View view = snack.getView();
            view.setBackgroundResource(R.color.colorPrimaryDark);
            snack.show();
        }

        return v;
    }

    /**
     * Adapter for the date chips. Besides drawing each date, binding the selected row is what
     * populates recyclerView2, so the order list follows the selection each time the rows are
     * refreshed.
     */
    private class RLVAdapters1 extends RecyclerView.Adapter<RLVAdapters1.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters1(Context context, ArrayList<HashMap<String, String>> alName) {
            this.context = context;
            this.alNameA = alName;
        }

        @Override
        public RLVAdapters1.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sender_report_date, parent, false);
            return new RLVAdapters1.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RLVAdapters1.ViewHolder holder, final int position) {
            // Each date map must hold both keys; a missing key makes get return null and toString
            // throw.
            final String sender_assign_date = alNameA.get(position).get("sender_assign_date").toString();
            final String sender_assign_day = alNameA.get(position).get("sender_assign_day").toString();
            holder.tv1.setText(sender_assign_day);
            holder.tv2.setText(sender_assign_date);

            // The tap stores this row's position in the outer selectedPosition and rebinds every
            // row. The old chip is then redrawn plain, and the new one is highlighted and refills
            // the orders.
            holder.lay1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    selectedPosition = position;
                    recyclerView1.scrollToPosition(selectedPosition);
                    notifyDataSetChanged();
                }
            });

            // The selected chip gets the filled background and white text. The else branch resets
            // the colours of rows that are not selected, which matters because recycled views keep
            // their previous styling.
            if (selectedPosition == position) {
                holder.lay1.setBackgroundResource(R.drawable.ripple_circle2);
                holder.tv2.setTextColor(Color.WHITE);
                holder.tv1.setTextColor(Color.WHITE);

                // fill the orders list with the cached orders of the selected date
                Gson gson1 = new Gson();
                // Gson parses into a raw ArrayList whose elements are maps despite the String type
                // argument. The JSONArray built from it below wraps each map so getJSONObject can
                // read it.
                ArrayList<String> ordersA = gson1.fromJson(session.getReportsSession().get("reports2"), ArrayList.class);

                if (ordersA != null) {
                    ArrayList<HashMap<String, String>> listN = new ArrayList<HashMap<String, String>>();
                    // An empty cached order array shows the no-orders layout whichever date is
                    // chosen.
                    if (ordersA.isEmpty()) {
                        list_lay21.setVisibility(View.GONE);
                        list_lay22.setVisibility(View.VISIBLE);

                    } else {
                        list_lay21.setVisibility(View.VISIBLE);
                        list_lay22.setVisibility(View.GONE);

                        try {
                            JSONArray array = new JSONArray(ordersA);

                            // Only orders whose sender_assign_date equals this chip's date are
                            // copied. For example, with cached orders dated D1, D2, D1 and the
                            // chip D1, listN gets the first and third.
                            for (int i = 0; i < ordersA.size(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                if (sender_assign_date.equals(obj.getString("sender_assign_date"))) {

                                    // getString throws if any of these fields is absent. That
                                    // aborts the whole loop and leaves the previous order adapter
                                    // in place.
                                    final String sender_assign_date1 = obj.getString("sender_assign_date");
                                    final String inv_status = obj.getString("inv_status");
                                    final String inv_status_detail = obj.getString("inv_status_detail");
                                    final String inventory_unique_id = obj.getString("inventory_unique_id");
                                    final String order_from = obj.getString("order_from");
                                    final String customer_name = obj.getString("customer_name");
                                    final String contact_number = obj.getString("contact_number");
                                    final String building_no = obj.getString("building_no");
                                    final String timing = obj.getString("timing");
                                    final String sub_total = obj.getString("sub_total");
                                    final String vat_percentage = obj.getString("vat_percentage");
                                    final String vat_amount = obj.getString("vat_amount");
                                    final String invoice_date = obj.getString("invoice_date");
                                    final String email_id = obj.getString("email_id");
                                    final String landmark = obj.getString("landmark");
                                    final String shipping_charge = obj.getString("shipping_charge");
                                    final String grand_total = obj.getString("grand_total");
                                    final String payment_type = obj.getString("payment_type");
                                    final String country = obj.getString("country");
                                    final String country_area = obj.getString("country_area");
                                    final String comments = obj.getString("comments");

                                    HashMap<String, String> map4 = new HashMap<String, String>();
                                    map4.put("sender_assign_date", sender_assign_date1);
                                    map4.put("inv_status", inv_status);
                                    map4.put("inv_status_detail", inv_status_detail);
                                    map4.put("inventory_unique_id", inventory_unique_id);
                                    map4.put("order_from", order_from);
                                    map4.put("customer_name", customer_name);
                                    map4.put("contact_number", contact_number);
                                    map4.put("building_no", building_no);
                                    map4.put("timing", timing);
                                    map4.put("sub_total", sub_total);
                                    map4.put("vat_percentage", vat_percentage);
                                    map4.put("vat_amount", vat_amount);
                                    map4.put("invoice_date", invoice_date);
                                    map4.put("email_id", email_id);
                                    map4.put("landmark", landmark);
                                    map4.put("shipping_charge", shipping_charge);
                                    map4.put("grand_total", grand_total);
                                    map4.put("payment_type", payment_type);
                                    map4.put("country", country);
                                    map4.put("country_area", country_area);
                                    map4.put("comments", comments);
                                    listN.add(map4);
                                }
                            }

                            // A new adapter is set on each bind of the selected row, so the order
                            // list always reflects the chip that was bound last.
                            adapter2 = new Sender_Reports.RLVAdapters2(getActivity(), listN);
                            recyclerView2.setAdapter(adapter2);
                            adapter2.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When the orders cache cannot be parsed to a list, the date area is switched
                    // to its empty layout.
                    list_lay11.setVisibility(View.GONE);
                    list_lay12.setVisibility(View.VISIBLE);
                }

            } else {
                holder.lay1.setBackgroundResource(R.drawable.ripple_circle1);
                holder.tv2.setTextColor(Color.BLACK);
                holder.tv1.setTextColor(Color.BLACK);
            }

        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay1;
            public TextView tv1, tv2;

            public ViewHolder(View itemView) {
                super(itemView);

                lay1 = (LinearLayout) itemView.findViewById(R.id.lay1);
                tv1 = (TextView) itemView.findViewById(R.id.tv1);
                tv2 = (TextView) itemView.findViewById(R.id.tv2);

                tv1.setTypeface(custom_font);
                tv2.setTypeface(custom_font);
            }
        }
    }

    /**
     * Adapter for the order rows of the selected date. Each row shows a title, a status text and a
     * click target that opens the details screen.
     */
    private class RLVAdapters2 extends RecyclerView.Adapter<RLVAdapters2.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters2(Context context, ArrayList<HashMap<String, String>> alName) {
            this.context = context;
            this.alNameA = alName;
        }

        @Override
        public RLVAdapters2.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sender_orders, parent, false);
            return new RLVAdapters2.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RLVAdapters2.ViewHolder holder, int position) {
            // The row reads only the id, name and status detail; the other stored fields travel
            // with the map but are not displayed here.
            final String inventory_unique_id = alNameA.get(position).get("inventory_unique_id").toString();
            final String customer_name = alNameA.get(position).get("customer_name").toString();
            final String inv_status_detail = alNameA.get(position).get("inv_status_detail").toString();
            // The title joins the id and the customer name with an underscore; for example "A7"
            // and "Y" give "A7_Y".
            final String tv1 = inventory_unique_id + "_" + customer_name;

            holder.tv1.setText(tv1);
            holder.tv3.setText(inv_status_detail);

            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The details screen receives the order id under "orderid" and the fixed type
                    // "6". The slide animation is set right after startActivity so that it applies
                    // to this transition.
                    Intent i = new Intent(getActivity(), Sender_Order_Details.class);
                    i.putExtra("orderid", inventory_unique_id);
                    i.putExtra("type", "6");
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay, lay1, lay2;
            public TextView tv1, tv21, tv22, tv3;

            public ViewHolder(View itemView) {
                super(itemView);

                lay = (LinearLayout) itemView.findViewById(R.id.lay);
                lay1 = (LinearLayout) itemView.findViewById(R.id.lay1);
                lay2 = (LinearLayout) itemView.findViewById(R.id.lay2);
                // lay2 is hidden in every order row on this screen.
                lay2.setVisibility(View.GONE);

                tv1 = (TextView) itemView.findViewById(R.id.tv1);
                tv21 = (TextView) itemView.findViewById(R.id.tv21);
                tv22 = (TextView) itemView.findViewById(R.id.tv22);
                tv3 = (TextView) itemView.findViewById(R.id.tv3);

                tv1.setTypeface(custom_font);
                tv21.setTypeface(custom_font);
                tv22.setTypeface(custom_font);
                tv3.setTypeface(custom_font);
            }
        }
    }

    /**
     * Reads the stored login JSON the same raw way as the report cache and copies the employee
     * fields from its first element. If that element or a field is missing, the JSONException is
     * caught and any field not yet assigned keeps its previous value, which is null on first use.
     */
    private void getuserdetails() {
        Gson gson = new Gson();
        ArrayList<String> users_details = gson.fromJson(session.getLoginSession().get("login"), ArrayList.class);

        JSONArray array = new JSONArray(users_details);
        try {
            JSONObject obj = array.getJSONObject(0);
            employee_id = obj.getString("employee_id");
            employee_unique_id = obj.getString("employee_unique_id");
            employee_country_id = obj.getString("employee_country_id");
            employee_type_id = obj.getString("employee_type_id");
            employee_type = obj.getString("employee_type");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the report for this employee's type and country off the main thread, caches it in
     * the session, then redraws from that cache. The progress dialog opens in onPreExecute and
     * closes at the end of onPostExecute.
     */
    class GetReports extends AsyncTask<String, String, String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("employee_type_id", employee_type_id);
            data.put("employee_country_id", employee_country_id);

            // The raw response text goes to onPostExecute, where null is treated as a server
            // error.
            String result = rh.sendPostRequest(URL.SENDER_REPORT, data);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment was detached during the request, there is no activity to draw into.
            // The result is dropped without touching the session or the dialog.
            if (getActivity() == null) {
                return;
            }

            if (result != null) {
                // The response is classified by substring. Text containing "Success" is parsed as
                // data, and text containing "Empty" clears the cache. Any other text leaves the
                // cache untouched, so the previously stored data is shown.
                if (result.contains("Success")) {
                    try {
                        JSONObject json_result = new JSONObject(result);
                        // Expected shape: "result" is an array of dates, each with
                        // sender_assign_date, sender_assign_day and an Orders array; each order
                        // carries its own Products array.
                        JSONArray jsonArray = json_result.getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            final String sender_assign_date = json.getString("sender_assign_date");
                            final String sender_assign_day = json.getString("sender_assign_day");
                            JSONArray Orders = json.getJSONArray("Orders");

                            for (int j = 0; j < Orders.length(); j++) {
                                JSONObject json_row = Orders.getJSONObject(j);

                                final String inv_status = json_row.getString("inv_status");
                                final String inv_status_detail = json_row.getString("inv_status_detail");
                                final String inventory_unique_id = json_row.getString("inventory_unique_id");
                                final String order_from = json_row.getString("order_from");
                                // Free-text fields are URL-decoded as UTF-8, and the rest are
                                // stored as received. A malformed escape makes decode throw
                                // IllegalArgumentException, which neither catch below handles.
                                final String customer_name = URLDecoder.decode(json_row.getString("customer_name"), "utf-8");
                                final String contact_number = json_row.getString("contact_number");
                                final String building_no = URLDecoder.decode(json_row.getString("building_no"), "utf-8");
                                final String timing = json_row.getString("timing");
                                final String sub_total = json_row.getString("sub_total");
                                final String vat_percentage = json_row.getString("vat_percentage");
                                final String vat_amount = json_row.getString("vat_amount");
                                final String invoice_date = json_row.getString("invoice_date");
                                final String email_id = URLDecoder.decode(json_row.getString("email_id"), "utf-8");
                                final String landmark = URLDecoder.decode(json_row.getString("landmark"), "utf-8");
                                final String shipping_charge = json_row.getString("shipping_charge");
                                final String grand_total = json_row.getString("grand_total");
                                final String payment_type = json_row.getString("payment_type");
                                final String country = json_row.getString("country");
                                final String country_area = json_row.getString("country_area");
                                final String comments = URLDecoder.decode(json_row.getString("comments"), "utf-8");

                                // Products are flattened into listC and linked back to their order
                                // only through inventory_unique_id.
                                JSONArray Products = json_row.getJSONArray("Products");
                                for (int k = 0; k < Products.length(); k++) {
                                    JSONObject json_column = Products.getJSONObject(k);

                                    final String product_name = json_column.getString("product_name");
                                    final String product_price = json_column.getString("product_price");
                                    final String product_quantity = json_column.getString("product_quantity");
                                    final String product_total_price = json_column.getString("product_total_price");

                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("product_name", product_name);
                                    map.put("product_price", product_price);
                                    map.put("product_quantity", product_quantity);
                                    map.put("product_total_price", product_total_price);
                                    map.put("inventory_unique_id", inventory_unique_id);
                                    listC.add(map);
                                }

                                // Each order map repeats its parent date so that the date adapter
                                // can later filter the cached orders by date.
                                HashMap<String, String> map2 = new HashMap<String, String>();
                                map2.put("sender_assign_date", sender_assign_date);
                                map2.put("inv_status", inv_status);
                                map2.put("inv_status_detail", inv_status_detail);
                                map2.put("inventory_unique_id", inventory_unique_id);
                                map2.put("order_from", order_from);
                                map2.put("customer_name", customer_name);
                                map2.put("contact_number", contact_number);
                                map2.put("building_no", building_no);
                                map2.put("timing", timing);
                                map2.put("sub_total", sub_total);
                                map2.put("vat_percentage", vat_percentage);
                                map2.put("vat_amount", vat_amount);
                                map2.put("invoice_date", invoice_date);
                                map2.put("email_id", email_id);
                                map2.put("landmark", landmark);
                                map2.put("shipping_charge", shipping_charge);
                                map2.put("grand_total", grand_total);
                                map2.put("payment_type", payment_type);
                                map2.put("country", country);
                                map2.put("country_area", country_area);
                                map2.put("comments", comments);
                                listB.add(map2);
                            }

                            // The date entry is appended after its orders, so listA keeps the
                            // server's date order. That order decides the strip layout and which
                            // date counts as last.
                            HashMap<String, String> map1 = new HashMap<String, String>();
                            map1.put("sender_assign_date", sender_assign_date);
                            map1.put("sender_assign_day", sender_assign_day);
                            listA.add(map1);
                        }

                        // The cache is blanked first and then rewritten with the three JSON
                        // arrays. showReports reads the dates back from the "reports1" entry, and
                        // the date adapter reads the orders from "reports2".
                        session.createReportsSession("", "", "");

                        // cache dates, orders and products as JSON in the session
                        Gson gson1 = new Gson();
                        // Gson turns each list of maps into a JSON array of objects, which is the
                        // form the readers parse back into maps.
                        List<Object> list_object1 = new ArrayList<Object>();
                        list_object1.addAll(listA);
                        String string1 = gson1.toJson(list_object1);

                        Gson gson2 = new Gson();
                        List<Object> list_object2 = new ArrayList<Object>();
                        list_object2.addAll(listB);
                        String string2 = gson2.toJson(list_object2);

                        Gson gson3 = new Gson();
                        List<Object> list_object3 = new ArrayList<Object>();
                        list_object3.addAll(listC);
                        String string3 = gson3.toJson(list_object3);

                        session.createReportsSession(string1, string2, string3);

                        // The buffers are emptied and replaced only after a complete parse, so the
                        // next successful fetch starts from nothing.
                        listA.clear();
                        listA = new ArrayList<HashMap<String, String>>();

                        listB.clear();
                        listB = new ArrayList<HashMap<String, String>>();

                        listC.clear();
                        listC = new ArrayList<HashMap<String, String>>();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (result.contains("Empty")) {
                    // Blank strings make Gson return null on read, so showReports then shows the
                    // no-reports layout.
                    session.createReportsSession("", "", "");
                }
            } else {
                // A null response keeps the existing cache, so the snackbar appears over the last
                // stored reports.
                Snackbar snack = Snackbar.make(getActivity().findViewById(android.R.id.content), "Server Error", Snackbar.LENGTH_LONG);
                View view = snack.getView();
                view.setBackgroundResource(R.color.colorPrimaryDark);
                snack.show();
            }

            // Runs for every outcome except the detached case and draws from whatever the session
            // now holds.
            showReports();
            dialog.dismiss();
        }
    }

    /**
     * Replaces the content of R.id.frame_db with the given fragment using the slide animations.
     * commit schedules the change rather than applying it immediately.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.frame_db, fragment);
        ft.commit();
    }

    /**
     * Rebuilds the date strip from the cached dates. A null parse result or an empty array shows
     * the no-reports layout; otherwise each cached entry becomes a date chip.
     */
    private void showReports() {
        Gson gson1 = new Gson();
        ArrayList<String> ordersA = gson1.fromJson(session.getReportsSession().get("reports1"), ArrayList.class);

        if (ordersA != null) {
            ArrayList<HashMap<String, String>> listN = new ArrayList<HashMap<String, String>>();
            if (ordersA.isEmpty()) {
                list_lay11.setVisibility(View.GONE);
                list_lay12.setVisibility(View.VISIBLE);

            } else {
                list_lay11.setVisibility(View.VISIBLE);
                list_lay12.setVisibility(View.GONE);

                try {
                    // As in the date adapter, the parsed elements are maps, and the JSONArray
                    // wraps them so each can be read as a JSONObject.
                    JSONArray array = new JSONArray(ordersA);
                    for (int i = 0; i < ordersA.size(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        final String sender_assign_date = obj.getString("sender_assign_date");
                        final String sender_assign_day = obj.getString("sender_assign_day");

                        HashMap<String, String> map4 = new HashMap<String, String>();
                        map4.put("sender_assign_date", sender_assign_date);
                        map4.put("sender_assign_day", sender_assign_day);
                        listN.add(map4);
                    }

                    adapter1 = new Sender_Reports.RLVAdapters1(getActivity(), listN);
                    recyclerView1.setAdapter(adapter1);
                    // select the last date by default
                    selectedPosition = listN.size() - 1;
                    // Scrolling brings the selected chip into view so that it gets bound, and that
                    // bind is what fills the order list. With three dates, for example, the
                    // selection is index 2.
                    recyclerView1.scrollToPosition(selectedPosition);
                    // The refresh runs after selectedPosition is set, so the first bind already
                    // highlights the right chip.
                    adapter1.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            list_lay11.setVisibility(View.GONE);
            list_lay12.setVisibility(View.VISIBLE);
        }
    }
}
