/*
 * Lists the sender's cancelled orders. It refreshes them from the server when a connection exists
 * and otherwise falls back to the copy kept in the session. GetOrders posts the employee's type
 * and country ids, flattens each returned order and its products into listA and listB, and writes
 * both as JSON through createCancelledSession. It then calls showOrders, which always rebuilds the
 * list from the session's "cancelled1" value rather than from the network reply. checkSearch
 * filters that same stored list, and tapping a row opens Sender_Order_Details for that order.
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

/**
 * Uses views from both its own layout and the host activity, looked up with
 * getActivity().findViewById, so the activity must provide lay_frame, lay_frame1, ab_tv1, lay_back
 * and the frame_db container.
 */
public class Sender_Cancelled extends Fragment {


    /**
     * Search box. Its keyboard search action and the lay2 button both pass its trimmed text to
     * checkSearch.
     */
    EditText et_search;
    LinearLayout lay_back;

    /**
     * list_lay1 holds the list and list_lay2 the empty-state view. showOrders and checkSearch show
     * exactly one of the two. list_lay anchors the "No Item Found" Snackbar.
     */
    LinearLayout list_lay,list_lay1,list_lay2;
    TextView tv;
    //RecyclerView
    RecyclerView recyclerView;
    /**
     * Replaced by a new RLVAdapters each time showOrders or checkSearch has rows to show; the old
     * adapter's list is never updated in place.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager lmanager;

    /**
     * Loaded once in onCreateView and applied to the title, the search box and each row's text
     * views in ViewHolder, so it must be set before the adapter creates holders.
     */
    Typeface custom_font;

    /**
     * Order rows built by GetOrders.onPostExecute, one map of twenty string fields per order. It
     * is emptied and replaced after each successful save to the session.
     */
    ArrayList<HashMap<String, String>> listA = new ArrayList<>();
    /**
     * Product rows for all orders in one flat list. Each map carries its order's
     * inventory_unique_id so products can be matched back to their order.
     */
    ArrayList<HashMap<String, String>> listB = new ArrayList<>();

    /**
     * Progress dialog built in onCreateView. GetOrders.onPreExecute shows it and the end of
     * onPostExecute dismisses it.
     */
    Dialog dialog;

    TextView ab_tv1;

    /**
     * Source of the login details and of the cached cancelled orders; showOrders and checkSearch
     * read only from here, never from the network reply.
     */
    SessionManager session;

    /**
     * Host-activity containers toggled so that lay_frame1 is shown in place of lay_frame while
     * this screen is up.
     */
    FrameLayout lay_frame;
    LinearLayout lay_frame1;

    /**
     * lay2 acts as the search button next to et_search.
     */
    LinearLayout lay1,lay2;

    // Employee Details
    String user_id,employee_id,employee_unique_id,employee_country_id,employee_type_id,employee_type,employee_name;


    public Sender_Cancelled() {
        // Required empty public constructor
    }


    /**
     * Builds the screen in a fixed order: session and font, host bar, user details, list views and
     * dialog, then the order load, then search wiring. The list and dialog must exist before the
     * load starts, because the offline branch renders at once and GetOrders shows the dialog in
     * onPreExecute. The user details must come first because the request reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_sender__cancelled, container, false);

        session=new SessionManager(getActivity());
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // Tab Bar Management
        lay_frame= (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        // Hides the activity's lay_frame and shows lay_frame1 in its place for this screen.
        lay_frame.setVisibility(View.GONE);
        lay_frame1= (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);

        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        // The host activity's title text gets the custom font and the cancelled-orders string.
        ab_tv1.setText(getString(R.string.cancelledorders));

        //On Back Action
        lay_back= (LinearLayout) getActivity().findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Going back calls createExitSession(false) and then swaps this fragment for
                    // Sender_HomePage. Any exception is caught and ignored, so the tap does
                    // nothing rather than crash.
                    session.createExitSession(false);
                    loadfragment1(new Sender_HomePage());
                } catch(Exception e){

                }

            }
        });

        //Session Values
        getuserdetails();

        // Show Orders
        list_lay = (LinearLayout) view.findViewById(R.id.list_lay);
        list_lay1= (LinearLayout)view.findViewById(R.id.list_lay1);
        list_lay2 = (LinearLayout) view.findViewById(R.id.list_lay2);
        tv=(TextView)view.findViewById(R.id.tv);tv.setTypeface(custom_font);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Tells the RecyclerView its own size does not depend on the adapter's contents, so item
        // changes need no relayout of the view itself.
        recyclerView.setHasFixedSize(true);
        // Vertical and not reversed, so the first order in the stored list appears at the top.
        lmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lmanager);

        //Dialog
        dialog= new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background leaves only the progressbar layout visible. FEATURE_NO_TITLE
        // has to be requested before setContentView.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progressbar);

        if(CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            // Online path. GetOrders saves the reply and calls showOrders itself once it finishes,
            // so nothing is rendered here.
            new GetOrders().execute();
        }
        else{
            // Offline path. It renders whatever the last successful fetch left in the session,
            // then reports the missing connection. With no cached list the empty-state view
            // appears.
            showOrders();
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);

            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundResource(R.color.colorPrimaryDark);

            snackbar.show();
        }


        //Search Orders
        lay1 = (LinearLayout) view.findViewById(R.id.lay1);
        lay2 = (LinearLayout) view.findViewById(R.id.lay2);

        et_search = (EditText) view.findViewById(R.id.et_search);
        et_search.setTypeface(custom_font);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the keyboard's search action is consumed. Returning false for other actions
                // leaves them to the EditText's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    //Hide KeyBoard
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before filtering so it does not cover the results or
                    // a Snackbar.
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                    // Get Search
                    String search = et_search.getText().toString().trim();

                    // An empty query matches every order, because String.contains("") is always
                    // true, so searching blank restores the full cached list.
                    checkSearch(search);

                    handled = true;
                }
                return handled;
            }
        });

     lay2.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             // Same path as the keyboard search action. Exceptions are caught and ignored so the
             // tap never crashes the screen.
             try {
                 //Hide KeyBoard
                 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                 imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                 // Get Search
                 String search = et_search.getText().toString().trim();

                 checkSearch(search);

             } catch(Exception e){

             }
         }
     });

        return view;
    }

    //----------------------- Session Methods -------------------------------------
    //Get User Details
    private void getuserdetails() {
        // Login Details
        Gson gson_login = new Gson();
        // Reads the first object of the JSON list stored under "login" and copies seven string
        // fields into the employee fields. Gson is given the raw ArrayList class, so each element
        // comes back as a map, which new JSONArray wraps as a JSONObject. A missing key throws
        // JSONException, which is printed; the field for that key and those read after it stay
        // unassigned.
        String json_login = session.getLoginSession().get("login");
        ArrayList<HashMap<String, String>> alaltA_login = gson_login.fromJson(json_login, ArrayList.class);
        JSONArray jsonArray_login = new JSONArray(alaltA_login);
        JSONObject jsonObject_login = null;
        try {
            jsonObject_login = jsonArray_login.getJSONObject(0);
            user_id=jsonObject_login.getString("user_id");
            employee_id=jsonObject_login.getString("employee_id");
            employee_unique_id=jsonObject_login.getString("employee_unique_id");
            employee_country_id=jsonObject_login.getString("employee_country_id");
            employee_type_id=jsonObject_login.getString("employee_type_id");
            employee_type=jsonObject_login.getString("employee_type");
            employee_name=jsonObject_login.getString("employee_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // ------------------------- Load Method ---------------------------------------
    // Load Methods
    private void loadfragment1(Fragment fragment) {
        // Replaces the content of the activity's frame_db container with the given fragment, using
        // the slide_in2/slide_out2 animations. No addToBackStack call is made, so this replacement
        // is not recorded on the back stack.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        ft.replace(R.id.frame_db, fragment);
        ft.commit();
    }

    // -------------------------------Show Order Method ----------------------------
    private void showOrders() {

        // Renders the cached cancelled orders stored under "cancelled1". A null parse and an empty
        // list both show list_lay2. A null parse covers nothing stored, or the empty string
        // written after an "Empty" reply, which Gson reads as null. Otherwise each element is
        // copied field by field into a new map, and the result goes to a fresh adapter.
        Gson gsonaltA=new Gson();
        String jsonaltA= session.getCancelledSession().get("cancelled1");
        ArrayList<HashMap<String, String>> alaltA= gsonaltA.fromJson(jsonaltA, ArrayList.class);
        if(alaltA!=null) {

            ArrayList<HashMap<String, String>> alInvList=new ArrayList<HashMap<String, String>>();

            if (alaltA.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            }  else {

                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);

                try {

                    // Turns Gson's maps back into JSONObjects so getString can read them.
                    // getString throws if any of the twenty keys is missing. The adapter is set
                    // only after the loop, so an exception leaves list_lay1 visible with the
                    // previous adapter's rows, if any.
                    JSONArray jsonArrayA = new JSONArray(alaltA);
                    JSONObject jsonObjectA = null;
                    for (int i = 0; i < alaltA.size(); i++) {
                        jsonObjectA = jsonArrayA.getJSONObject(i);

                        String inv_status, inv_status_detail, inventory_unique_id, order_from, customer_name, contact_number, building_no, timing, sub_total, vat_percentage,
                                vat_amount, invoice_date, email_id, landmark, shipping_charge, grand_total, payment_type, country, country_area, comments;

                        inv_status=jsonObjectA.getString("inv_status");
                        inv_status_detail=jsonObjectA.getString("inv_status_detail");
                        inventory_unique_id=jsonObjectA.getString("inventory_unique_id");
                        order_from=jsonObjectA.getString("order_from");
                        customer_name=jsonObjectA.getString("customer_name");
                        contact_number=jsonObjectA.getString("contact_number");
                        building_no=jsonObjectA.getString("building_no");
                        timing=jsonObjectA.getString("timing");
                        sub_total=jsonObjectA.getString("sub_total");
                        vat_percentage=jsonObjectA.getString("vat_percentage");
                        vat_amount=jsonObjectA.getString("vat_amount");
                        invoice_date=jsonObjectA.getString("invoice_date");
                        email_id=jsonObjectA.getString("email_id");
                        landmark=jsonObjectA.getString("landmark");
                        shipping_charge=jsonObjectA.getString("shipping_charge");
                        grand_total=jsonObjectA.getString("grand_total");
                        payment_type=jsonObjectA.getString("payment_type");
                        country=jsonObjectA.getString("country");
                        country_area=jsonObjectA.getString("country_area");
                        comments=jsonObjectA.getString("comments");

                        // Only these twenty keys are copied; any other keys in the stored object
                        // are not carried into the row.
                        HashMap<String, String> map = new HashMap<String, String>();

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

                        alInvList.add(map);

                    }

                    // A new adapter is built over the newly filled list, so lists held by earlier
                    // adapters are never changed.
                    adapter = new RLVAdapters(getActivity(), alInvList);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{

            list_lay1.setVisibility(View.GONE);
            list_lay2.setVisibility(View.VISIBLE);

        }


    }

    //Check Search
    private void checkSearch(String search) {

        // Filters the same cached list as showOrders. It keeps orders whose inventory_unique_id or
        // customer_name contains the query, ignoring case. For example, the query "ab" keeps an
        // order with id "INV-AB12", because "inv-ab12" contains "ab". Null and empty caches are
        // handled as in showOrders.
        Gson gsonaltA2=new Gson();
        String jsonaltA2= session.getCancelledSession().get("cancelled1");
        ArrayList<HashMap<String, String>> alaltA2= gsonaltA2.fromJson(jsonaltA2, ArrayList.class);
        if(alaltA2!=null) {

            ArrayList<HashMap<String, String>> alInvList=new ArrayList<HashMap<String, String>>();

            if (alaltA2.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            }  else {

                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);

                try {

                    JSONArray jsonArrayA2 = new JSONArray(alaltA2);
                    JSONObject jsonObjectA2 = null;
                    for (int i = 0; i < alaltA2.size(); i++) {
                        jsonObjectA2 = jsonArrayA2.getJSONObject(i);

                        String inv_status, inv_status_detail, inventory_unique_id, order_from, customer_name, contact_number, building_no, timing, sub_total, vat_percentage,
                                vat_amount, invoice_date, email_id, landmark, shipping_charge, grand_total, payment_type, country, country_area, comments;


                        // The lowercased copies are used only for the test. On a match, both
                        // fields are read again so the shown row keeps its original case.
                        inventory_unique_id=jsonObjectA2.getString("inventory_unique_id").toLowerCase();
                        customer_name=jsonObjectA2.getString("customer_name").toLowerCase();

                        // Check
                        if(inventory_unique_id.contains(search.toLowerCase())||customer_name.contains(search.toLowerCase())){

                            inv_status=jsonObjectA2.getString("inv_status");
                            inv_status_detail=jsonObjectA2.getString("inv_status_detail");
                            inventory_unique_id=jsonObjectA2.getString("inventory_unique_id");
                            order_from=jsonObjectA2.getString("order_from");
                            customer_name=jsonObjectA2.getString("customer_name");
                            contact_number=jsonObjectA2.getString("contact_number");
                            building_no=jsonObjectA2.getString("building_no");
                            timing=jsonObjectA2.getString("timing");
                            sub_total=jsonObjectA2.getString("sub_total");
                            vat_percentage=jsonObjectA2.getString("vat_percentage");
                            vat_amount=jsonObjectA2.getString("vat_amount");
                            invoice_date=jsonObjectA2.getString("invoice_date");
                            email_id=jsonObjectA2.getString("email_id");
                            landmark=jsonObjectA2.getString("landmark");
                            shipping_charge=jsonObjectA2.getString("shipping_charge");
                            grand_total=jsonObjectA2.getString("grand_total");
                            payment_type=jsonObjectA2.getString("payment_type");
                            country=jsonObjectA2.getString("country");
                            country_area=jsonObjectA2.getString("country_area");
                            comments=jsonObjectA2.getString("comments");

                            HashMap<String, String> map = new HashMap<String, String>();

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

                            alInvList.add(map);
                        }

                    }

                    // With no matches only a Snackbar appears. The adapter is not replaced, so the
                    // list already on screen, full or from an earlier search, stays visible.
                    if(alInvList.isEmpty()){

                        Snackbar snackbar = Snackbar.make(list_lay, "No Item Found", Snackbar.LENGTH_LONG);

                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundResource(R.color.colorPrimaryDark);

                        snackbar.show();

                    } else {

                        adapter = new RLVAdapters(getActivity(), alInvList);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{

            list_lay1.setVisibility(View.GONE);
            list_lay2.setVisibility(View.VISIBLE);

        }

    }

    // ---------------------------------------------------------------------------
    // Orders List
    private class RLVAdapters extends RecyclerView.Adapter<RLVAdapters.ViewHolder> {
        /**
         * Keeps the list given by showOrders or checkSearch and reads it for binding and counting,
         * so that list must not change without notifying the adapter.
         */
        Context context;
        ArrayList<HashMap<String, String>> alNameA;
        public RLVAdapters(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;

        }

        @Override
        public RLVAdapters.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Every row inflates list_sender_orders; viewType is not consulted because all rows
            // share one layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sender_orders, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RLVAdapters.ViewHolder holder, final int position) {
            // The first line joins the id and the customer name with an underscore, so "INV12" and
            // "Guest" become "INV12_Guest". The grand total goes to tv22 and the comments to tv3.
            // The id is final so the click listener below can capture it.
            final String inventory_unique_id = alNameA.get(position).get("inventory_unique_id").toString();
            String customer_name = alNameA.get(position).get("customer_name").toString();
            String grand_total = alNameA.get(position).get("grand_total").toString();
            String comments = alNameA.get(position).get("comments").toString();
            String str_new=inventory_unique_id+"_"+customer_name;
            holder.tv1.setText(str_new);
            holder.tv22.setText(grand_total);
            holder.tv3.setText(comments);

            //On_Item_Click
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Load On Click
                    Intent intent=new Intent(getActivity(), Sender_Order_Details.class);
                    // Passes the order id and the fixed type "4" to the details activity, then
                    // applies the slide_in1/slide_out1 transition.
                    intent.putExtra("orderid",inventory_unique_id);
                    intent.putExtra("type","4");
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in1, R.anim.slide_out1);
                }
            });
        }

        @Override
        public int getItemCount() {

            // The row count equals the size of the list handed in at construction.
            return alNameA.size();

        }
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tv1,tv21,tv22,tv3;
            public LinearLayout lay,lay1;


            public ViewHolder(View itemView) {

                super(itemView);

                // Looks up the row views once per holder and applies the enclosing fragment's
                // custom_font, so every row shares the fragment's typeface.
                lay = (LinearLayout)itemView.findViewById(R.id.lay);

                lay1 = (LinearLayout)itemView.findViewById(R.id.lay1);
                tv1=(TextView)itemView.findViewById(R.id.tv1);
                tv21=(TextView)itemView.findViewById(R.id.tv21);
                tv22=(TextView)itemView.findViewById(R.id.tv22);
                tv3=(TextView)itemView.findViewById(R.id.tv3);

                tv1.setTypeface(custom_font);tv21.setTypeface(custom_font);tv22.setTypeface(custom_font);tv3.setTypeface(custom_font);

            }
        }
    }
    //-------------------------- Asynctask Get Orders List ----------
    class GetOrders extends AsyncTask<String, String, String> {

        /**
         * Runs the POST in doInBackground off the main thread through RequestHandler. As with any
         * AsyncTask, each instance can be executed only once.
         */
        RequestHandler rh = new RequestHandler();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog built in onCreateView appears before the request starts and stays until
            // onPostExecute finishes.
            dialog.show();

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If the fragment detached while the request ran, getActivity() is null. The method
            // then returns before touching views or the session.
            if (getActivity() == null) {
                return;
            }

            if(result!=null) {

                // The reply is classified by substring. "Success" is checked first, so a body
                // containing both words is parsed as data. "Empty" clears the stored lists. Any
                // other text leaves the session unchanged, and only the cached list is shown.
                if (result.contains("Success")) {
                    try {

                        // Get Values
                        JSONObject jsonRootObject = new JSONObject(result);
                        //Get the instance of JSONArray that contains JSONObjects
                        JSONArray jsonArray = jsonRootObject.getJSONArray("result");

                        //Iterate the orders
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The orders come from the root object's "result" array. A missing key
                            // in any order throws JSONException, which stops parsing before the
                            // session is written.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String inv_status,inv_status_detail,inventory_unique_id,order_from,customer_name,contact_number,building_no,timing,sub_total,vat_percentage,
                                    vat_amount,invoice_date, email_id,landmark,shipping_charge,grand_total,payment_type,country,country_area,comments;

                            inv_status=jsonObject.getString("inv_status");
                            inv_status_detail=jsonObject.getString("inv_status_detail");
                            inventory_unique_id=jsonObject.getString("inventory_unique_id");
                            order_from=jsonObject.getString("order_from");
                            // Five free-text fields are URL-decoded as UTF-8, so "+" and "%20"
                            // both become a space; for example "Main+St%2C" becomes "Main St,".
                            // The other fields are kept exactly as received.
                            customer_name = URLDecoder.decode(jsonObject.getString("customer_name"),"utf-8");
                            contact_number=jsonObject.getString("contact_number");
                            building_no = URLDecoder.decode(jsonObject.getString("building_no"),"utf-8");
                            timing=jsonObject.getString("timing");
                            sub_total=jsonObject.getString("sub_total");
                            vat_percentage=jsonObject.getString("vat_percentage");
                            vat_amount=jsonObject.getString("vat_amount");
                            invoice_date=jsonObject.getString("invoice_date");
                            email_id = URLDecoder.decode(jsonObject.getString("email_id"),"utf-8");
                            landmark = URLDecoder.decode(jsonObject.getString("landmark"),"utf-8");
                            shipping_charge=jsonObject.getString("shipping_charge");
                            grand_total=jsonObject.getString("grand_total");
                            payment_type=jsonObject.getString("payment_type");
                            country=jsonObject.getString("country");
                            country_area=jsonObject.getString("country_area");
                            comments = URLDecoder.decode(jsonObject.getString("comments"),"utf-8");

                            //Get Product Details
                            JSONArray jsonArrayProduct = jsonObject.getJSONArray("Products");

                            // Each order's "Products" array is flattened into listB with the order
                            // id added. An order with three products adds three maps that share
                            // that id.
                            for (int j = 0; j < jsonArrayProduct.length(); j++) {
                                JSONObject jsonObjectProduct = jsonArrayProduct.getJSONObject(j);

                                String product_name, product_price,product_quantity,product_total_price;
                                product_name= jsonObjectProduct.getString("product_name");
                                product_price= jsonObjectProduct.getString("product_price");
                                product_quantity= jsonObjectProduct.getString("product_quantity");
                                product_total_price= jsonObjectProduct.getString("product_total_price");

                                HashMap<String, String> map1 = new HashMap<String, String>();

                                map1.put("product_name", product_name );
                                map1.put("product_price", product_price );
                                map1.put("product_quantity", product_quantity);
                                map1.put("product_total_price", product_total_price );
                                map1.put("inventory_unique_id", inventory_unique_id);

                                listB.add(map1);
                            }

                            HashMap<String, String> map2 = new HashMap<String, String>();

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

                            // One map per order is appended to listA in the server's order, which
                            // is the order shown in the list.
                            listA.add(map2);

                        }

                        //-----------------   Session Creation -------------------------
                        // Clear the Session for not Duplicate
                        session.createCancelledSession("","");

                        // Storing order List as JSON
                        Gson gsonaltA = new Gson();
                        // Copies both lists into new ArrayLists and serializes them with one Gson
                        // instance. The order JSON is the first argument to createCancelledSession
                        // and the product JSON the second. showOrders later reads the order list
                        // back under "cancelled1".
                        List<HashMap<String, String>> alInvListA= new ArrayList<HashMap<String, String>>();
                        alInvListA.addAll(listA);
                        String jsonaltA = gsonaltA.toJson(alInvListA);

                        // Storing product List as JSON
                        List<HashMap<String, String>> alInvListB= new ArrayList<HashMap<String, String>>();
                        alInvListB.addAll(listB);
                        String jsonaltB = gsonaltA.toJson(alInvListB);

                        // Storing both lists in the session
                        session.createCancelledSession(jsonaltA,jsonaltB);

                        // Both lists are emptied and replaced so a later fetch does not append to
                        // these rows. This happens only after a save that succeeded.
                        listA.clear();listA=new ArrayList<>();listB.clear();listB=new ArrayList<>();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }else if(result.contains("Empty")) {
                    // Clear the session data
                    session.createCancelledSession("","");
                }
            } else {

                // Runs when sendPostRequest returned null. The error is reported, but showOrders
                // below still renders the cached list.
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Server Error", Snackbar.LENGTH_LONG);

                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundResource(R.color.colorPrimaryDark);

                snackbar.show();

            }

            // Reached on every path except the detached-fragment return, so the screen reflects
            // the session after each fetch. The dialog is dismissed last.
            showOrders();

            dialog.dismiss();
        }

        @Override
        protected String doInBackground(String... params) {

            // The request body carries only employee_type_id and employee_country_id, which
            // getuserdetails must have set. The reply string is passed unchanged to onPostExecute,
            // null included.
            HashMap<String,String> data = new HashMap<String,String>();

            // Add Values
            data.put("employee_type_id",employee_type_id);
            data.put("employee_country_id",employee_country_id);

            String result = rh.sendPostRequest(URL.SENDER_CANCELLED, data);

            return result;
        }
    }


}
