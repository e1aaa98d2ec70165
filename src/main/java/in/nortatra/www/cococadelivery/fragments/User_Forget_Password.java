/*
 * Runs a two-step password reset. The user enters a username and mobile number, and btn1 asks the
 * server to send an OTP. On success, lay1 is hidden and lay2, with the OTP field, is shown. btn2
 * sends the OTP together with the username and mobile, read again from et and et1, and on success
 * shows a temporary password in tv4. Each step runs as its own AsyncTask that disables its inputs
 * and shows its own progress layout until the reply is handled. After a successful send, et and
 * et1 stay disabled, so the verify step reads the same values the OTP was sent for.
 */
package in.nortatra.www.cococadelivery.fragments;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.URL;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses no session data. Every value sent to the server comes from the three text fields.
 */
public class User_Forget_Password extends Fragment {

    Typeface custom_font;

    /**
     * lay1 and lay2 are the two stages swapped after a successful send. lay_pb1 and lay_pb2 are
     * the progress indicators for the send step and the verify step.
     */
    LinearLayout lay_forget,lay1,lay2,lay_pb1,lay_pb2;
    TextView tv,tv1,tv2,tv3,tv4;
    EditText et,et1,et2;
    Button btn1,btn2;

    public User_Forget_Password() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_user_forget_password, container, false);

        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");

        lay_forget=(LinearLayout)view.findViewById(R.id.lay_forget);
        lay1=(LinearLayout)view.findViewById(R.id.lay1);
        lay2=(LinearLayout)view.findViewById(R.id.lay2);

        lay_pb1=(LinearLayout)view.findViewById(R.id.lay_pb1);
        lay_pb2=(LinearLayout)view.findViewById(R.id.lay_pb2);

        tv = (TextView) view.findViewById(R.id.tv);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4=(TextView)view.findViewById(R.id.tv4);


        tv.setTypeface(custom_font);
        tv1.setTypeface(custom_font);
        tv2.setTypeface(custom_font);
        tv3.setTypeface(custom_font);
        tv4.setTypeface(custom_font);

        et = (EditText) view.findViewById(R.id.et);
        et1 = (EditText) view.findViewById(R.id.et1);
        et2 = (EditText) view.findViewById(R.id.et2);

        et.setTypeface(custom_font);
        et1.setTypeface(custom_font);
        et2.setTypeface(custom_font);


        btn1 =(Button)view.findViewById(R.id.btn1);
        btn2=(Button)view.findViewById(R.id.btn2);
        btn1.setTypeface(custom_font);
        btn2.setTypeface(custom_font);


        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String username=et.getText().toString().trim();
                    String mobile=et1.getText().toString().trim();

                    // Checks run in order and only the first failing one shows a message. This
                    // branch fires only when both fields are empty. A filled username with an
                    // empty mobile falls through to "Please Enter Mobile Number".
                    if(username.length()<1 && mobile.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_forget, "Please fill all fields", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(username.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_forget, "Please Enter Username", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(mobile.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_forget, "Please Enter Mobile Number", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(mobile.length()>0 && mobile.length()<4){
                        Snackbar snackbar=Snackbar.make(lay_forget, "Invalid Mobile Number", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if (CheckNetwork.isInternetAvailable(getActivity())) {
                        sendOTP(username,mobile);
                    }
                    else{

                        Snackbar snackbar=Snackbar.make(lay_forget, "No Internet Connection", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                } catch (Exception e) {
                }
               
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Username and mobile are read again from the step-one fields. After a
                    // successful send those fields are disabled, so the values cannot change
                    // between the two steps.
                    String username=et.getText().toString().trim();
                    String mobile=et1.getText().toString().trim();
                    String otp=et2.getText().toString().trim();

                    // Once the OTP is trimmed, 1 to 5 characters are rejected and 6 or more are
                    // sent. For example, "12345" gives "Invalid Entry" while "1234567" goes to
                    // verifyOTP. The length>0 part always holds, since an empty OTP was caught
                    // first.
                    if(otp.length()<1){
                        Snackbar snackbar=Snackbar.make(lay_forget, "Please Enter OTP", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if(otp.length()>0 && otp.length()<6){
                        Snackbar snackbar=Snackbar.make(lay_forget, "Invalid Entry", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }

                    else if (CheckNetwork.isInternetAvailable(getActivity())) {

                        verifyOTP(otp,mobile,username);
                    }
                    else{

                        Snackbar snackbar=Snackbar.make(lay_forget, "No Internet Connection", Snackbar.LENGTH_SHORT);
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
     * Posts the username and mobile to URL.SENDOTP. While the request runs, et and et1 are
     * disabled and lay_pb1 is shown. btn1 itself is not disabled here.
     */
    private void sendOTP(final String user_name,final String user_mobile) {
        class SendOtp extends AsyncTask<String, String, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                et.setEnabled(false);
                et1.setEnabled(false);
                lay_pb1.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... params) {

                // The params order follows execute(user_name, user_mobile) at the end of this
                // method.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_name", params[0]);
                map.put("user_mobile", params[1]);


                // Runs off the main thread. The returned body becomes s in onPostExecute.
                return rh.sendPostRequest(URL.SENDOTP, map);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment has been detached when the reply arrives, nothing is updated and
                // the inputs stay disabled.
                if (getActivity() == null) {
                    return;
                }



                if(s != null && s.length() > 0) {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String response=jsonObject.getString("response");

                        // Only the "response" field is tested for "Success". The next branch tests
                        // the whole raw body s for "Failure", so that word anywhere in the body
                        // selects the "User Doest Not Exist" message.
                        if (response.contains("Success")) {

                            // Moves to the OTP stage and focuses its field. et and et1 are left
                            // disabled on this path.
                            lay1.setVisibility(View.GONE);
                            lay2.setVisibility(View.VISIBLE);

                            et2.requestFocus();

                            Snackbar snackbar=Snackbar.make(lay_forget, "OTP Sent for Verification", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();

                        }

                         else if (s.contains("Failure")) {

                             // Each failure path re-enables et and et1 so that the user can
                             // correct them and send again.
                             et.setEnabled(true);
                             et1.setEnabled(true);

                            Snackbar snackbar=Snackbar.make(lay_forget, "User Doest Not Exist", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        } else {

                            et.setEnabled(true);
                            et1.setEnabled(true);

                            Snackbar snackbar=Snackbar.make(lay_forget, "Please Try Again", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        }

                    } catch (JSONException je) {
                        et.setEnabled(true);
                        et1.setEnabled(true);
                        Snackbar snackbar=Snackbar.make(lay_forget, "Please Try Again", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                }

                else{

                    et.setEnabled(true);
                    et1.setEnabled(true);

                    Snackbar snackbar=Snackbar.make(lay_forget, "Please Try Again", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();

                }

                // The progress indicator is hidden on every path that gets past the attachment
                // check.
                lay_pb1.setVisibility(View.GONE);
            }
        }
        SendOtp sendOtp = new SendOtp();
        sendOtp.execute(user_name,user_mobile);
    }

    /**
     * The parameter order differs from the execute order. The task is started with (user_name,
     * user_mobile, user_otp), which is the order doInBackground reads from params.
     */
    private void verifyOTP(final String user_otp,final String user_mobile,final String user_name) {
        class VerifyOtp extends AsyncTask<String, String, String> {

            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Only the OTP field and btn2 are locked while the verify request runs.
                et2.setEnabled(false);
                btn2.setEnabled(false);
                lay_pb2.setVisibility(View.VISIBLE);

            }

            @Override
            protected String doInBackground(String... params) {

                // The keys are paired with params in the execute order: username first, then
                // mobile, then OTP.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_name", params[0]);
                map.put("user_mobile", params[1]);
                map.put("user_otp", params[2]);


                return rh.sendPostRequest(URL.VERIFY, map);

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (getActivity() == null) {
                    return;
                }
               

                if(s != null && s.length() > 0) {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        String response=jsonObject.getString("response");

                        // On success, et2 and btn2 stay disabled, so the same OTP cannot be
                        // submitted again from this screen.
                        if (response.contains("Success")) {

                            // The text is a fixed prefix followed by the trimmed mobile number as
                            // typed in et1. For mobile 9876543210, the shown password ends in
                            // 9876543210.
                            tv4.setText("Your temporary password is acmeshop"+user_mobile);
                            tv4.setVisibility(View.VISIBLE);

                            Snackbar snackbar=Snackbar.make(lay_forget, "Password Reset Successfully", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        }

                        else if (s.contains("Wrong")) {

                            et2.setEnabled(true);
                            btn2.setEnabled(true);

                            Snackbar snackbar=Snackbar.make(lay_forget, "Wrong OTP, Try Again", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        } else {

                            et2.setEnabled(true);
                            btn2.setEnabled(true);

                            Snackbar snackbar=Snackbar.make(lay_forget, "Please Try Again", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        }

                    } catch (JSONException je) {
                        et2.setEnabled(true);
                        btn2.setEnabled(true);
                        Snackbar snackbar=Snackbar.make(lay_forget, "Please Try Again", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                }

                else{

                    et2.setEnabled(true);
                    btn2.setEnabled(true);

                    Snackbar snackbar=Snackbar.make(lay_forget, "Server Error", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();

                }

                // Hidden on every path that gets past the attachment check.
                lay_pb2.setVisibility(View.GONE);
            }
        }
        VerifyOtp verifyOtp = new VerifyOtp();
        verifyOtp.execute(user_name,user_mobile,user_otp);
    }

}
