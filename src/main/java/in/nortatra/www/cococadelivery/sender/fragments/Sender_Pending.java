/*
 * Shows the sender's pending orders in a list and lets the user mark each one delivered or
 * returned. On creation it reads the logged-in user's ids from the login session, then fetches
 * orders with GetOrders when online. GetOrders stores the result as JSON in the pending session,
 * and showOrders and checkSearch render from that cached copy, so the list also fills offline.
 * Tapping a row opens a dialog that gathers a comment and a GPS fix and posts a status through
 * collectorder. On success the fragment replaces itself with a fresh instance, which fetches the
 * list again.
 */
package in.nortatra.www.cococadelivery.sender.fragments;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import in.nortatra.www.cococadelivery.services.GPSTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps no order state of its own across instances: the pending session is the only
 * shared store, written by GetOrders and read by showOrders and checkSearch.
 */
public class Sender_Pending extends Fragment {
    /**
     * Action-bar views are looked up on the host activity, not on this fragment's layout, so the
     * activity's layout must contain these ids.
     */
    TextView ab_tv1;
    LinearLayout lay_back;
    FrameLayout lay_frame;
    LinearLayout lay_frame1;

    /**
     * OpenSans font loaded once in onCreateView and reused by the rows and the row dialogs; it
     * must be set before any ViewHolder is created.
     */
    Typeface custom_font;
    RecyclerView recyclerView;
    /**
     * Replaced with a new RLVAdapters each time the list is rendered, from the full cache or from
     * a search result.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager lmanager;
    LinearLayout list_lay, list_lay1, list_lay2;
    LinearLayout lay1, lay2;
    EditText et_search;
    TextView tv;
    Dialog dialog;
    /**
     * Order maps collected by GetOrders while it parses a response, then serialized into the
     * session under pending1 and reset.
     */
    ArrayList<HashMap<String, String>> listA = new ArrayList<HashMap<String, String>>();
    /**
     * Product maps flattened from each order's Products array, each tagged with its order's
     * inventory_unique_id, serialized under pending2.
     */
    ArrayList<HashMap<String, String>> listB = new ArrayList<HashMap<String, String>>();

    //session
    SessionManager session;
    /**
     * Filled by getuserdetails from the first entry of the cached login; employee_type_id and
     * employee_country_id are the request keys for both network calls.
     */
    String user_id, employee_id, employee_unique_id, employee_country_id, employee_type_id, employee_type, employee_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All later view lookups in onCreateView depend on this inflated layout, apart from the
        // activity-level action bar views.
        View view = inflater.inflate(R.layout.fragment_sender__pending, container, false);
        session = new SessionManager(getActivity());
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        // Swaps the activity's header area: lay_frame is hidden and lay_frame1, which holds the
        // title and back button, is shown.
        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText(getString(R.string.pendingorders));
        lay_back = (LinearLayout) getActivity().findViewById(R.id.lay_back);
        // Back tap marks the exit session false, then slides back to Sender_HomePage with the
        // slide_in2/slide_out2 animations; any exception is swallowed so the tap does nothing on
        // failure.
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    session.createExitSession(false);
                    Fragment fragment = new Sender_HomePage();
                    loadfragment1(fragment);
                } catch (Exception e) {
                }
            }
        });

        // Must run before GetOrders starts, because its doInBackground reads employee_type_id and
        // employee_country_id from the fields set here.
        getuserdetails();

        list_lay = (LinearLayout) view.findViewById(R.id.list_lay);
        list_lay1 = (LinearLayout) view.findViewById(R.id.list_lay1);
        list_lay2 = (LinearLayout) view.findViewById(R.id.list_lay2);

        tv = (TextView) view.findViewById(R.id.tv);
        tv.setTypeface(custom_font);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Fixed size lets RecyclerView skip re-measuring itself when the adapter content changes.
        recyclerView.setHasFixedSize(true);
        lmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lmanager);

        // Progress dialog shared by GetOrders and collectorder; both show it in onPreExecute, so
        // it has to exist before the fetch below is started.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        // Online: GetOrders refreshes the cache and then calls showOrders itself. Offline: the
        // list is drawn straight from whatever was cached by the last successful fetch.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            new GetOrders().execute();
        } else {
            // list_lay1 and list_lay2 were found above, so showOrders can toggle the list and
            // empty views here.
            showOrders();
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
            snackbar.show();
        }

        lay1 = (LinearLayout) view.findViewById(R.id.lay1);
        lay2 = (LinearLayout) view.findViewById(R.id.lay2);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setTypeface(custom_font);
        // Search runs only on the keyboard's search action; other editor actions return false so
        // the default handling still happens.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard is hidden before filtering, and the key is trimmed, so " 1007 "
                // searches for "1007".
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    String key = et_search.getText().toString().trim();
                    checkSearch(key);
                    handled = true;
                }
                return handled;
            }
        });

        // Tapping lay2 runs the same search as the keyboard action, for users who do not press the
        // search key.
        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                String key = et_search.getText().toString().trim();
                checkSearch(key);
            }
        });

        return view;
    }

    /**
     * Parses the login session JSON and copies seven user fields into this fragment. Gson turns
     * the stored array into a list of maps, and JSONArray wraps each map as a JSONObject, so only
     * the first entry is read.
     */
    private void getuserdetails() {
        HashMap<String, String> user = session.getLoginSession();
        String loginjsonresult = user.get("login");
        Gson gson = new Gson();
        // With the raw ArrayList class, Gson returns JSON objects as maps, not strings, despite
        // the declared element type.
        ArrayList<String> array_contents = gson.fromJson(loginjsonresult, ArrayList.class);
        JSONArray jarray = new JSONArray(array_contents);
        try {
            // getString throws when a key is absent; the catch leaves that field and every later
            // field in this block at null.
            JSONObject jobject = jarray.getJSONObject(0);
            user_id = jobject.getString("user_id");
            employee_id = jobject.getString("employee_id");
            employee_unique_id = jobject.getString("employee_unique_id");
            employee_country_id = jobject.getString("employee_country_id");
            employee_type_id = jobject.getString("employee_type_id");
            employee_type = jobject.getString("employee_type");
            employee_name = jobject.getString("employee_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the content of frame_db with the given fragment using the slide_in2/slide_out2
     * pair; used for the back navigation to the home page.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.frame_db, fragment);
        fragmentTransaction.commit(); // save the changes
    }

    /**
     * Same replacement as loadfragment1 but with the slide_in1/slide_out1 pair; used to reload
     * this screen after a status update.
     */
    private void loadfragment2(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        fragmentTransaction.replace(R.id.frame_db, fragment);
        fragmentTransaction.commit(); // save the changes
    }

    /**
     * Renders the full cached order list from the pending session's pending1 value. A null parse
     * result or an empty array shows the empty view list_lay2; otherwise it builds one map per
     * order and installs a new adapter.
     */
    private void showOrders() {
        HashMap<String, String> user = session.getPendingSession();
        String jsonresult1 = user.get("pending1");
        Gson gson1 = new Gson();
        // Gson returns null for a missing or empty string, so after GetOrders stores "" on an
        // "Empty" response this yields null and the else branch shows the empty view.
        ArrayList<String> at = gson1.fromJson(jsonresult1, ArrayList.class);
        if (at != null) {
            ArrayList<HashMap<String, String>> secondary = new ArrayList<>();
            // An empty array "[]" also counts as no orders and shows list_lay2 instead of the
            // list.
            if (at.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            } else {
                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);
                try {
                    // Each map from Gson becomes a JSONObject here; values were written by
                    // GetOrders as strings, so getString returns them unchanged.
                    JSONArray alt = new JSONArray(at);
                    // Every cached order must contain all twenty keys read below; one missing key
                    // throws and stops the whole render in the catch, leaving the previous adapter
                    // in place.
                    for (int b = 0; b < at.size(); b++) {

                        JSONObject jo = alt.getJSONObject(b);
                        String inv_status = jo.getString("inv_status");
                        String inv_status_detail = jo.getString("inv_status_detail");
                        String inventory_unique_id = jo.getString("inventory_unique_id");
                        String order_from = jo.getString("order_from");
                        String customer_name = jo.getString("customer_name");
                        String contact_number = jo.getString("contact_number");
                        String building_no = jo.getString("building_no");
                        String timing= jo.getString("timing");
                        String sub_total = jo.getString("sub_total");
                        String vat_percentage = jo.getString("vat_percentage");
                        String vat_amount = jo.getString("vat_amount");
                        String invoice_date = jo.getString("invoice_date");
                        String email_id = jo.getString("email_id");
                        String landmark = jo.getString("landmark");
                        String shipping_charge = jo.getString("shipping_charge");
                        String grand_total = jo.getString("grand_total");
                        String payment_type = jo.getString("payment_type");
                        String country = jo.getString("country");
                        String country_area = jo.getString("country_area");
                        String comments = jo.getString("comments");

                        HashMap<String, String> hmap = new HashMap<>();
                        hmap.put("inv_status", inv_status);
                        hmap.put("inv_status_detail", inv_status_detail);
                        hmap.put("inventory_unique_id", inventory_unique_id);
                        hmap.put("order_from", order_from);
                        hmap.put("customer_name", customer_name);
                        hmap.put("contact_number", contact_number);
                        hmap.put("building_no", building_no);
                        hmap.put("timing", timing);
                        hmap.put("sub_total", sub_total);
                        hmap.put("vat_percentage", vat_percentage);
                        hmap.put("vat_amount", vat_amount);
                        hmap.put("invoice_date", invoice_date);
                        hmap.put("email_id", email_id);
                        hmap.put("landmark", landmark);
                        hmap.put("shipping_charge", shipping_charge);
                        hmap.put("grand_total", grand_total);
                        hmap.put("payment_type", payment_type);
                        hmap.put("country", country);
                        hmap.put("country_area", country_area);
                        hmap.put("comments", comments);
                        secondary.add(hmap);

                    }
                    // The adapter gets its own list, so rendering again later does not touch a
                    // list an older adapter still holds.
                    adapter = new RLVAdapters(getActivity(), secondary);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No cached value at all, for example before the first fetch, also shows the empty
            // view.
            list_lay1.setVisibility(View.GONE);
            list_lay2.setVisibility(View.VISIBLE);

        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user places the call, so no
     * call permission is needed.
     */
    private void call(String s) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"+s));
        startActivity(intent);
    }

    /**
     * Both coarse and fine location must be granted; either one missing returns false and makes
     * the row dialog request both.
     */
    private boolean checkPermissions() {
        int result = ContextCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests both location permissions in one call, in coarse-then-fine order, which
     * onRequestPermissionsResult relies on when it reads the results.
     */
    private void requestPermission() {
        requestPermissions(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Tag that lets onRequestPermissionsResult tell this fragment's location request apart from
     * other requests.
     */
    private static final int PERMISSION_REQUEST_CODE = 222;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The grantResults indexes follow the order of the permissions requested: index 0 is
        // coarse, index 1 is fine.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0) {

            boolean locationAccept = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean locationAccept2 = grantResults[1] == PackageManager.PERMISSION_GRANTED;

            // A snackbar reports the outcome; the user has to tap Deliver or Return again to send
            // the update.
            if (locationAccept && locationAccept2) {
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "Permissions Granted.", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            } else {
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();

                // Rationale is only asked for on API 23 and later; if the user chose not to be
                // asked again, no dialog appears and nothing more happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                        // Pressing Ok asks again with the same code, so the answer comes back to
                        // this same method.
                        showMessageOKCancel("You need to allow access to the permissions to login.",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                                        }
                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Cancel is given a null listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message,DialogInterface.OnClickListener okListener){
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Posts a status update for one order. The local CollectOrder task receives its values
     * positionally: inv_id, employee type id, country id, user id, status code, comment, latitude,
     * longitude. doInBackground unpacks them by the same indexes, so the two orders must stay in
     * step.
     */
    private void collectorder(String inv_id, String typeid, String comment,String lat,String lng) {
        class CollectOrder extends AsyncTask<String, String, String> {
            RequestHandler rh = new RequestHandler();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The shared progress dialog blocks the screen until onPostExecute dismisses it.
                dialog.show();
            }
            @Override
            protected String doInBackground(String... params) {
                String barcode=params[0];
                String usertypeid = params[1];
                String usercountryid = params[2];
                String userid = params[3];
                String userstatus = params[4];
                String usercomment = params[5];
                String usercurrentlat = params[6];
                String usercurrentlng = params[7];

                // The order id goes out under barcodeText; latitude and longitude may be empty
                // strings when no fix was taken.
                HashMap<String, String> data = new HashMap<>();
                data.put("barcodeText",barcode);
                data.put("employee_type_id",usertypeid);
                data.put("employee_country_id",usercountryid);
                data.put("user_id",userid);
                data.put("inv_status",userstatus);
                data.put("comments",usercomment);
                data.put("latitude",usercurrentlat);
                data.put("longitude",usercurrentlng);

                String result = rh.sendPostRequest(URL.SENDER_SCAN_URL, data);
                return result;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The task can finish after the fragment is detached; returning early avoids
                // touching the dialog and views without an activity.
                if (getActivity() == null) {
                    return;
                }
                dialog.dismiss();
                if (s != null) {
                    // Any response text containing "Success" counts as success; the fragment is
                    // replaced with a fresh Sender_Pending, whose onCreateView fetches the updated
                    // list.
                    if (s.contains("Success")) {
                        Fragment fragment = new Sender_Pending();
                        loadfragment2(fragment);
                        Snackbar snackbar = Snackbar
                                .make(list_lay, "Updated", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    } else {
                        // A non-null reply without "Success" leaves the list as it was and only
                        // asks the user to retry.
                        Snackbar snackbar = Snackbar
                                .make(list_lay, "Please try again", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    }
                } else {
                    // A null result from sendPostRequest is shown as a server error.
                    Snackbar snackbar = Snackbar
                            .make(list_lay, "Server Error", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }
            }
        }
        CollectOrder collect = new CollectOrder();
        // Argument order here defines the params indexes read in doInBackground.
        collect.execute(inv_id,employee_type_id,employee_country_id,user_id,typeid,comment,lat,lng);
    }

    /**
     * Adapter over order maps. Each row shows the id and customer, the total and the area, and
     * offers three actions: the status dialog, the detail screen and the dialer.
     */
    private class RLVAdapters extends RecyclerView.Adapter<RLVAdapters.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.list_sender_order_pending, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Values are read per position and captured as finals so the click listeners below act
            // on this row's order even after the holder is reused.
            final String inventory_unique_id = alNameA.get(position).get("inventory_unique_id").toString();
            final String customer_name = alNameA.get(position).get("customer_name").toString();
            final String grand_total = alNameA.get(position).get("grand_total").toString();
            final String country_area = alNameA.get(position).get("country_area").toString();
            final String contact_number = alNameA.get(position).get("contact_number").toString();

            // Title joins id and customer with an underscore, so id "1007" and customer "Lee" show
            // as "1007_Lee".
            String name = inventory_unique_id+"_"+customer_name;

            holder.tv1.setText(name);
            holder.tv22.setText(grand_total);
            holder.tv3.setText(country_area);

            // Each tap builds a new dialog with a comment box and two buttons; both buttons run
            // the same checks and differ only in the status code and default comment.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Dialog dialogs = new Dialog(getActivity());
                    dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogs.setContentView(R.layout.sender_deliver);

                    final EditText et_comment = (EditText)dialogs.findViewById(R.id.et_comment);
                    et_comment.setTypeface(custom_font);
                    final Button button=(Button)dialogs.findViewById(R.id.btn_deliver);
                    button.setTypeface(custom_font);
                    final Button button1=(Button)dialogs.findViewById(R.id.btn_return);
                    button1.setTypeface(custom_font);

                    // Deliver: checks network, then location permission, then whether GPSTracker
                    // can read a location. Every failing step dismisses the dialog and either
                    // shows a snackbar, requests permissions or opens the location settings alert.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                            if (CheckNetwork.isInternetAvailable(getActivity())) {
                                if (checkPermissions()) {
                                    GPSTracker gps = new GPSTracker(getActivity());
                                    gps.getLocation();

                                    if(gps.canGetLocation()) {
                                        double latitudes = gps.getLatitude();
                                        double longitudes = gps.getLongitude();
                                        String usercomment=et_comment.getText().toString().trim();
                                        String final_comment="";
                                        // A blank comment after trimming is replaced with "Driver
                                        // Delivered", so the server always receives a comment.
                                        if(usercomment.length()<1){
                                            final_comment="Driver Delivered";
                                        }else{
                                            final_comment=usercomment;
                                        }
                                        // A reading of exactly 0,0 is treated as no fix and sent
                                        // as empty latitude and longitude.
                                        if(latitudes==0 && longitudes==0){
                                            collectorder(inventory_unique_id,"1",final_comment,"","");
                                            dialogs.dismiss();
                                        }else{
                                            collectorder(inventory_unique_id,"1",final_comment,String.valueOf(latitudes), String.valueOf(longitudes));
                                            dialogs.dismiss();
                                        }
                                    }else{
                                        dialogs.dismiss();
                                        gps.showSettingsAlert();
                                    }

                                } else {
                                    dialogs.dismiss();
                                    requestPermission();
                                }

                            } else {
                                dialogs.dismiss();
                                Snackbar snackbar = Snackbar
                                        .make(list_lay, "No Internet Connection", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                snackbar.show();
                            }
                        }
                    });

                    // Return: same checks and dismissal paths as Deliver, but sends status "2"
                    // with "Return With Driver" as the default comment.
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
                            if (CheckNetwork.isInternetAvailable(getActivity())) {
                                if (checkPermissions()) {
                                    GPSTracker gps = new GPSTracker(getActivity());
                                    gps.getLocation();

                                    if(gps.canGetLocation()) {
                                        double latitudes = gps.getLatitude();
                                        double longitudes = gps.getLongitude();
                                        String usercomment=et_comment.getText().toString().trim();
                                        String final_comment="";
                                        if(usercomment.length()<1){
                                            final_comment="Return With Driver";
                                        }else{
                                            final_comment=usercomment;
                                        }
                                        // As with Deliver, 0,0 is sent as empty coordinates
                                        // instead of the number string.
                                        if(latitudes==0 && longitudes==0){
                                            collectorder(inventory_unique_id,"2",final_comment,"","");
                                            dialogs.dismiss();
                                        }else{
                                            collectorder(inventory_unique_id,"2",final_comment,String.valueOf(latitudes), String.valueOf(longitudes));
                                            dialogs.dismiss();
                                        }
                                    }else{
                                        dialogs.dismiss();
                                        gps.showSettingsAlert();
                                    }

                                } else {
                                    dialogs.dismiss();
                                    requestPermission();
                                }

                            } else {
                                dialogs.dismiss();
                                Snackbar snackbar = Snackbar
                                        .make(list_lay, "No Internet Connection", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                snackbar.show();
                            }
                        }
                    });
                    dialogs.show();
                }
            });

            // Opens the detail screen for this order; the "type" extra is "3" from this list.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getActivity(), Sender_Order_Details.class);
                    intent.putExtra("orderid",inventory_unique_id);
                    intent.putExtra("type","3");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in1,R.anim.slide_out1);
                }
            });

            // Opens the dialer with the number from the cached order, via the fragment's call
            // method.
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(contact_number);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Row count follows the list given to the constructor: the full cache, or a search
            // result.
            return alNameA.size();
        }

        /**
         * Looks up the row's views once and applies the shared font; custom_font must already be
         * loaded in onCreateView.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1, tv21, tv22,tv3;
            public LinearLayout lay, lay1,call, view;

            public ViewHolder(View itemView) {
                super(itemView);
                lay = (LinearLayout) itemView.findViewById(R.id.lay);
                lay1 = (LinearLayout) itemView.findViewById(R.id.lay1);
                call = (LinearLayout) itemView.findViewById(R.id.call);
                view = (LinearLayout) itemView.findViewById(R.id.view);
                tv1 = (TextView) itemView.findViewById(R.id.tv1);
                tv21 = (TextView) itemView.findViewById(R.id.tv21);
                tv22 = (TextView) itemView.findViewById(R.id.tv22);
                tv3 = (TextView) itemView.findViewById(R.id.tv3);
                tv1.setTypeface(custom_font);
                tv21.setTypeface(custom_font);
                tv22.setTypeface(custom_font);
                tv3.setTypeface(custom_font);
                // lay1 is forced visible on every row of this list.
                lay1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Filters the cached orders by key and shows only matches. The match is case-insensitive and
     * by substring on inventory_unique_id or customer_name. An empty key matches every order,
     * because every string contains the empty string.
     */
    private void checkSearch(String key) {
        HashMap<String, String> user = session.getPendingSession();
        String jsonresult1 = user.get("pending1");
        Gson gson1 = new Gson();
        ArrayList<String> at = gson1.fromJson(jsonresult1, ArrayList.class);
        if (at != null) {
            ArrayList<HashMap<String, String>> secondary = new ArrayList<>();
            if (at.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            } else {
                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);
                try {
                    JSONArray alt = new JSONArray(at);
                    // Lowercasing both sides makes key "ee" match customer "LEE" and key "07"
                    // match id "A1007".
                    for (int b = 0; b < at.size(); b++) {

                        JSONObject jo = alt.getJSONObject(b);

                        String inv_b_id = jo.getString("inventory_unique_id").toLowerCase();
                        String customer_b_name = jo.getString("customer_name").toLowerCase();

                        // Both fields are read before any other key, so an order missing either
                        // one throws and ends the search in the catch.
                        if (inv_b_id.contains(key.toLowerCase()) || customer_b_name.contains(key.toLowerCase())) {

                            String inv_status = jo.getString("inv_status");
                            String inv_status_detail = jo.getString("inv_status_detail");
                            String inventory_unique_id = jo.getString("inventory_unique_id");
                            String order_from = jo.getString("order_from");
                            String customer_name = jo.getString("customer_name");
                            String contact_number = jo.getString("contact_number");
                            String building_no = jo.getString("building_no");
                            String timing= jo.getString("timing");
                            String sub_total = jo.getString("sub_total");
                            String vat_percentage = jo.getString("vat_percentage");
                            String vat_amount = jo.getString("vat_amount");
                            String invoice_date = jo.getString("invoice_date");
                            String email_id = jo.getString("email_id");
                            String landmark = jo.getString("landmark");
                            String shipping_charge = jo.getString("shipping_charge");
                            String grand_total = jo.getString("grand_total");
                            String payment_type = jo.getString("payment_type");
                            String country = jo.getString("country");
                            String country_area = jo.getString("country_area");
                            String comments = jo.getString("comments");

                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("inv_status", inv_status);
                            hmap.put("inv_status_detail", inv_status_detail);
                            hmap.put("inventory_unique_id", inventory_unique_id);
                            hmap.put("order_from", order_from);
                            hmap.put("customer_name", customer_name);
                            hmap.put("contact_number", contact_number);
                            hmap.put("building_no", building_no);
                            hmap.put("timing", timing);
                            hmap.put("sub_total", sub_total);
                            hmap.put("vat_percentage", vat_percentage);
                            hmap.put("vat_amount", vat_amount);
                            hmap.put("invoice_date", invoice_date);
                            hmap.put("email_id", email_id);
                            hmap.put("landmark", landmark);
                            hmap.put("shipping_charge", shipping_charge);
                            hmap.put("grand_total", grand_total);
                            hmap.put("payment_type", payment_type);
                            hmap.put("country", country);
                            hmap.put("country_area", country_area);
                            hmap.put("comments", comments);
                            secondary.add(hmap);
                        }
                    }
                    // With no match, a snackbar appears and the current adapter stays, so the list
                    // keeps showing the previous result.
                    if (secondary.isEmpty()) {
                        Snackbar snackbar = Snackbar
                                .make(list_lay, "No Item Found", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    } else {
                        adapter = new RLVAdapters(getActivity(), secondary);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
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
     * Fetches the pending orders for the user's type and country, stores them in the pending
     * session and then renders them. doInBackground runs off the main thread; onPostExecute
     * parses, caches, calls showOrders and dismisses the dialog.
     */
    class GetOrders extends AsyncTask<String, String, String> {
        RequestHandler rh = new RequestHandler();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared dialog created in onCreateView must exist before execute is called.
            dialog.show();
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // If the fragment is detached, the method returns before any session write or
            // rendering.
            if (getActivity() == null) {
                return;
            }
            if (s != null) {
                // "Success" is checked before "Empty", so a response containing both words is
                // parsed as a success.
                if (s.contains("Success")) {
                    try {
                        JSONObject jObject = new JSONObject(s);
                        JSONArray jsonArray = jObject.getJSONArray("result");
                        for (int a = 0; a < jsonArray.length(); a++) {
                            JSONObject jo = jsonArray.getJSONObject(a);

                            String inv_status = jo.getString("inv_status");
                            String inv_status_detail = jo.getString("inv_status_detail");
                            String inventory_unique_id = jo.getString("inventory_unique_id");
                            String order_from = jo.getString("order_from");
                            String customer_name = jo.getString("customer_name");
                            // Text fields from the server arrive URL-encoded and are decoded
                            // before caching, so "Main%20St" or "Main+St" is stored as "Main St".
                            // Only customer_name, building_no, email_id, landmark and comments are
                            // decoded.
                            customer_name = URLDecoder.decode(customer_name, "utf-8");
                            String contact_number = jo.getString("contact_number");
                            String building_no = jo.getString("building_no");
                            building_no = URLDecoder.decode(building_no, "utf-8");
                            String timing= jo.getString("timing");
                            String sub_total = jo.getString("sub_total");
                            String vat_percentage = jo.getString("vat_percentage");
                            String vat_amount = jo.getString("vat_amount");
                            String invoice_date = jo.getString("invoice_date");
                            String email_id = jo.getString("email_id");
                            email_id = URLDecoder.decode(email_id, "utf-8");
                            String landmark = jo.getString("landmark");
                            landmark = URLDecoder.decode(landmark, "utf-8");
                            String shipping_charge = jo.getString("shipping_charge");
                            String grand_total = jo.getString("grand_total");
                            String payment_type = jo.getString("payment_type");
                            String country = jo.getString("country");
                            String country_area = jo.getString("country_area");
                            String comments = jo.getString("comments");
                            comments = URLDecoder.decode(comments, "utf-8");

                            // Every order must carry a Products array; products are flattened into
                            // listB instead of being nested in the order map.
                            JSONArray jsonArray1 = jo.getJSONArray("Products");
                            for (int b = 0; b < jsonArray1.length(); b++) {
                                JSONObject js = jsonArray1.getJSONObject(b);
                                String product_name = js.getString("product_name");
                                String product_price = js.getString("product_price");
                                String product_quantity = js.getString("product_quantity");
                                String product_total_price = js.getString("product_total_price");

                                HashMap<String, String> add = new HashMap<>();
                                add.put("product_name", product_name);
                                add.put("product_price", product_price);
                                add.put("product_quantity", product_quantity);
                                add.put("product_total_price", product_total_price);
                                // The order id is stored on each product so product rows can be
                                // matched to their order later.
                                add.put("inventory_unique_id", inventory_unique_id);
                                listB.add(add);
                            }
                            HashMap<String, String> hmap = new HashMap<>();
                            hmap.put("inv_status", inv_status);
                            hmap.put("inv_status_detail", inv_status_detail);
                            hmap.put("inventory_unique_id", inventory_unique_id);
                            hmap.put("order_from", order_from);
                            hmap.put("customer_name", customer_name);
                            hmap.put("contact_number", contact_number);
                            hmap.put("building_no", building_no);
                            hmap.put("timing", timing);
                            hmap.put("sub_total", sub_total);
                            hmap.put("vat_percentage", vat_percentage);
                            hmap.put("vat_amount", vat_amount);
                            hmap.put("invoice_date", invoice_date);
                            hmap.put("email_id", email_id);
                            hmap.put("landmark", landmark);
                            hmap.put("shipping_charge", shipping_charge);
                            hmap.put("grand_total", grand_total);
                            hmap.put("payment_type", payment_type);
                            hmap.put("country", country);
                            hmap.put("country_area", country_area);
                            hmap.put("comments", comments);
                            listA.add(hmap);

                        }
                        // pending1 holds the order list and pending2 the products, both as Gson
                        // JSON arrays; showOrders and checkSearch read only pending1.
                        session.createPendingSession("","");
                        Gson gson = new Gson();
                        List list = new ArrayList();
                        list.addAll(listA);
                        String pending1 = gson.toJson(list);
                        List list1 = new ArrayList();
                        list1.addAll(listB);
                        String pending2 = gson.toJson(list1);
                        session.createPendingSession(pending1,pending2);
                        // The accumulators are reset after saving so the next fetch in this
                        // fragment starts from empty lists and does not duplicate orders.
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
                    // An "Empty" response clears the cache, and the showOrders call below then
                    // shows the empty view.
                    session.createPendingSession("","");
                }
            } else {
                // On a null response the cache is left unchanged, so showOrders below still shows
                // the last saved orders.
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "Server Error", Snackbar.LENGTH_LONG);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            }
            // Runs on every path, so the screen always reflects the cache as it stands after this
            // response.
            showOrders();
            dialog.dismiss();

        }
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<>();
            data.put("employee_type_id", employee_type_id);
            data.put("employee_country_id", employee_country_id);

            // sendPostRequest runs on the background thread; its result, which may be null,
            // becomes the s passed to onPostExecute.
            String result = rh.sendPostRequest(URL.SENDER_PENDING, data);

            return result;
        }

    }

}
