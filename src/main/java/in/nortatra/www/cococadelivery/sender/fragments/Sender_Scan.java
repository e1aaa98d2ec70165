/*
 * Lets a sender-side user scan an invoice barcode, fetch that order's details from the server, and
 * post a status change for it along with the device's location and a comment. The continuous
 * scanner callback passes each new barcode text to getdetails. Its background task fills the
 * detail labels, then uses the returned status and sender id to show either the collect panel or
 * the deliver panel. The collect and deliver buttons post a fixed status at once, while return and
 * hold only store a status in invnt_status and open the comment panel for the submit button to
 * send later. Every post goes through collectorder, which reloads the details afterwards so the
 * panels follow the new status, and both requests rely on the user ids that getuserdetails reads
 * once in onCreateView.
 */
package in.nortatra.www.cococadelivery.sender.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.helpers.URL;
import in.nortatra.www.cococadelivery.services.GPSTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender_Scan extends Fragment {

    /**
     * Loaded once in onCreateView from the app's font asset and applied to every label, button and
     * dialog text this screen creates.
     */
    Typeface custom_font;

    /**
     * Supplies the saved login JSON read by getuserdetails and stores the exit-session value
     * written by the back button.
     */
    SessionManager session;

    /**
     * Main container of the host activity, hidden while this screen shows; it is looked up on the
     * activity, not on this fragment's view.
     */
    FrameLayout lay_frame;

    /**
     * Toolbar row of the host activity, made visible here; together with ab_tv1 and lay_back it
     * must exist in the activity's layout.
     */
    LinearLayout lay_frame1;
    TextView ab_tv1;
    LinearLayout lay_back;

    /**
     * Filled by getuserdetails from the stored login. employee_type_id and employee_country_id go
     * into every request, and employee_type_id is compared with the order's sender_id to decide
     * which action panel shows. A field stays null if the stored JSON lacks its key or any key
     * read before it.
     */
    String user_id,employee_id,employee_unique_id,employee_country_id,employee_type_id,employee_type,employee_name;//user details

    /**
     * Status code to post for the current order. Collect and deliver set it just before posting,
     * while return and hold set it and wait for submit, so submit sends whichever of those buttons
     * was pressed last; it is null if submit runs before any of them.
     */
    String invnt_status;

    /**
     * Text only comes from picking a preset line in the comment dialog, because focus and key
     * input are turned off in onCreateView.
     */
    EditText et_comment;

    /**
     * Panels toggled between loading, showing details and offering actions; lay_scan is also the
     * anchor view for the snackbars.
     */
    LinearLayout lay_scan,lay_collect,lay_deliver,lay_comment,lay_pb,lay_details;

    /**
     * Return and hold only record a choice and swap backgrounds, while collect, deliver and submit
     * start a request.
     */
    Button btn_collect,btn_deliver,btn_return,btn_hold,btn_submit;

    /**
     * tv_orderid holds the scanned invoice id that later posts read back; tv2 and the even labels
     * from tv6 to tv22 receive order fields in getdetails.
     */
    TextView tv_orderid,tv1,tv2,tv5,tv6,tv7,tv8,tv9,tv10,tv11,tv12,tv13,tv14,tv15,tv16,tv17,tv18,tv19,tv20,tv21,tv22;

    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    /**
     * Last accepted barcode text, used to ignore repeated reads of the same label while the camera
     * stays on it.
     */
    private String barcodeText;

    /**
     * Ties requestPermission and the retry dialog to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 333;

    /**
     * Receives each decode from the continuous scan started in onCreateView.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        //defining barcode scanner
        @Override
        public void barcodeResult(BarcodeResult result) {
            // Clears the scanner's status prompt once something has been read.
            barcodeView.setStatusText("");
            // Null text, or the same text as the previous accepted scan, stops here. For example,
            // scanning A then A again triggers one lookup, while A, B, A triggers three.
            if (result.getText() == null || result.getText().equals(barcodeText)) {
                return;
            }
            barcodeText = result.getText();
            beepManager.playBeepSoundAndVibrate();

            // Hands the text to getdetails, which shows it as the order id and fetches that order.
            getdetails(barcodeText);

        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public Sender_Scan() {
        // Required empty public constructor
    }

    /**
     * Builds the screen: adjusts the host toolbar, reads the logged-in user, binds views and
     * fonts, starts the scanner and wires the buttons. Nothing is fetched until a barcode is read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sender__scan, container, false);

        this.session = new SessionManager(getActivity());

        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // This screen hides the activity's main frame and shows its toolbar row with the title set
        // below.
        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText("Scan");

        lay_back = (LinearLayout) getActivity().findViewById(R.id.lay_back);

        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false as the exit-session value in SessionManager before replacing this
                // screen with the sender home page.
                session.createExitSession(false);
                loadfragment1(new Sender_HomePage());
            }
        });

        // Must run before any scan can happen, because getdetails and collectorder pass the ids it
        // fills into their requests.
        getuserdetails();

        lay_scan = (LinearLayout) rootView.findViewById(R.id.lay_scan);
        lay_collect = (LinearLayout) rootView.findViewById(R.id.lay_collect);
        lay_deliver = (LinearLayout) rootView.findViewById(R.id.lay_deliver);
        lay_comment = (LinearLayout) rootView.findViewById(R.id.lay_comment);
        lay_pb = (LinearLayout) rootView.findViewById(R.id.lay_pb);
        lay_details = (LinearLayout) rootView.findViewById(R.id.lay_details);

        et_comment = (EditText) rootView.findViewById(R.id.et_comment);
        et_comment.setTypeface(custom_font);
        // With focus and the key listener removed, no keyboard opens here; the click listener set
        // further down becomes the only way to change the text.
        et_comment.setFocusable(false);
        et_comment.setKeyListener(null);

        btn_collect = (Button) rootView.findViewById(R.id.btn_collect);
        btn_collect.setTypeface(custom_font);
        btn_deliver = (Button) rootView.findViewById(R.id.btn_deliver);
        btn_deliver.setTypeface(custom_font);
        btn_return = (Button) rootView.findViewById(R.id.btn_return);
        btn_return.setTypeface(custom_font);
        btn_hold = (Button) rootView.findViewById(R.id.btn_hold);
        btn_hold.setTypeface(custom_font);
        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        btn_submit.setTypeface(custom_font);

        tv_orderid = (TextView) rootView.findViewById(R.id.tv_orderid);
        tv_orderid.setTypeface(custom_font);
        tv1 = (TextView) rootView.findViewById(R.id.tv1);
        tv1.setTypeface(custom_font);
        tv2 = (TextView) rootView.findViewById(R.id.tv2);
        tv2.setTypeface(custom_font);
        tv5 = (TextView) rootView.findViewById(R.id.tv5);
        tv5.setTypeface(custom_font);
        tv6 = (TextView) rootView.findViewById(R.id.tv6);
        tv6.setTypeface(custom_font);
        tv7 = (TextView) rootView.findViewById(R.id.tv7);
        tv7.setTypeface(custom_font);
        tv8 = (TextView) rootView.findViewById(R.id.tv8);
        tv8.setTypeface(custom_font);
        tv9 = (TextView) rootView.findViewById(R.id.tv9);
        tv9.setTypeface(custom_font);
        tv10 = (TextView) rootView.findViewById(R.id.tv10);
        tv10.setTypeface(custom_font);
        tv11 = (TextView) rootView.findViewById(R.id.tv11);
        tv11.setTypeface(custom_font);
        tv12 = (TextView) rootView.findViewById(R.id.tv12);
        tv12.setTypeface(custom_font);
        tv13 = (TextView) rootView.findViewById(R.id.tv13);
        tv13.setTypeface(custom_font);
        tv14 = (TextView) rootView.findViewById(R.id.tv14);
        tv14.setTypeface(custom_font);
        tv15 = (TextView) rootView.findViewById(R.id.tv15);
        tv15.setTypeface(custom_font);
        tv16 = (TextView) rootView.findViewById(R.id.tv16);
        tv16.setTypeface(custom_font);
        tv17 = (TextView) rootView.findViewById(R.id.tv17);
        tv17.setTypeface(custom_font);
        tv18 = (TextView) rootView.findViewById(R.id.tv18);
        tv18.setTypeface(custom_font);
        tv19 = (TextView) rootView.findViewById(R.id.tv19);
        tv19.setTypeface(custom_font);
        tv20 = (TextView) rootView.findViewById(R.id.tv20);
        tv20.setTypeface(custom_font);
        tv21 = (TextView) rootView.findViewById(R.id.tv21);
        tv21.setTypeface(custom_font);
        tv22 = (TextView) rootView.findViewById(R.id.tv22);
        tv22.setTypeface(custom_font);

        // decodeContinuous keeps decoding after every hit, which is why the callback filters
        // repeats itself; decoding runs only between onResume and onPause.
        barcodeView = (DecoratedBarcodeView) rootView.findViewById(R.id.barcode_scanner);
        barcodeView.decodeContinuous(callback);
        beepManager = new BeepManager(getActivity());

        // Checks network, then location permission, then whether a location can be read, then for
        // a non-zero fix, in that order. Each failed check shows its own message or prompt and
        // posts nothing.
        btn_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckNetwork.isInternetAvailable(getActivity())){

                    if (checkPermissions()){

                        GPSTracker gps = new GPSTracker(getActivity());
                        gps.getLocation();
                        if (gps.canGetLocation()) {

                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();

                            // A fix of exactly 0,0 is treated as not yet available, and the user
                            // is asked to retry.
                            if(latitude == 0.0 && longitude == 0.0){
                                Snackbar snackbar = Snackbar.make(lay_scan, "Please Try Aagin", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                snackbar.show();
                            } else {

                                // The order id is read back from the label set by the last scan,
                                // not from barcodeText.
                                String ord_id = tv_orderid.getText().toString().trim();
                                // Posts status 7 with the fixed comment below, without opening the
                                // comment panel.
                                invnt_status = "7";
                                String comment = "Driver Collected";
                                collectorder(ord_id,invnt_status,comment,String.valueOf(latitude),String.valueOf(longitude));
                            }
                        } else {
                            // No usable location source, so GPSTracker shows its own prompt to
                            // enable location.
                            gps.showSettingsAlert();
                        }
                    }else {
                        // Only asks for the permission; the post is not retried after it is
                        // granted, so the user must press the button again.
                        requestPermission();
                    }
                } else {
                    //No internet connection
                    Snackbar snackbar = Snackbar.make(lay_scan, "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }
            }
        });

        // Uses the same checks as collect. On success it also highlights this button, dims return
        // and hold, hides the comment panel and posts status 1 with a fixed comment.
        btn_deliver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(CheckNetwork.isInternetAvailable(getActivity())){
                    if (checkPermissions()){

                        GPSTracker gps = new GPSTracker(getActivity());
                        gps.getLocation();
                        if (gps.canGetLocation()) {

                            double latitude = gps.getLatitude();
                            double longitude = gps.getLongitude();

                            if(latitude == 0.0 && longitude == 0.0){
                                Snackbar snackbar = Snackbar.make(lay_scan, "Please Try Aagin", Snackbar.LENGTH_LONG);
                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                snackbar.show();
                            } else {

                                btn_deliver.setBackgroundResource(R.drawable.ripple_effect1);
                                btn_return.setBackgroundResource(R.drawable.ripple_effect3);
                                btn_hold.setBackgroundResource(R.drawable.ripple_effect3);
                                lay_comment.setVisibility(View.GONE);
                                String ord_id = tv_orderid.getText().toString().trim();
                                invnt_status = "1";
                                String comment = "Driver Delivered";
                                collectorder(ord_id,invnt_status,comment,String.valueOf(latitude),String.valueOf(longitude));
                            }
                        } else {
                            gps.showSettingsAlert();
                        }
                    }else {
                        requestPermission();
                    }
                } else {
                    //No internet connection
                    Snackbar snackbar = Snackbar.make(lay_scan, "No Internet Connection", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }

            }
        });

        // Only records status 2, highlights this button and opens the comment panel; nothing is
        // sent until submit.
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_return.setBackgroundResource(R.drawable.ripple_effect1);
                btn_deliver.setBackgroundResource(R.drawable.ripple_effect3);
                btn_hold.setBackgroundResource(R.drawable.ripple_effect3);
                lay_comment.setVisibility(View.VISIBLE);

                invnt_status = "2";
            }
        });

        // Same as return, but records status 4.
        btn_hold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_hold.setBackgroundResource(R.drawable.ripple_effect1);
                btn_deliver.setBackgroundResource(R.drawable.ripple_effect3);
                btn_return.setBackgroundResource(R.drawable.ripple_effect3);
                lay_comment.setVisibility(View.VISIBLE);

                invnt_status = "4";
            }
        });

        // Opens a dialog from R.layout.comment with five preset lines; choosing one copies its
        // trimmed text into the comment field and closes the dialog. Back presses and outside
        // touches do not close it, so a line must be picked.
        et_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialogs = new Dialog(getActivity());
                dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogs.setContentView(R.layout.comment);
                dialogs.setCancelable(false);
                dialogs.setCanceledOnTouchOutside(false);

                // These tv1 to tv5 are locals found inside the dialog and hide the fields of the
                // same names within this listener.
                final TextView tv1 = (TextView) dialogs.findViewById(R.id.tv1);
                tv1.setTypeface(custom_font);
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_comment.setText(tv1.getText().toString().trim());
                        dialogs.dismiss();
                    }
                });

                final TextView tv2 = (TextView) dialogs.findViewById(R.id.tv2);
                tv2.setTypeface(custom_font);
                tv2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_comment.setText(tv2.getText().toString().trim());
                        dialogs.dismiss();
                    }
                });

                final TextView tv3 = (TextView) dialogs.findViewById(R.id.tv3);
                tv3.setTypeface(custom_font);
                tv3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_comment.setText(tv3.getText().toString().trim());
                        dialogs.dismiss();
                    }
                });

                final TextView tv4 = (TextView) dialogs.findViewById(R.id.tv4);
                tv4.setTypeface(custom_font);
                tv4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_comment.setText(tv4.getText().toString().trim());
                        dialogs.dismiss();
                    }
                });

                final TextView tv5 = (TextView) dialogs.findViewById(R.id.tv5);
                tv5.setTypeface(custom_font);
                tv5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_comment.setText(tv5.getText().toString().trim());
                        dialogs.dismiss();
                    }
                });

                dialogs.show();
            }
        });

        // Sends the return or hold choice stored in invnt_status together with the picked comment,
        // after the same network, permission and location checks as collect.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard if one is showing before the messages below appear.
                InputMethodManager imm = (InputMethodManager) getActivity().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);

                String comment = et_comment.getText().toString().trim();
                String ord_id = tv_orderid.getText().toString().trim();

                // An empty comment stops here, before any network or location check.
                if(comment.length() < 1){
                    Snackbar snackbar = Snackbar.make(lay_scan, "Please Enter Comment", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                } else {
                    //Lets check internet connection
                    if(CheckNetwork.isInternetAvailable(getActivity())) {

                        if (checkPermissions()){

                            GPSTracker gps = new GPSTracker(getActivity());
                            gps.getLocation();
                            if (gps.canGetLocation()) {

                                double latitude = gps.getLatitude();
                                double longitude = gps.getLongitude();

                                if(latitude == 0.0 && longitude == 0.0){
                                    Snackbar snackbar = Snackbar.make(lay_scan, "Please Try Aagin", Snackbar.LENGTH_LONG);
                                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                    snackbar.show();
                                } else {
                                    //Call method to update the order
                                    collectorder(ord_id,invnt_status,comment,String.valueOf(latitude),String.valueOf(longitude));
                                }
                            } else {
                                gps.showSettingsAlert();
                            }
                        }else {
                            requestPermission();
                        }

                    }else {
                        //No internet connection
                        Snackbar snackbar = Snackbar.make(lay_scan, "No Internet Connection", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Replaces whatever is in R.id.frame_db with the given fragment and a slide animation; no back
     * stack entry is added for this transaction.
     */
    private void loadfragment1(Fragment fragment) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.frame_db, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The login entry is a JSON string holding a list. Gson parses it into a list, which JSONArray
     * wraps so the first element can be read as an object of user fields. A missing key throws
     * JSONException, which is only printed, leaving that field and every later one unset.
     */
    private void getuserdetails(){

        final HashMap<String, String> user = session.getLoginSession();

        String jsonString = user.get("login");

        Gson gson = new Gson();
        ArrayList<String> strName = gson.fromJson(jsonString, ArrayList.class);
        JSONArray jsonArray = new JSONArray(strName);
        JSONObject jsonObject = null;
        try {
            jsonObject = jsonArray.getJSONObject(0);

            user_id = jsonObject.getString("user_id");
            employee_id = jsonObject.getString("employee_id");
            employee_unique_id = jsonObject.getString("employee_unique_id");
            employee_country_id = jsonObject.getString("employee_country_id");
            employee_type_id = jsonObject.getString("employee_type_id");//Employee Type Id
            employee_type = jsonObject.getString("employee_type");//Employee TYpe
            employee_name = jsonObject.getString("employee_name");//Employee Name

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the id, shows it at once in tv_orderid, then runs a task that fetches the order and
     * redraws the panels. It is called from the scan callback and again after each post from
     * collectorder.
     */
    private void getdetails(String inv_id){

        inv_id = inv_id.trim();

        tv_orderid.setText(inv_id);

        final String txt_inv_id = inv_id;

        class GetDetails extends AsyncTask<String, String, String> {
            // Define RequestHandler object
            RequestHandler rh = new RequestHandler();

            /**
             * Resets the button highlights and the comment, then hides every panel behind the
             * progress bar while the lookup runs.
             */
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                btn_deliver.setBackgroundResource(R.drawable.ripple_effect3);
                btn_return.setBackgroundResource(R.drawable.ripple_effect3);
                btn_hold.setBackgroundResource(R.drawable.ripple_effect3);

                et_comment.setText("");
                lay_details.setVisibility(View.GONE);
                lay_collect.setVisibility(View.GONE);
                lay_deliver.setVisibility(View.GONE);
                lay_comment.setVisibility(View.GONE);
                lay_pb.setVisibility(View.VISIBLE);

            }

            /**
             * Runs off the main thread; params are, in order, invoice id, employee type id and
             * country id, matching the execute call at the end of getdetails.
             */
            @Override
            protected String doInBackground(String... params) {

                // Create hashmap object
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("barcodeText",params[0]);//Invoice Id
                data.put("employee_type_id",params[1]);//Employee Type Id
                data.put("employee_country_id",params[2]);//Employee Country Id

                // Make request to php and get response
                String result = rh.sendPostRequest(URL.SENDER_ORDER,data);

                // Return the response
                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Stops if the fragment has left its activity while the request ran, so no view is
                // touched after detaching.
                if (getActivity() == null) {
                    return;
                }

                if (result != null){
                    // The reply is sorted by substring. One containing Success is parsed as JSON,
                    // one containing Empty means no order was found, anything else is a generic
                    // failure, and null means no response. The Success test comes first, so a
                    // reply containing both words counts as success.
                    if (result.contains("Success")){

                        try {
                            lay_details.setVisibility(View.VISIBLE);

                            JSONObject jsonobj = new JSONObject(result);
                            JSONArray jsonarray = jsonobj.getJSONArray("result");
                            JSONObject jsonobject = jsonarray.getJSONObject(0);

                            final String invoice_date = jsonobject.getString("invoice_date");
                            // Only the customer name is URL-decoded as UTF-8. For example, A%20B
                            // shows as A B, and a plus sign also becomes a space.
                            final String customer_name = URLDecoder.decode(jsonobject.getString("customer_name"),"utf-8");
                            final String contact_number = jsonobject.getString("contact_number");
                            final String country_area = jsonobject.getString("country_area");
                            final String country = jsonobject.getString("country");
                            final String payment_type = jsonobject.getString("payment_type");
                            final String inv_status = jsonobject.getString("inv_status");
                            final String inv_status_details = jsonobject.getString("inv_status_details");
                            final String sender_id = jsonobject.getString("sender_id");
                            final String total_amount = jsonobject.getString("total_amount");
                            final String shipping_charge = jsonobject.getString("shipping_charge");
                            final String grand_total = jsonobject.getString("grand_total");

                            tv2.setText(inv_status_details);
                            tv6.setText(invoice_date);
                            tv8.setText(customer_name);
                            tv10.setText(contact_number);
                            tv12.setText(country_area);
                            tv14.setText(country);
                            tv16.setText(payment_type);
                            tv18.setText(total_amount);
                            tv20.setText(shipping_charge);
                            tv22.setText(grand_total);

                            // Action panels appear only when the logged-in employee_type_id equals
                            // the order's sender_id. The status then picks the panel: 6 shows
                            // collect, 7, 2 or 4 show deliver, and any other value shows neither.
                            // For example, a matching sender_id with inv_status 2 gives the
                            // deliver panel.
                            if(employee_type_id.equals(sender_id)) {

                                if(inv_status.equals("6")){
                                    lay_collect.setVisibility(View.VISIBLE);
                                    lay_deliver.setVisibility(View.GONE);
                                } else if(inv_status.equals("7")){
                                    lay_collect.setVisibility(View.GONE);
                                    lay_deliver.setVisibility(View.VISIBLE);
                                } else if(inv_status.equals("2")){
                                    lay_collect.setVisibility(View.GONE);
                                    lay_deliver.setVisibility(View.VISIBLE);
                                } else if(inv_status.equals("4")){
                                    lay_collect.setVisibility(View.GONE);
                                    lay_deliver.setVisibility(View.VISIBLE);
                                } else {
                                    lay_collect.setVisibility(View.GONE);
                                    lay_deliver.setVisibility(View.GONE);
                                }
                            } else {
                                lay_collect.setVisibility(View.GONE);
                                lay_deliver.setVisibility(View.GONE);
                            }

                            // Tapping the contact number opens R.layout.call with a dial option
                            // and a chat option. The listener is replaced on each successful
                            // lookup, so it uses that order's number.
                            tv10.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    final Dialog dialogs = new Dialog(getActivity());
                                    dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialogs.setContentView(R.layout.call);

                                    TextView tv1 = (TextView)dialogs.findViewById(R.id.tv1);
                                    tv1.setTypeface(custom_font);

                                    LinearLayout lin_cll = (LinearLayout)dialogs.findViewById(R.id.lay1);
                                    lin_cll.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogs.dismiss();
                                            call(contact_number);
                                        }
                                    });

                                    TextView tv2 = (TextView)dialogs.findViewById(R.id.tv2);
                                    tv2.setTypeface(custom_font);

                                    LinearLayout lin_whatsapp = (LinearLayout)dialogs.findViewById(R.id.lay2);
                                    lin_whatsapp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialogs.dismiss();
                                            // When the chat app's package is present, its
                                            // conversation screen opens directly; otherwise a
                                            // message shows and the store page for the app opens.
                                            boolean installed = whatsappInstalledOrNot("com.whatsapp");
                                            if (installed) {
                                                Intent sendIntent = new Intent("android.intent.action.MAIN");
                                                // The chat target is the number with separators
                                                // removed plus the app's address suffix; for
                                                // example, 12 34-56 becomes 123456 followed by that
                                                // suffix.
                                                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(contact_number)+"@s.whatsapp.net");
                                                sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                                                startActivity(sendIntent);
                                            }else{
                                                Uri uri = Uri.parse("market://details?id=com.whatsapp");

                                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                                                Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "WhatsApp not Installed", Snackbar.LENGTH_LONG);
                                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                                snackbar.show();

                                                startActivity(goToMarket);
                                            }
                                        }
                                    });

                                    dialogs.show();
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }else if (result.contains("Empty")){

                        Snackbar snackbar = Snackbar.make(lay_scan, "No Item Found", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    }else {

                        Snackbar snackbar = Snackbar.make(lay_scan, "Please try again", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    }
                } else {

                    Snackbar snackbar = Snackbar.make(lay_scan, "Server Error", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }

                // Runs for every outcome past the detach check, so the spinner from onPreExecute
                // always ends.
                lay_pb.setVisibility(View.GONE);

            }
        }

        //Pass invoice id to async task
        GetDetails gd = new GetDetails();
        gd.execute(txt_inv_id,employee_type_id,employee_country_id);
    }

    /**
     * Posts a status change with its comment and coordinates for the given invoice, then reloads
     * that invoice through getdetails so the panels follow the server's new status. Callers pass
     * latitude and longitude already turned into strings.
     */
    private void collectorder(String inv_id, final String status, String comment, String latitude, String longitude){

        final String txt_inv_id = inv_id;

        class CollectOrder extends AsyncTask<String, String, String> {
            // Define RequestHandler object
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Unlike the lookup task, this does not reset highlights or the comment; the
                // reload at the end does that.
                lay_details.setVisibility(View.GONE);
                lay_collect.setVisibility(View.GONE);
                lay_deliver.setVisibility(View.GONE);
                lay_comment.setVisibility(View.GONE);
                lay_pb.setVisibility(View.VISIBLE);
            }

            /**
             * params follow the execute call below: invoice id, employee type id, country id, user
             * id, status, comment, latitude, longitude.
             */
            @Override
            protected String doInBackground(String... params) {

                // Create hashmap object
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("barcodeText",params[0]);//Invoice Id
                data.put("employee_type_id",params[1]);//Employee Type Id
                data.put("employee_country_id",params[2]);//Employee Country Id
                data.put("user_id",params[3]);//User Id
                data.put("inv_status",params[4]);//Status
                data.put("comments",params[5]);//Comment
                data.put("latitude",params[6]);//Latitude
                data.put("longitude",params[7]);//Longitude

                // Make request to php and get response
                String result = rh.sendPostRequest(URL.SENDER_SCAN_URL,data);

                // Return the response
                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (getActivity() == null) {
                    return;
                }

                if (result != null){
                    // Any reply containing Success counts as updated; all other replies get the
                    // same retry message.
                    if (result.contains("Success")){

                        Snackbar snackbar = Snackbar.make(lay_scan, "Updated", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    }else {

                        Snackbar snackbar = Snackbar.make(lay_scan, "Please try again", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    }
                } else {

                    Snackbar snackbar = Snackbar.make(lay_scan, "Server Error", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }

                // The reload runs whatever the outcome, unless the fragment was detached. A failed
                // post therefore still ends with fresh details and a cleared comment.
                getdetails(txt_inv_id);
            }
        }

        //Pass invoice id to async task
        CollectOrder clo = new CollectOrder();
        clo.execute(txt_inv_id,employee_type_id,employee_country_id,user_id,status,comment,latitude,longitude);
    }

    //Method to call
    private void call(String number) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed; the user still
        // places the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + number));
        startActivity(callIntent);
    }

    //Method to check for whatsapp installed or not
    private boolean whatsappInstalledOrNot(String uri) {
        // A NameNotFoundException from the package lookup is the only sign of absence; any other
        // lookup result counts as installed.
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    //To Check Permissions are allowed or not
    private boolean checkPermissions() {

        // Both coarse and fine location must be granted. If either is missing, this returns false
        // and callers fall back to requestPermission.
        int result1 = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);

        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    //Request Permissions using requestPermission method
    private void requestPermission() {
        // Requested through the fragment so the answer reaches this fragment's
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        requestPermissions(new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION,
                        android.Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_CODE);
    }

    //Override onRequestPermissionsResult method to define function when user allows or denies the permissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only reports the outcome and never retries the action that needed the permission.
        // Results follow the request order, coarse at index 0 and fine at index 1. An empty
        // result, which happens when the request is interrupted, shows nothing.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean coarseLocationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean fineLocationAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (coarseLocationAccepted && fineLocationAccepted) {

                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Granted.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                    } else {

                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Permissions Denied.", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();

                        // After a denial, and only while the system still allows explaining fine
                        // location, an Ok/Cancel dialog offers to ask again with the same code.
                        // Once the user has chosen not to be asked again, no dialog shows.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                                showMessageOKCancel("You need to allow access to the permissions to login.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{
                                                                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                    android.Manifest.permission.ACCESS_FINE_LOCATION},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    //Method to show alert if permission is denied
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the dialog; Ok runs the given listener.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera preview and decoding run only while the fragment is resumed; onPause releases
        // the camera when the screen is left.
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
