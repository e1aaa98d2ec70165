/*
 * Shows the signed-in sender's delivered orders as a searchable list and keeps a copy of them in
 * the session store. The screen is built in onCreateView, which reads the user's identity from the
 * saved login JSON. When the network is up, GetOrders posts the user's type and country ids to the
 * server, flattens the reply into order maps and product maps, and writes both as JSON through
 * createDeliveredSession. showOrders then rebuilds the list from the session's "delivered1" entry,
 * so offline launches show the last saved copy. checkSearch filters that same saved copy, and
 * tapping a row opens Sender_Order_Details for that order.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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

public class Sender_Delivered extends Fragment {

    TextView ab_tv1;
    LinearLayout list_lay2, lay_back;
    LinearLayout list_lay, list_lay1;
    LinearLayout lay1, lay2;
    /**
     * Set in onCreateView and read later by RLVAdapters.ViewHolder, so it must be assigned before
     * any adapter is created.
     */
    Typeface custom_font;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager lmanager;
    RecyclerView.Adapter adapter;
    TextView tv;
    /**
     * Built once in onCreateView, shown in GetOrders.onPreExecute and dismissed at the end of
     * onPostExecute.
     */
    Dialog dialog;
    FrameLayout lay_frame;
    EditText et_search;
    /**
     * Scratch buffer of order maps filled by GetOrders; it is emptied after each save so a later
     * fetch does not add onto earlier results.
     */
    ArrayList<HashMap<String, String>> listA = new ArrayList<>();
    /**
     * Scratch buffer of product maps from every order in one reply, each tagged with its order's
     * inventory_unique_id so it can be matched back to that order.
     */
    ArrayList<HashMap<String, String>> listB = new ArrayList<>();
    LinearLayout lay_frame1;
    SessionManager session;

    /**
     * Filled by getuserdetails; in this fragment only employee_type_id and employee_country_id are
     * read, as the request parameters in GetOrders.
     */
    String user_id, employee_id, employee_unique_id, employee_country_id, employee_type_id, employee_type, employee_name;

    public Sender_Delivered() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_sender__delivered, container, false);

        session = new SessionManager(getActivity());

        // The font is loaded from the app's assets and applied to the title, the empty-state text,
        // the search box and every row's text views.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // These views belong to the host activity, not to this fragment's layout, so the host must
        // contain lay_frame, lay_frame1, ab_tv1 and lay_back or these lookups return null.
        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);

        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);

        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText(getString(R.string.deliveredorders));

        lay_back = (LinearLayout) getActivity().findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception thrown while leaving is ignored, in which case this fragment
                    // stays on screen.
                    session.createExitSession(false);
                    Fragment fr = new Sender_HomePage();
                    loadfragment1(fr);
                } catch (Exception e) {

                }
            }
        });

        // Must run before GetOrders is started below, because doInBackground reads
        // employee_type_id and employee_country_id from the fields this fills.
        getuserdetails();

        // The list containers and the RecyclerView are looked up before the network check, because
        // the offline branch calls showOrders at once and that method uses them.
        list_lay = (LinearLayout) v.findViewById(R.id.list_lay);
        list_lay1 = (LinearLayout) v.findViewById(R.id.list_lay1);
        list_lay2 = (LinearLayout) v.findViewById(R.id.list_lay2);

        tv = (TextView) v.findViewById(R.id.tv);
        tv.setTypeface(custom_font);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        lmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lmanager);


        // A title-less dialog with a transparent window background, so only the progress layout
        // itself is visible while orders load.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        // Online, the list is drawn once the fetch finishes; offline, the last saved copy is drawn
        // straight away and a snackbar explains why it was not refreshed.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetOrders().execute();

        }
        else {
            showOrders();

            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
            snackbar.show();
        }

        lay1 = (LinearLayout) v.findViewById(R.id.lay1);
        lay2 = (LinearLayout) v.findViewById(R.id.lay2);

        et_search = (EditText) v.findViewById(R.id.et_search);
        et_search.setTypeface(custom_font);

        // The keyboard's search action and a tap on lay2 lead to the same path: hide the keyboard,
        // trim the text, then filter.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // Other editor actions return false so the system still handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                    // Trimming means a query of only spaces becomes "", which every id contains,
                    // so the full saved list is shown.
                    String value = et_search.getText().toString().trim();
                    checkSearch(value);

                    handled = true;
                }
                return handled;
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                String value = et_search.getText().toString().trim();

                checkSearch(value);
            }
        });

        return v;
    }

    /**
     * Parses the stored login JSON; Gson turns each element into a map, and JSONArray wraps those
     * maps so the first one can be read as a JSONObject. A missing key throws JSONException, which
     * is only logged, so fields read up to that point keep their values and the rest stay null.
     */
    private void getuserdetails() {
        Gson gson = new Gson();
        String json1 = session.getLoginSession().get("login");
        ArrayList<String> loginList = gson.fromJson(json1, ArrayList.class);
        JSONArray jarray = new JSONArray(loginList);
        try {
            JSONObject jobj = jarray.getJSONObject(0);

            user_id = jobj.getString("user_id");
            employee_id = jobj.getString("employee_id");
            employee_unique_id = jobj.getString("employee_unique_id");
            employee_country_id = jobj.getString("employee_country_id");
            employee_type_id =jobj.getString("employee_type_id");
            employee_type= jobj.getString("employee_type");
            employee_name = jobj.getString("employee_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads the fragment's identity fields, dialog and session directly; the
     * network call runs off the main thread and all parsing and UI work runs in onPostExecute on
     * the main thread.
     */
    class GetOrders extends AsyncTask<String, String, String> {
        RequestHandler requestHandler = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<>();

            data.put("employee_type_id", employee_type_id);
            data.put("employee_country_id", employee_country_id);

            // Returns the raw response text; a null result is treated below as a server error.
            String result = requestHandler.sendPostRequest(URL.SENDER_DELIVERED, data);

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The fragment may have been detached while the request was running; without an
            // activity, none of the UI or session work below can be done.
            if (getActivity() == null) {
                return;
            }

            if (s != null) {
                // The outcome is chosen by a substring test on the raw text before any JSON
                // parsing. Any other non-null reply leaves the saved copy untouched, and
                // showOrders redraws it.
                if (s.contains("Success")) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Example: a result of two orders, the first with 3 products and the
                        // second with 1, leaves listA with 2 maps and listB with 4 maps.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jobj = jsonArray.getJSONObject(i);

                            String inv_status = jobj.getString("inv_status");
                            String inv_status_detail = jobj.getString("inv_status_detail");
                            String inventory_unique_id = jobj.getString("inventory_unique_id");
                            String order_from = jobj.getString("order_from");
                            // Only customer_name, building_no, email_id, landmark and comments are
                            // URL-decoded (percent escapes and '+' become characters and spaces).
                            // The saved copy therefore holds decoded text, and showOrders and
                            // checkSearch read it without decoding again.
                            String customer_name = URLDecoder.decode(jobj.getString("customer_name"), "utf-8");
                            String contact_number = jobj.getString("contact_number");
                            String building_no = URLDecoder.decode(jobj.getString("building_no"), "utf-8");
                            String timing = jobj.getString("timing");
                            String sub_total = jobj.getString("sub_total");
                            String vat_percentage = jobj.getString("vat_percentage");
                            String vat_amount = jobj.getString("vat_amount");
                            String invoice_date = jobj.getString("invoice_date");
                            String email_id = URLDecoder.decode(jobj.getString("email_id"), "utf-8");
                            String landmark = URLDecoder.decode(jobj.getString("landmark"), "utf-8");
                            String shipping_charge = jobj.getString("shipping_charge");
                            String grand_total = jobj.getString("grand_total");
                            String payment_type = jobj.getString("payment_type");
                            String country = jobj.getString("country");
                            String country_area = jobj.getString("country_area");
                            String comments = URLDecoder.decode(jobj.getString("comments"), "utf-8");

                            // Each order must carry a Products array; if it is missing,
                            // JSONException aborts the whole loop and nothing is saved.
                            JSONArray jsonArray1 = jobj.getJSONArray("Products");
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jobj1 = jsonArray1.getJSONObject(j);

                                String product_name = jobj1.getString("product_name");
                                String product_price = jobj1.getString("product_price");
                                String product_quantity = jobj1.getString("product_quantity");
                                String product_total_price = jobj1.getString("product_total_price");

                                HashMap<String, String> map = new HashMap<>();
                                map.put("product_name", product_name);
                                map.put("product_price", product_price);
                                map.put("product_quantity", product_quantity);
                                map.put("product_total_price", product_total_price);
                                // The order id is copied into every product map because listB is
                                // saved as one flat list with no nesting under orders.
                                map.put("inventory_unique_id", inventory_unique_id);

                                listB.add(map);
                            }

                            HashMap<String, String> map = new HashMap<>();
                            map.put("inv_status", inv_status);
                            map.put("inv_status_detail", inv_status_detail);
                            map.put("inventory_unique_id", inventory_unique_id);
                            map.put("order_from", order_from);
                            map.put("customer_name", customer_name);
                            map.put("contact_number", contact_number);
                            map.put("building_no", building_no);
                            map.put("timing", timing);
                            map.put("sub_total", sub_total);
                            map.put("vat_percentage", vat_percentage);
                            map.put("vat_amount", vat_amount);
                            map.put("invoice_date", invoice_date);
                            map.put("email_id", email_id);
                            map.put("landmark", landmark);
                            map.put("shipping_charge", shipping_charge);
                            map.put("grand_total", grand_total);
                            map.put("payment_type", payment_type);
                            map.put("country", country);
                            map.put("country_area", country_area);
                            map.put("comments", comments);

                            // Each order map holds the same 20 keys that showOrders and
                            // checkSearch read back later.
                            listA.add(map);
                        }

                        session.createDeliveredSession("", "");

                        // Both buffers are serialized to JSON arrays of objects; the first goes to
                        // the session as the order list and the second as the product list.
                        Gson gson = new Gson();
                        List<HashMap<String, String>> list = new ArrayList<>();
                        list.addAll(listA);
                        String add1 = gson.toJson(list);

                        List<HashMap<String, String>> list1 = new ArrayList<>();
                        list1.addAll(listB);
                        String add2 = gson.toJson(list1);

                        session.createDeliveredSession(add1, add2);

                        // Clearing here keeps the next fetch from serializing these orders a
                        // second time.
                        listA.clear();
                        listA = new ArrayList<>();
                        listB.clear();
                        listB = new ArrayList<>();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (s.contains("Empty")) {
                    // An "Empty" reply replaces the saved copy with empty strings, so showOrders
                    // finds no orders to list.
                    session.createDeliveredSession("", "");
                }
            } else {
                // With no response at all, the saved copy is kept and still drawn by showOrders
                // below.
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "Server Error", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            }

            // Runs after every branch, so the list always reflects whatever the session holds,
            // whether new, emptied or stale.
            showOrders();
            dialog.dismiss();
        }
    }

    /**
     * Swaps the content of frame_db for the given fragment with slide animations; no back-stack
     * entry is added, and the commit is applied asynchronously.
     */
    private void loadfragment1(Fragment fr) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.frame_db, fr);
        ft.commit();
    }

    /**
     * Draws every saved order: when Gson yields null, or when the saved list is empty, the
     * empty-state layout list_lay2 is shown instead of the list.
     */
    private void showOrders() {
        Gson gson = new Gson();
        String json = session.getDeliveredSession().get("delivered1");
        ArrayList<String> ordersList = gson.fromJson(json, ArrayList.class);
        if (ordersList != null) {
            ArrayList<HashMap<String, String>> list1 = new ArrayList<>();

            if (ordersList.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            } else {
                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);

                try {
                    // Each saved element is wrapped as a JSONObject, so the loop can read it with
                    // the same getString calls used on the server reply.
                    JSONArray jarray = new JSONArray(ordersList);
                    for (int i = 0; i < ordersList.size(); i++) {

                        JSONObject jobj = jarray.getJSONObject(i);

                        String inv_status = jobj.getString("inv_status");
                        String inv_status_detail = jobj.getString("inv_status_detail");
                        String inventory_unique_id = jobj.getString("inventory_unique_id");
                        String order_from = jobj.getString("order_from");
                        String customer_name = jobj.getString("customer_name");
                        String contact_number = jobj.getString("contact_number");
                        String building_no = jobj.getString("building_no");
                        String timing = jobj.getString("timing");
                        String sub_total = jobj.getString("sub_total");
                        String vat_percentage = jobj.getString("vat_percentage");
                        String vat_amount = jobj.getString("vat_amount");
                        String invoice_date = jobj.getString("invoice_date");
                        String email_id = jobj.getString("email_id");
                        String landmark = jobj.getString("landmark");
                        String shipping_charge = jobj.getString("shipping_charge");
                        String grand_total = jobj.getString("grand_total");
                        String payment_type = jobj.getString("payment_type");
                        String country = jobj.getString("country");
                        String country_area = jobj.getString("country_area");
                        String comments = jobj.getString("comments");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("inv_status", inv_status);
                        map.put("inv_status_detail", inv_status_detail);
                        map.put("inventory_unique_id", inventory_unique_id);
                        map.put("order_from", order_from);
                        map.put("customer_name", customer_name);
                        map.put("contact_number", contact_number);
                        map.put("building_no", building_no);
                        map.put("timing", timing);
                        map.put("sub_total", sub_total);
                        map.put("vat_percentage", vat_percentage);
                        map.put("vat_amount", vat_amount);
                        map.put("invoice_date", invoice_date);
                        map.put("email_id", email_id);
                        map.put("landmark", landmark);
                        map.put("shipping_charge", shipping_charge);
                        map.put("grand_total", grand_total);
                        map.put("payment_type", payment_type);
                        map.put("country", country);
                        map.put("country_area", country_area);
                        map.put("comments", comments);

                        list1.add(map);
                    }

                    // A new adapter is set on every call rather than updating the old one, so each
                    // redraw starts from the full saved list.
                    adapter = new RLVAdapters(getActivity(), list1);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            list_lay1.setVisibility(View.GONE);
            list_lay2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters the saved orders case-insensitively on order id or customer name. For example, the
     * query "BLUE" becomes "blue" and matches a saved customer_name of "Blue Store".
     */
    private void checkSearch(String text) {
        Gson gson = new Gson();
        String json = session.getDeliveredSession().get("delivered1");
        ArrayList<String> ordersList = gson.fromJson(json, ArrayList.class);
        if (ordersList != null) {
            ArrayList<HashMap<String, String>> list1 = new ArrayList<>();

            if (ordersList.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            } else {
                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);

                try {
                    JSONArray jarray = new JSONArray(ordersList);
                    for (int i = 0; i < ordersList.size(); i++) {

                        JSONObject jobj = jarray.getJSONObject(i);

                        // Lowercased copies are used only for matching; the map is built from the
                        // original values so the row shows the name as saved.
                        String inventory_unique_id = jobj.getString("inventory_unique_id").toLowerCase();
                        String customer_name = jobj.getString("customer_name").toLowerCase();

                        if (inventory_unique_id.contains(text.toLowerCase()) || customer_name.contains(text.toLowerCase())) {
                            String inv_status = jobj.getString("inv_status");
                            String inv_status_detail = jobj.getString("inv_status_detail");
                            String inventory_unique_id1 = jobj.getString("inventory_unique_id");
                            String order_from = jobj.getString("order_from");
                            String customer_name1 = jobj.getString("customer_name");
                            String contact_number = jobj.getString("contact_number");
                            String building_no = jobj.getString("building_no");
                            String timing = jobj.getString("timing");
                            String sub_total = jobj.getString("sub_total");
                            String vat_percentage = jobj.getString("vat_percentage");
                            String vat_amount = jobj.getString("vat_amount");
                            String invoice_date = jobj.getString("invoice_date");
                            String email_id = jobj.getString("email_id");
                            String landmark = jobj.getString("landmark");
                            String shipping_charge = jobj.getString("shipping_charge");
                            String grand_total = jobj.getString("grand_total");
                            String payment_type = jobj.getString("payment_type");
                            String country = jobj.getString("country");
                            String country_area = jobj.getString("country_area");
                            String comments = jobj.getString("comments");

                            HashMap<String, String> map = new HashMap<>();
                            map.put("inv_status", inv_status);
                            map.put("inv_status_detail", inv_status_detail);
                            map.put("inventory_unique_id", inventory_unique_id1);
                            map.put("order_from", order_from);
                            map.put("customer_name", customer_name1);
                            map.put("contact_number", contact_number);
                            map.put("building_no", building_no);
                            map.put("timing", timing);
                            map.put("sub_total", sub_total);
                            map.put("vat_percentage", vat_percentage);
                            map.put("vat_amount", vat_amount);
                            map.put("invoice_date", invoice_date);
                            map.put("email_id", email_id);
                            map.put("landmark", landmark);
                            map.put("shipping_charge", shipping_charge);
                            map.put("grand_total", grand_total);
                            map.put("payment_type", payment_type);
                            map.put("country", country);
                            map.put("country_area", country_area);
                            map.put("comments", comments);

                            list1.add(map);
                        }
                    }

                    // When nothing matches, only a snackbar is shown and the adapter is not
                    // replaced, so the rows from the previous display stay visible.
                    if (list1.isEmpty()) {
                        Snackbar snackbar = Snackbar
                                .make(list_lay, "No Item Found", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    } else {
                        adapter = new RLVAdapters(getActivity(), list1);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No saved copy at all shows the empty state, the same as in showOrders.
            list_lay1.setVisibility(View.GONE);
            list_lay2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds order maps to rows of list_sender_orders; each map must contain inventory_unique_id,
     * customer_name, grand_total and comments, which showOrders and checkSearch always put.
     */
    private class RLVAdapters extends RecyclerView.Adapter<RLVAdapters.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sender_orders, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // These are final because the click listener below captures them.
            final String inventory_unique_id = alNameA.get(position).get("inventory_unique_id").toString();
            final String customer_name = alNameA.get(position).get("customer_name").toString();
            String grand_total = alNameA.get(position).get("grand_total").toString();
            String comments = alNameA.get(position).get("comments").toString();

            // The row title joins id and name with an underscore, for example "INV1001" and "Blue
            // Store" give "INV1001_Blue Store".
            String employee_name = inventory_unique_id + "_" + customer_name;

            holder.tv1.setText(employee_name);
            holder.tv22.setText(grand_total);
            holder.tv3.setText(comments);

            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the order id under "orderid" and the fixed
                    // value "2" under "type", then plays a slide transition.
                    Intent i = new Intent(getActivity(), Sender_Order_Details.class);
                    i.putExtra("orderid", inventory_unique_id);
                    i.putExtra("type", "2");
                    startActivity(i);
                    getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Matches the list given to the constructor, so an empty filter result would give zero
            // rows; checkSearch never passes one.
            return alNameA.size();
        }

        /**
         * Holds the row's views; the lookups and the font are set up once per inflated row rather
         * than on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout lay, lay1;
            public TextView tv1, tv21, tv22, tv3;

            public ViewHolder(View view) {
                super(view);
                lay = (LinearLayout) view.findViewById(R.id.lay);
                lay1 = (LinearLayout) view.findViewById(R.id.lay1);
                tv1 = (TextView) view.findViewById(R.id.tv1);
                tv21 = (TextView) view.findViewById(R.id.tv21);
                tv22 = (TextView) view.findViewById(R.id.tv22);
                tv3 = (TextView) view.findViewById(R.id.tv3);

                tv1.setTypeface(custom_font);
                tv21.setTypeface(custom_font);
                tv22.setTypeface(custom_font);
                tv3.setTypeface(custom_font);

                // lay1 is hidden on every row, so only lay's content is visible in this list.
                lay1.setVisibility(View.GONE);
            }
        }
    }
}
