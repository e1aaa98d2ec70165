/*
 * Lets a signed-in user change their password from a three-field form. onCreateView takes over
 * views in the host activity's layout, binds the form, and calls getuserdetails, which fills
 * user_id and employee_type_id from the stored login session before any listener is attached. The
 * button handler checks the inputs in a fixed order and, only when every check passes and a
 * network is available, calls change. change posts the ids with the old and new passwords on a
 * background task and reports the server's reply in a Snackbar. The back control in the activity
 * leaves through loadfragment1 to Sender_HomePage.
 */
package in.nortatra.www.cococadelivery.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import in.nortatra.www.cococadelivery.sender.fragments.Sender_HomePage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_ChangePassword extends Fragment {

    /**
     * Loaded each time the view is created and applied to the activity title, the labels, the
     * fields and the button.
     */
    Typeface custom_font;
    SessionManager session;

    LinearLayout lay_password,lay_pb;
    TextView tv,ab_tv1,tv1,tv2,tv3;
    EditText et1,et2,et3;
    Button btn;
    LinearLayout lay_back;
    FrameLayout lay_frame;
    LinearLayout lay_frame1;

    /**
     * Filled by getuserdetails from the first entry of the login session. They keep their previous
     * values, or stay null, if that lookup throws JSONException, and change sends whatever they
     * hold.
     */
    String user_id,employee_type_id;

    public User_ChangePassword() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_user__change_password, container, false);

        session = new SessionManager(getActivity());

        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        // These views are in the activity's layout, not this fragment's, so they are found through
        // getActivity(). lay_frame is hidden, lay_frame1 is shown, and ab_tv1 gets the
        // changepassword title.
        lay_frame=(FrameLayout)getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1=(LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1=(TextView)getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText(getString(R.string.changepassword));
        lay_back=(LinearLayout)getActivity().findViewById(R.id.lay_back);

        lay_password=(LinearLayout)view.findViewById(R.id.lay_password);
        lay_pb=(LinearLayout)view.findViewById(R.id.lay_pb);

        tv = (TextView) view.findViewById(R.id.tv);
        tv.setTypeface(custom_font);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv1.setTypeface(custom_font);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv2.setTypeface(custom_font);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv3.setTypeface(custom_font);

        et1 = (EditText) view.findViewById(R.id.et1);
        et1.setTypeface(custom_font);
        et2 = (EditText) view.findViewById(R.id.et2);
        et2.setTypeface(custom_font);
        et3 = (EditText) view.findViewById(R.id.et3);
        et3.setTypeface(custom_font);

        btn =(Button)view.findViewById(R.id.btn);
        btn.setTypeface(custom_font);

        // Runs before the click listeners are attached, because change reads the two ids that this
        // call sets.
        getuserdetails();

        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Calls createExitSession(false) before swapping in Sender_HomePage. Any
                    // exception is swallowed, so on failure the screen simply stays as it is.
                    session.createExitSession(false);
                    loadfragment1(new Sender_HomePage());

                } catch (Exception e) {
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String oldpass=et1.getText().toString().trim();
                    String newpass=et2.getText().toString().trim();
                    String conpass=et3.getText().toString().trim();

                    // Checks run top to bottom and only the first failing one shows a message.
                    // This branch fires only when all three fields are empty. For example, if only
                    // the old password is filled, control falls through to "Please Enter New
                    // Password".
                    if(oldpass.length()<1 && newpass.length()<1 && conpass.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_password, "Please fill all fields", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(oldpass.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_password, "Please Enter Old Password", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(newpass.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_password, "Please Enter New Password", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(conpass.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_password, "Please Confirm New Password", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                    else if(newpass.length()<6){
                        Snackbar snackbar=Snackbar.make(lay_password, "Password should be minimum 6 characters", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                    else if(oldpass.equals(newpass)){
                        Snackbar snackbar=Snackbar.make(lay_password, "Old and New Password Same", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(!newpass.equals(conpass)){
                        Snackbar snackbar=Snackbar.make(lay_password, "Password Mismatch", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if (CheckNetwork.isInternetAvailable(getActivity())) {
                        change(user_id,oldpass,newpass,employee_type_id);
                    }
                    else{

                        Snackbar snackbar=Snackbar.make(lay_password, "No Internet Connection", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                    
                } catch (Exception e) {
                }
            }
        });



        return view;
    }

    /**
     * Replaces the contents of the activity's frame_db container with the given fragment, using
     * slide animations. The transaction is not added to the back stack.
     */
    private void loadfragment1(android.support.v4.app.Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        fragmentTransaction.replace(R.id.frame_db,fragment);
        fragmentTransaction.commit();
    }


    /**
     * The session stores a JSON list under the key "login". Gson parses it into an ArrayList of
     * maps, and the JSONArray wraps each map as a JSONObject so that the first entry can be read
     * by key. If either key is missing from that entry, the JSONException is swallowed.
     */
    private void getuserdetails(){
        Gson gson = new Gson();
        HashMap<String, String> user = session.getLoginSession();
        String jsondata = user.get("login");
        ArrayList ar =gson.fromJson(jsondata, ArrayList.class);
        JSONArray jr=new JSONArray(ar);

        try{

            JSONObject jo=jr.getJSONObject(0);
            user_id=jo.getString("user_id");
            employee_type_id=jo.getString("employee_type_id");

        }catch(JSONException je){
        }
    }

    
    /**
     * Runs one background request. Its fields and button are disabled from onPreExecute until
     * onPostExecute, so another tap cannot start a second request while one is pending.
     */
    private void change(final String user_id,final String user_opass,final String user_npass,final String employee_type_id) {
        class ChangePass extends AsyncTask<String, String, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                et1.setEnabled(false);
                et2.setEnabled(false);
                et3.setEnabled(false);
                btn.setEnabled(false);
                lay_pb.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... params) {

                // The params order follows the execute call at the end: id, old password, new
                // password, type.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", params[0]);
                map.put("user_opass", params[1]);
                map.put("user_npass", params[2]);
                map.put("employee_type_id", params[3]);


                // Runs off the main thread. The returned body arrives as s in onPostExecute.
                return rh.sendPostRequest(URL.CHANGEPASSWORD, map);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment is no longer attached when the reply arrives, nothing is
                // updated.
                if (getActivity() == null) {
                    return;
                }

                if(s != null && s.length() > 0) {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String response=jsonObject.getString("response");

                        // The match is by substring, so any response value that contains "Success"
                        // counts as success. This check comes before the "Wrong" check.
                        if (response.contains("Success")) {

                            // Fields are cleared only on success. Every failure path keeps the
                            // typed input so the user can retry.
                            et3.setText("");
                            et2.setText("");
                            et1.setText("");
                            et1.requestFocus();

                            Snackbar snackbar=Snackbar.make(lay_password, "Password Changed Successfully", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        }


                         else if (response.contains("Wrong")) {

                            Snackbar snackbar=Snackbar.make(lay_password, "Old Password Wrong", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        } else {

                            Snackbar snackbar=Snackbar.make(lay_password, "Please Try Again", Snackbar.LENGTH_LONG);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        }

                    } catch (JSONException je) {
                        Snackbar snackbar=Snackbar.make(lay_password, "Please Try Again", Snackbar.LENGTH_LONG);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                }

                else{

                    Snackbar snackbar=Snackbar.make(lay_password, "Server Error", Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();

                }
                // The controls are re-enabled on every path that gets past the attachment check,
                // whether the change succeeded or failed.
                et1.setEnabled(true);
                et2.setEnabled(true);
                et3.setEnabled(true);
                btn.setEnabled(true);
                lay_pb.setVisibility(View.GONE);
            }
        }
        ChangePass changePass = new ChangePass();
        changePass.execute(user_id,user_opass,user_npass,employee_type_id);
    }


}
