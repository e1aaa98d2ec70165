/*
 * Shows the signed-in employee's profile and keeps it fresh from the server. When the view is
 * created, the host activity's title bar switches to a back-button bar and the value text views
 * are bound. The views are filled at once from the login-session JSON. If the network is up, the
 * stored employee_id is then posted to the profile endpoint in a background task. A successful
 * reply is parsed into a map and appended to the list, and the whole list is saved as the login
 * session through Gson. getuserdetails then runs again, so the screen, the navigation header and
 * the employee_* fields all come from the same stored record.
 */
package in.nortatra.www.cococadelivery.sender.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.helpers.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender_Profile extends Fragment {

    /**
     * Profile picture in this fragment's layout; Picasso fills it in getuserdetails, alongside the
     * navigation-header image.
     */
    ImageView img;
    Typeface custom_font;
    FrameLayout lay_frame;
    LinearLayout lay_frame1,lay_back;
    /**
     * The views ending in 2 (tv12 to tv172) receive values in getuserdetails; the views ending in
     * 1 and tva to tvc only get the custom font here.
     */
    TextView ab_tv1,tva,tvb,tvc,tv11,tv12,tv21,tv22,tv31,tv32,tv41,tv42,tv51,tv52,tv61,tv62,tv71,tv72,tv81,tv82,
            tv91,tv92,tv101,tv102,tv111,tv112,tv121,tv122,tv131,tv132,tv141,tv142,tv151,tv152,tv161,tv162,tv171,tv172;

    //Login
    ArrayList<HashMap<String, String>> list;
    /**
     * Source of the cached login JSON that getuserdetails reads, and the place GetProfile writes
     * the refreshed record back to.
     */
    SessionManager session;

    /**
     * Filled only by getuserdetails from the first stored record; employee_id must be set before
     * GetProfile runs because doInBackground posts it.
     */
    String employee_address,employee_country,employee_country_id,employee_id,employee_name,employee_designation,employee_date_of_birth,employee_email,employee_unique_id,employee_qualification,employee_gender,employee_join_date,employee_blood_group,employee_mobile_personal,employee_mobile_office,employee_phone_home,employee_phone_personal,employee_phone_office,employee_image,employee_type_id,employee_type;

    /**
     * The list lives as long as this fragment instance; each successful GetProfile appends one
     * map, and the whole list is serialized into the session.
     */
    public Sender_Profile() {
        list = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sender__profile, container, false);

        // Must exist before getuserdetails is called below, since that method reads the login
        // session through it.
        session = new SessionManager(getActivity());
        // Loaded once from assets and reused for every text view, including the toolbar title and
        // the navigation-header texts.
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");


        // These views belong to the host activity, not this layout, so the host must contain
        // lay_frame, lay_frame1, ab_tv1 and lay_back; hiding lay_frame and showing lay_frame1
        // swaps the activity's bar for the titled one with a back control.
        lay_frame =  getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1 = getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1 =  getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText(getString(R.string.profile));
        lay_back =  getActivity().findViewById(R.id.lay_back);
        // Back marks the exit flag false in the session and swaps this fragment for
        // Sender_HomePage; any exception is swallowed, so a failed swap leaves the user on this
        // screen.
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    session.createExitSession(false);
                    loadfragment1(new Sender_HomePage());
                }
                catch(Exception e)
                {

                }
            }
        });

        img = view.findViewById(R.id.img);
        tva = view.findViewById(R.id.tva);
        tva.setTypeface(custom_font);
        tvb = view.findViewById(R.id.tvb);
        tvb.setTypeface(custom_font);
        tvc = view.findViewById(R.id.tvc);
        tvc.setTypeface(custom_font);

        tv11 = view.findViewById(R.id.tv11);
        tv11.setTypeface(custom_font);
        tv12 = view.findViewById(R.id.tv12);
        tv12.setTypeface(custom_font);
        tv21 = view.findViewById(R.id.tv21);
        tv21.setTypeface(custom_font);
        tv22 = view.findViewById(R.id.tv22);
        tv22.setTypeface(custom_font);
        tv31 = view.findViewById(R.id.tv31);
        tv31.setTypeface(custom_font);
        tv32 = view.findViewById(R.id.tv32);
        tv32.setTypeface(custom_font);
        tv41 = view.findViewById(R.id.tv41);
        tv41.setTypeface(custom_font);
        tv42 = view.findViewById(R.id.tv42);
        tv42.setTypeface(custom_font);
        tv51 = view.findViewById(R.id.tv51);
        tv51.setTypeface(custom_font);
        tv52 = view.findViewById(R.id.tv52);
        tv52.setTypeface(custom_font);
        tv61 = view.findViewById(R.id.tv61);
        tv61.setTypeface(custom_font);
        tv62 = view.findViewById(R.id.tv62);
        tv62.setTypeface(custom_font);
        tv71 = view.findViewById(R.id.tv71);
        tv71.setTypeface(custom_font);
        tv72 = view.findViewById(R.id.tv72);
        tv72.setTypeface(custom_font);
        tv81 = view.findViewById(R.id.tv81);
        tv81.setTypeface(custom_font);
        tv82 = view.findViewById(R.id.tv82);
        tv82.setTypeface(custom_font);
        tv91 = view.findViewById(R.id.tv91);
        tv91.setTypeface(custom_font);
        tv92 = view.findViewById(R.id.tv92);
        tv92.setTypeface(custom_font);
        tv101 = view.findViewById(R.id.tv101);
        tv101.setTypeface(custom_font);
        tv102 = view.findViewById(R.id.tv102);
        tv102.setTypeface(custom_font);
        tv111 = view.findViewById(R.id.tv111);
        tv111.setTypeface(custom_font);
        tv112 = view.findViewById(R.id.tv112);
        tv112.setTypeface(custom_font);
        tv121 = view.findViewById(R.id.tv121);
        tv121.setTypeface(custom_font);
        tv122 = view.findViewById(R.id.tv122);
        tv122.setTypeface(custom_font);
        tv131 = view.findViewById(R.id.tv131);
        tv131.setTypeface(custom_font);
        tv132 = view.findViewById(R.id.tv132);
        tv132.setTypeface(custom_font);
        tv141 = view.findViewById(R.id.tv141);
        tv141.setTypeface(custom_font);
        tv142 = view.findViewById(R.id.tv142);
        tv142.setTypeface(custom_font);
        tv151 = view.findViewById(R.id.tv151);
        tv151.setTypeface(custom_font);
        tv152 = view.findViewById(R.id.tv152);
        tv152.setTypeface(custom_font);
        tv161 = view.findViewById(R.id.tv161);
        tv161.setTypeface(custom_font);
        tv162 = view.findViewById(R.id.tv162);
        tv162.setTypeface(custom_font);
        tv171 = view.findViewById(R.id.tv171);
        tv171.setTypeface(custom_font);
        tv172 = view.findViewById(R.id.tv172);
        tv172.setTypeface(custom_font);

        // Runs after every tv lookup because it writes to those views; it shows cached data
        // straight away and also loads employee_id for the request that follows.
        getuserdetails();

        // When offline, no request is made and the screen keeps only the cached session values.
        if(CheckNetwork.isInternetAvailable(getActivity())) //returns true if internet available
        {
            new GetProfile().execute();
        }

        return view;
    }
    /**
     * Replaces whatever fragment sits in the activity's frame_db container using slide animations;
     * the transaction is not added to the back stack.
     */
    private void loadfragment1(Fragment fragment){
        FragmentManager fm=getFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.frame_db,fragment);
        fragmentTransaction.commit();
    }

    /**
     * The background task: doInBackground runs off the main thread and only builds and sends the
     * request, while onPostExecute runs on the UI thread and may touch views and the session.
     */
    class GetProfile extends AsyncTask<String,String,String> {
        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            // Reads the outer fragment's employee_id field, which getuserdetails filled before
            // execute was called.
            HashMap<String, String> data = new HashMap<String,String>();
            data.put("employee_id",employee_id);

            // The raw response body comes back as a string and is handed unchanged to
            // onPostExecute.
            String result = rh.sendPostRequest(URL.SENDER_PROFILE,data);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // The fragment may have been detached while the request was in flight; returning here
            // avoids getActivity() calls and view updates with no activity.
            if (getActivity() == null) {
                return;
            }

            if(result!=null)
            {
                // Success is judged by a substring match rather than by a parsed status, so any
                // reply containing that text goes on to JSON parsing; parse errors are caught
                // below.
                if(result.contains("Success"))
                {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray JA = jsonObject.getJSONArray("result");
                        // Only the first element of the result array is used; any others are
                        // ignored.
                        JSONObject child = JA.getJSONObject(0);

                        // These locals shadow the fragment's fields of the same names, so the
                        // fields change only when getuserdetails re-reads the saved session;
                        // getString throws on any missing key, which abandons the whole refresh.
                        String user_id = child.getString("user_id");
                        String employee_id = child.getString("employee_id");
                        String employee_unique_id = child.getString("employee_unique_id");
                        String employee_name = child.getString("employee_name");
                        String employee_qualification = child.getString("employee_qualification");
                        String employee_date_of_birth = child.getString("employee_date_of_birth");
                        String employee_gender = child.getString("employee_gender");
                        String employee_join_date = child.getString("employee_join_date");
                        String employee_blood_group = child.getString("employee_blood_group");
                        String employee_designation = child.getString("employee_designation");
                        String employee_country = child.getString("employee_country");
                        String employee_country_id = child.getString("employee_country_id");
                        String employee_email = child.getString("employee_email");
                        String employee_address = child.getString("employee_address");
                        String employee_mobile_personal = child.getString("employee_mobile_personal");
                        String employee_mobile_office = child.getString("employee_mobile_office");
                        String employee_phone_home = child.getString("employee_phone_home");
                        String employee_phone_personal = child.getString("employee_phone_personal");
                        String employee_phone_office = child.getString("employee_phone_office");
                        String employee_image = child.getString("employee_image");
                        String employee_type_id = child.getString("employee_type_id");
                        String employee_type = child.getString("employee_type");

                        // The keys match the names getuserdetails reads back, so the map
                        // round-trips through the session unchanged.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("user_id", user_id);
                        map.put("employee_id", employee_id);
                        map.put("employee_unique_id", employee_unique_id);
                        map.put("employee_name", employee_name);
                        map.put("employee_qualification", employee_qualification);
                        map.put("employee_date_of_birth", employee_date_of_birth);
                        map.put("employee_gender", employee_gender);
                        map.put("employee_join_date", employee_join_date);
                        map.put("employee_blood_group", employee_blood_group);
                        map.put("employee_designation", employee_designation);
                        map.put("employee_country", employee_country);
                        map.put("employee_country_id", employee_country_id);
                        map.put("employee_email", employee_email);
                        map.put("employee_address", employee_address);
                        map.put("employee_mobile_personal", employee_mobile_personal);
                        map.put("employee_mobile_office", employee_mobile_office);
                        map.put("employee_phone_home", employee_phone_home);
                        map.put("employee_phone_personal", employee_phone_personal);
                        map.put("employee_phone_office", employee_phone_office);
                        map.put("employee_image", employee_image);
                        map.put("employee_type_id", employee_type_id);
                        map.put("employee_type", employee_type);

                        // The map is appended, not substituted, and the full list is what gets
                        // stored; getuserdetails reads only index 0 of it.
                        list.add(map);

                        Gson gson2 = new Gson();
                        List<HashMap<String, String>> usersList = new ArrayList<>();
                        usersList.addAll(list);
                        String json = gson2.toJson(usersList);
                        // Saves the Gson-serialized list as the login session, the same value
                        // getuserdetails reads under the "login" key.
                        session.createLoginSession(json);

                        // Re-reads the just-saved session so the views and fields reflect the
                        // server data.
                        getuserdetails();

                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Restores the stored profile and pushes it into this fragment's views and the activity's
     * navigation header; it is called once in onCreateView and again after each successful
     * refresh.
     */
    private void getuserdetails()
    {
        Gson gson3 = new Gson();
        List<HashMap<String, String>> usersList3 = new ArrayList<>();
        // Passing usersList3.getClass() gives Gson only the raw ArrayList type, so each element is
        // deserialized as a generic string-keyed map rather than a typed object.
        usersList3 = gson3.fromJson(session.getLoginSession().get("login"), usersList3.getClass());

        // The JSONArray collection constructor wraps each map as a JSONObject, so fields can be
        // pulled with getString.
        JSONArray array = new JSONArray(usersList3);

        try {
           // An empty array or a missing key throws JSONException, which is only logged; the
           // employee_* fields then keep their previous values and the method still goes on to set
           // the views.
           JSONObject jsonObject = array.getJSONObject(0);
           employee_id = jsonObject.getString("employee_id");
           employee_unique_id = jsonObject.getString("employee_unique_id");
           employee_name = jsonObject.getString("employee_name");
           employee_qualification = jsonObject.getString("employee_qualification");
           employee_date_of_birth = jsonObject.getString("employee_date_of_birth");
           employee_gender = jsonObject.getString("employee_gender");
           employee_join_date = jsonObject.getString("employee_join_date");
           employee_blood_group = jsonObject.getString("employee_blood_group");
           employee_designation = jsonObject.getString("employee_designation");
           employee_country = jsonObject.getString("employee_country");
           employee_country_id = jsonObject.getString("employee_country_id");
           employee_email = jsonObject.getString("employee_email");
           employee_address = jsonObject.getString("employee_address");
           employee_mobile_personal = jsonObject.getString("employee_mobile_personal");
           employee_mobile_office = jsonObject.getString("employee_mobile_office");
           employee_phone_home = jsonObject.getString("employee_phone_home");
           employee_phone_personal = jsonObject.getString("employee_phone_personal");
           employee_phone_office = jsonObject.getString("employee_phone_office");
           employee_image = jsonObject.getString("employee_image");
           employee_type_id = jsonObject.getString("employee_type_id");
           employee_type = jsonObject.getString("employee_type");

       } catch (JSONException e) {
           e.printStackTrace();
       }

       tv12.setText(employee_unique_id);
       tv22.setText(employee_name);
       tv32.setText(employee_qualification);
       tv42.setText(employee_date_of_birth);
       tv52.setText(employee_gender);
       tv62.setText(employee_blood_group);
       tv72.setText(employee_address);
       tv82.setText(employee_country);
       tv92.setText(employee_email);
       tv102.setText(employee_mobile_personal);
       tv112.setText(employee_mobile_office);
       tv122.setText(employee_phone_home);
       tv132.setText(employee_phone_personal);
       tv142.setText(employee_phone_office);

       // Maps the numeric type code to a label, e.g. "1" shows Buyer, "2" shows Sender, and any
       // other code shows an empty string.
       String type = "";
       if(employee_type.equals("1")){
           type = "Buyer";
       }
       else if(employee_type.equals("2")){
           type = "Sender";
       }
       tv152.setText(type);

       tv162.setText(employee_designation);
       tv172.setText(employee_join_date);


        // The host activity must have nav_view with a header at index 0 holding navimg, navtxt and
        // navtxt1; the header shows the unique id and the country.
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        CircleImageView img2 = (CircleImageView) headerView.findViewById(R.id.navimg);
        TextView txt1 = headerView.findViewById(R.id.navtxt);
        txt1.setTypeface(custom_font);
        TextView txt2 = headerView.findViewById(R.id.navtxt1);
        txt2.setTypeface(custom_font);
        txt1.setText(employee_unique_id);
        txt2.setText(employee_country);


        // Picasso loads both images asynchronously from the same URL and falls back to img_temp
        // when loading fails; any exception thrown while building the request is swallowed so the
        // text fields set above stay in place.
        try{
            Picasso.get().load(employee_image).error(R.drawable.img_temp).into(img);
            Picasso.get().load(employee_image).error(R.drawable.img_temp).into(img2);
        }
        catch (Exception e)
        {

        }
    }

}
