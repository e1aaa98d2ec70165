/*
 * Sender dashboard screen: it checks GPS, reads the logged-in employee from the session, and shows
 * the delivered, pending and cancelled counts and the amount that are cached in the session. When
 * the internet is available, a background task posts the employee type and country ids, writes the
 * returned counts back into the session, and then redraws the labels from the session. Offline,
 * only the cached values are shown. Each dashboard tile and bottom tab stores an exit flag in the
 * session and swaps the fragment in the host's frame_db container. getuserdetails must run before
 * sendercount, because it fills in the ids the request sends.
 */
package in.nortatra.www.cococadelivery.sender.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.helpers.URL;
import in.nortatra.www.cococadelivery.services.GPSTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender_HomePage extends Fragment {

    /**
     * lay1 to lay6 are the dashboard tiles, tab1 to tab3 are the bottom tabs, and lay_home anchors
     * the Snackbars shown by the count request.
     */
    LinearLayout lay_home,lay1,lay2,lay3,lay4,lay5,lay6,tab1,tab2,tab3;
    SessionManager session;
    /**
     * Filled by getuserdetails. If the session JSON cannot be read, these stay null, and the two
     * ids are passed to the request as null.
     */
    String  employee_id, employee_unique_id,
            employee_country_id, employee_type_id,
            employee_type, employee_name;
    Typeface custom_font;
    TextView tv_pending1,tv_pending2,tv_delivered1,tv_delivered2,tv_cancelled1,tv_cancelled2,
            tv_delivered3,tv_report2,tv_scan2,tv_settings2;

    /**
     * Both views belong to the host activity's layout rather than to this fragment's inflated
     * view, so they are looked up through getActivity().
     */
    FrameLayout lay_frame;
    LinearLayout lay_frame1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v=inflater.inflate(R.layout.fragment_sender_home_page, container, false);

        session = new SessionManager(getActivity());

        // A missing location only triggers the settings alert; the dashboard still builds and
        // loads either way.
        GPSTracker gps = new GPSTracker(getActivity());
        gps.getLocation();
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        }
        //font used for the dashboard labels
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        //show the main frame and hide the secondary one in the host activity
        lay_frame= (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.VISIBLE);
        lay_frame1= (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.GONE);

        // Runs before the view setup and the count request, so employee_type_id and
        // employee_country_id are ready when sendercount reads them.
        getuserdetails();

        lay_home=(LinearLayout) v.findViewById(R.id.lay_home);

        lay1=(LinearLayout) v.findViewById(R.id.lay1);
        lay2=(LinearLayout) v.findViewById(R.id.lay2);
        lay3=(LinearLayout) v.findViewById(R.id.lay3);
        lay4=(LinearLayout) v.findViewById(R.id.lay4);
        lay5=(LinearLayout) v.findViewById(R.id.lay5);
        lay6=(LinearLayout) v.findViewById(R.id.lay6);
        tab1=(LinearLayout) v.findViewById(R.id.tab1);
        tab2=(LinearLayout) v.findViewById(R.id.tab2);
        tab3=(LinearLayout) v.findViewById(R.id.tab3);

        tv_pending1=(TextView) v.findViewById(R.id.tv_pending1);
        tv_pending2=(TextView) v.findViewById(R.id.tv_pending2);
        tv_delivered3=(TextView) v.findViewById(R.id.tv_delivered3);
        tv_delivered2=(TextView) v.findViewById(R.id.tv_delivered2);
        tv_delivered1=(TextView) v.findViewById(R.id.tv_delivered1);
        tv_cancelled1=(TextView) v.findViewById(R.id.tv_cancelled1);
        tv_cancelled2=(TextView) v.findViewById(R.id.tv_cancelled2);
        tv_report2=(TextView) v.findViewById(R.id.tv_report2);
        tv_scan2=(TextView) v.findViewById(R.id.tv_scan2);
        tv_settings2=(TextView) v.findViewById(R.id.tv_settings2);

        tv_pending1.setTypeface(custom_font);
        tv_pending2.setTypeface(custom_font);
        tv_delivered3.setTypeface(custom_font);
        tv_delivered2.setTypeface(custom_font);
        tv_delivered1.setTypeface(custom_font);
        tv_cancelled1.setTypeface(custom_font);
        tv_cancelled2.setTypeface(custom_font);
        tv_report2.setTypeface(custom_font);
        tv_scan2.setTypeface(custom_font);
        tv_settings2.setTypeface(custom_font);

       //show the counts cached in the session
       getSenderCount();

        // Cached counts were already drawn just above, so the labels are not blank while the
        // request runs. Online, fresh values reach the labels only after onPostExecute stores them
        // and redraws.
        if (CheckNetwork.isInternetAvailable(getActivity())) {
            sendercount(employee_type_id,employee_country_id);
        }else{
            getSenderCount();
        }

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                // Every tile passes true to createExitSession before leaving the dashboard. Any
                // exception from the session or the transaction is swallowed, which leaves the
                // user on this screen.
                session.createExitSession(true);
                loadfragment(new Sender_Pending());
                }catch (Exception e){}
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                session.createExitSession(true);
                loadfragment(new Sender_Delivered());}catch (Exception e){}
            }
        });

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                session.createExitSession(true);
                loadfragment(new Sender_Cancelled());
                }catch (Exception e){}
            }
        });

        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            { try{
                session.createExitSession(true);
                loadfragment(new Sender_Reports());
            }catch (Exception e){}
            }
        });

        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                session.createExitSession(true);
                loadfragment(new Sender_Scan());
                }catch (Exception e){}
            }
        });

        lay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                session.createExitSession(true);
                loadfragment(new Sender_Settings());
                }catch (Exception e){}
            }
        });

//bottom tab click
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                // Only the home tab passes false. It loads a new instance of this same fragment,
                // which reruns onCreateView, including the GPS check and the count refresh.
                session.createExitSession(false);
                loadfragment(new Sender_HomePage());}catch (Exception e){}
            }
        });

        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                session.createExitSession(true);
                loadfragment(new Sender_Profile());}catch (Exception e){}
            }
        });

        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                session.createExitSession(true);
                loadfragment(new Sender_Notification());
                    }catch (Exception e){}
            }
        });

        return v;
    }

    //to view particular fragment
    private void loadfragment(android.support.v4.app.Fragment fragment) {
        // get the FragmentManager
        android.support.v4.app.FragmentManager fm = getFragmentManager();
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // slide_in1 animates the incoming fragment and slide_out1 the outgoing one.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in1,R.anim.slide_out1);
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.frame_db, fragment);
        // The transaction is never added to the back stack, so Back does not undo this replace.
        fragmentTransaction.commit(); // save the changes
    }

    //get user details
    private void getuserdetails(){

        // The login session keeps a JSON array string under "login". Gson turns it into a raw list
        // of maps, and JSONArray wraps each map as a JSONObject, so only the first employee record
        // is read.
        HashMap<String, String> user = session.getLoginSession();
        String f = user.get("login");
        Gson gson = new Gson();
        // Because the target is a raw ArrayList, Gson parses any JSON number as a Double. A
        // numeric employee_id of 7 would therefore come back from getString as "7.0" rather than
        // "7".
        ArrayList<String> sample = gson.fromJson(f, ArrayList.class);
        JSONArray jsonArray = new JSONArray(sample);
        try {
            // An empty list, or a record missing one of these keys, throws JSONException. That
            // stops the assignments at that point and leaves the remaining fields null.
            JSONObject jsonObject = jsonArray.getJSONObject(0);

            employee_id = jsonObject.getString("employee_id");
            employee_unique_id = jsonObject.getString("employee_unique_id");
            employee_country_id = jsonObject.getString("employee_country_id");
            employee_type_id = jsonObject.getString("employee_type_id");
            employee_type = jsonObject.getString("employee_type");
            employee_name = jsonObject.getString("employee_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void sendercount(String senderTypeId,String senderCountryId) {
        // A local AsyncTask: the network call runs off the main thread, and the result is handled
        // back on it in onPostExecute.
        class SENDERCOUNT extends AsyncTask<String, String, String>
        {
            RequestHandler rh = new RequestHandler();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                HashMap<String,String> params = new HashMap<>();
                // The argument order must match the execute call below: index 0 is the type id and
                // index 1 is the country id.
                params.put("employee_type_id",strings[0]);
                params.put("employee_country_id",strings[1]);
                
                // A null return is what onPostExecute treats as a server error.
                String s = rh.sendPostRequest(URL.SENDER_COUNT,params);
                return s;
            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);
                // If the user navigated away before the response arrived, the fragment is
                // detached. It returns early and writes nothing to the session or the views.
                if (getActivity() == null) {
                    return;
                }
                if(response!=null) {
                    // Success is detected by the substring "Success" anywhere in the body. For
                    // example, a body with "Success" and
                    // "result":[{"delivered":"3","pending":"1","cancelled":"0","amount":"250"}]
                    // stores 3, 1, 0 and 250, and the screen then shows "Amount : 250".
                    if (response.contains("Success")) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("result");
                            JSONObject json = array.getJSONObject(0);
                            String sender_delivered = json.getString("delivered");
                            String sender_pending = json.getString("pending");
                            String sender_cancelled = json.getString("cancelled");
                            String sender_amount = json.getString("amount");

                            // Stored in the session, these values become the cache shown at the
                            // next start or when offline.
                            session.createSenderCountSession(sender_delivered, sender_pending, sender_cancelled, sender_amount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A reply without "Success" shows this message, and the previously cached
                        // counts stay on screen.
                        Snackbar menuSnackbar = Snackbar.make(lay_home, "Please Try Again Later", Snackbar.LENGTH_LONG);
                        View snackBarView = menuSnackbar.getView();
                        snackBarView.setBackgroundResource(R.color.colorPrimaryDark);
                        menuSnackbar.show();
                    }
                }else {
                    Snackbar menuSnackbar = Snackbar.make(lay_home, "Server Error", Snackbar.LENGTH_LONG);
                    View snackBarView = menuSnackbar.getView();
                    snackBarView.setBackgroundResource(R.color.colorPrimaryDark);
                    menuSnackbar.show();
                }

                // Runs after every outcome, including a JSON parse failure, so the labels always
                // match whatever the session now holds, new or old.
                getSenderCount(); //call session to set value in view
            }
        }
        SENDERCOUNT sendercount = new SENDERCOUNT();
        sendercount.execute(senderTypeId,senderCountryId);
    }
    
    /**
     * Reads four session keys. A missing key yields null, which leaves that count label empty,
     * while the amount label would read "Amount : null".
     */
    private void getSenderCount(){
        HashMap<String, String> senderCount = session.getSenderCountSession();
        String sender_delivered=senderCount.get("sender_delivered");
        String sender_pending=senderCount.get("sender_pending");
        String sender_cancelled=senderCount.get("sender_cancelled");
        String sender_amount=senderCount.get("sender_amount");

        tv_delivered1.setText(sender_delivered);
        tv_pending1.setText(sender_pending);
        tv_cancelled1.setText(sender_cancelled);
        // The amount is shown in tv_delivered3 with a prefix; tv_delivered2 and the other
        // secondary labels only receive the font.
        tv_delivered3.setText("Amount : " + sender_amount);
    }
}
