/*
 * Runs the login screen: it checks the username and password fields, makes sure the network is up
 * and four runtime permissions are granted, collects device identifiers, and posts everything to
 * the login endpoint on a background task. Fields shared across methods carry state between steps:
 * the Firebase token fills token[0] asynchronously, and getDeviceUuId fills imei, simno and
 * macaddr, which loginuser reads when it builds the request. So getDeviceUuId must run before
 * loginuser. On a successful reply, the employee record is saved to the session as JSON and the
 * dashboard is started. Every other outcome shows a snackbar and leaves the form enabled again.
 */
package in.nortatra.www.cococadelivery.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.helpers.URL;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends Fragment {

    /**
     * lay_login anchors every snackbar, and lay_pb is the progress view shown only while the login
     * request is running.
     */
    LinearLayout lay_login, lay_pb;
    SessionManager session;
    Button btn1;
    TextView tv1, tv2, btn21, btn22;
    EditText et1, et2;
    Typeface custom_font;
    /**
     * Kept as a one-element final array so the anonymous Firebase listener can write into it. It
     * stays "" until the token arrives, so an early login sends an empty user_token.
     */
    final String[] token = {""};
    /**
     * Filled by getDeviceUuId (imei, simno, macaddr) and by onCreateView (handset), then passed in
     * that order as request parameters 3 to 6.
     */
    String simno = "", imei = "", handset, macaddr = "";
    /**
     * Never cleared here: each successful login appends one more map, and the whole list is
     * serialized into the session.
     */
    ArrayList<HashMap<String, String>> list = new ArrayList<>();

    private static final int PERMISSION_REQUEST_CODE = 111;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View root = inflater.inflate(R.layout.fragment_user_login, container, false);
        // The token is fetched asynchronously and bound to the activity, so the value sent depends
        // on whether this success callback has run before the login button is pressed.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                token[0] = instanceIdResult.getToken();
            }
        });
        session = new SessionManager(getActivity());
        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        lay_login = (LinearLayout) root.findViewById(R.id.lay_login);
        lay_pb = (LinearLayout) root.findViewById(R.id.lay_pb);
        tv1 = (TextView) root.findViewById(R.id.tv1);
        tv2 = (TextView) root.findViewById(R.id.tv2);

        tv1.setTypeface(custom_font);
        tv2.setTypeface(custom_font);

        et1 = (EditText) root.findViewById(R.id.et1);
        et2 = (EditText) root.findViewById(R.id.et2);

        et1.setTypeface(custom_font);
        et2.setTypeface(custom_font);

        btn1 = (Button) root.findViewById(R.id.btn1);
        btn21 = (TextView) root.findViewById(R.id.btn21);
        btn22 = (TextView) root.findViewById(R.id.btn22);

        btn1.setTypeface(custom_font);
        btn21.setTypeface(custom_font);
        btn22.setTypeface(custom_font);

        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Manufacturer and model joined by one space, sent as user_handset.
        handset = manufacturer + " " + model;
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from reading the fields or starting the login is swallowed, so the
                // tap just has no effect.
                try {
                    String et1_string = et1.getText().toString().trim();
                    String et2_string = et2.getText().toString().trim();
                    login(et1_string, et2_string);
                } catch (Exception e) {

                }
            }
        });
        btn22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadfragment(new User_Forget_Password());
                } catch (Exception e) {

                }
            }
        });
        return root;
    }

    /**
     * Replaces the content of frame_login and records the change under the back-stack name
     * "forgetpassword", so Back pops back to this login form with the slide animations.
     */
    private void loadfragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        transaction.replace(R.id.frame_login, fragment);
        transaction.addToBackStack("forgetpassword");
        transaction.commit();
    }

    private void login(String user, String password) {
        try {
            // Order matters: both fields empty gives "Please fill all fields". Only an empty
            // username, for example ("", "x"), gives "Please Enter Username", and only then is the
            // password checked alone.
            if (user.length() < 1 && password.length() < 1) {
                Snackbar snackbar = Snackbar.make(lay_login, "Please fill all fields", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            } else if (user.length() < 1) {
                Snackbar snackbar = Snackbar.make(lay_login, "Please Enter Username", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            } else if (password.length() < 1) {
                Snackbar snackbar = Snackbar.make(lay_login, "Please Enter Password", Snackbar.LENGTH_SHORT);
                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            } else {
                if (CheckNetwork.isInternetAvailable(getActivity())) {
                    // Device IDs are read only after all permissions are granted. If any is
                    // missing, the request is made and the login goes on later from
                    // onRequestPermissionsResult.
                    if (checkPermissions()) {
                        getDeviceUuId();
                        loginuser(user, password);
                    } else {
                        requestPermission();
                    }

                } else {
                    Snackbar snackbar = Snackbar.make(lay_login, "No Internet Connection", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when all four (phone state, coarse and fine location, camera) are granted;
     * a single denial makes login ask again.
     */
    private boolean checkPermissions() {
        int first = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
        int second = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int third = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int fourth = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return (first == PackageManager.PERMISSION_GRANTED && second == PackageManager.PERMISSION_GRANTED && third == PackageManager.PERMISSION_GRANTED && fourth == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults indices 0 to 3 follow the order of the array sent in requestPermission and
        // in the dialog retry below.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0) {
                boolean phone_permission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean coarse_permission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                boolean fine_permission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                boolean camera_permission = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                // When all are granted, the login restarts from the current field text. login
                // checks permissions again and calls getDeviceUuId itself, so the IDs are read
                // twice on this path.
                if (phone_permission && coarse_permission && fine_permission && camera_permission) {
                    String et1_string = et1.getText().toString().trim();
                    String et2_string = et2.getText().toString().trim();
                    getDeviceUuId();
                    login(et1_string, et2_string);
                } else {
                    Snackbar snackbar = Snackbar.make(lay_login, "Permissions Denied.", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The explaining dialog shows only if the system asks for a rationale for
                        // at least one of the four. If it asks for none, the "Permissions Denied."
                        // snackbar is the only feedback.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) || shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            showMessageOKCancel("You need to allow access to the permissions to login.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // On OK the same four permissions are asked for again
                                            // with the same request code, so the answer comes back
                                            // through this method.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE,
                                                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                                Manifest.permission.CAMERA},
                                                        PERMISSION_REQUEST_CODE);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }
    }

    /**
     * The OK button runs the given listener; Cancel has no listener and just dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("Ok", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * a and b are the trimmed username and password. The request also takes the token, SIM serial,
     * IMEI, handset and MAC address from the fields as they are when this method is called.
     */
    private void loginuser(String a, String b) {
        // A local AsyncTask: it disables the form in onPreExecute, posts in doInBackground, and
        // parses the reply and re-enables the form in onPostExecute on the UI thread.
        class LoginUser extends AsyncTask<String, String, String> {
            RequestHandler rh = new RequestHandler();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The inputs, login button and forgot-password link stay disabled until
                // onPostExecute, so the form cannot be sent twice while a request is running.
                lay_pb.setVisibility(View.VISIBLE);
                et1.setEnabled(false);
                et2.setEnabled(false);
                btn1.setEnabled(false);
                btn22.setEnabled(false);
            }

            @Override
            protected String doInBackground(String... strings) {
                HashMap<String, String> data = new HashMap<String, String>();
                // strings[0] to strings[6] must line up with the argument order in the execute
                // call at the end of loginuser.
                data.put("user_name", strings[0]);
                data.put("user_password", strings[1]);
                data.put("user_token", strings[2]);
                data.put("user_simno", strings[3]);
                data.put("user_imei", strings[4]);
                data.put("user_handset", strings[5]);
                data.put("user_macaddr", strings[6]);
                // Returns the raw reply body; null or empty is reported below as "Server Error".
                String result = rh.sendPostRequest(URL.LOGIN, data);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // If the fragment is detached by the time the reply arrives, everything is
                // skipped, including re-enabling the form.
                if (getActivity() == null) {
                    return;
                }
                if (s != null && s.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(s);
                        // A missing "response" key throws JSONException and leads to the outer
                        // "Please Try Again". The "Wrong" and "Failure" checks below search the
                        // whole raw reply text, not just the response field.
                        if (json.getString("response").contains("Success")) {
                            JSONArray result = json.getJSONArray("result");
                            // Only the first element of "result" is used. An empty array throws
                            // JSONException and is caught by the outer handler, which shows
                            // "Please Try Again".
                            JSONObject c = result.getJSONObject(0);
                            String user_id = c.getString("user_id");
                            String employee_id = c.getString("employee_id");
                            // If any employee field is missing, no session is created, no screen
                            // change happens, and "Please Try Again" is shown; the form is still
                            // re-enabled below.
                            try {
                                String employee_unique_id = c.getString("employee_unique_id");
                                String employee_name = c.getString("employee_name");
                                String employee_qualification = c.getString("employee_qualification");
                                String employee_date_of_birth = c.getString("employee_date_of_birth");
                                String employee_gender = c.getString("employee_gender");
                                String employee_join_date = c.getString("employee_join_date");
                                String employee_blood_group = c.getString("employee_blood_group");
                                String employee_designation = c.getString("employee_designation");
                                String employee_country = c.getString("employee_country");
                                String employee_country_id = c.getString("employee_country_id");
                                String employee_email = c.getString("employee_email");
                                String employee_address = c.getString("employee_address");
                                String employee_mobile_personal = c.getString("employee_mobile_personal");
                                String employee_mobile_office = c.getString("employee_mobile_office");
                                String employee_phone_home = c.getString("employee_phone_home");
                                String employee_phone_personal = c.getString("employee_phone_personal");
                                String employee_phone_office = c.getString("employee_phone_office");
                                String employee_image = c.getString("employee_image");
                                String employee_type_id = c.getString("employee_type_id");
                                String employee_type = c.getString("employee_type");

                                // Only these six text fields are URL-decoded; for example "A%20B"
                                // or "A+B" becomes "A B". The other fields are stored exactly as
                                // received.
                                String employee_name_utf8 = URLDecoder.decode(employee_name, "utf-8");
                                String employee_qualification_utf8 = URLDecoder.decode(employee_qualification, "utf-8");
                                String employee_gender_utf8 = URLDecoder.decode(employee_gender, "utf-8");
                                String employee_designation_utf8 = URLDecoder.decode(employee_designation, "utf-8");
                                String employee_country_utf8 = URLDecoder.decode(employee_country, "utf-8");
                                String employee_address_utf8 = URLDecoder.decode(employee_address, "utf-8");

                                HashMap<String, String> map = new HashMap<>();

                                map.put("user_id", user_id);
                                map.put("employee_id", employee_id);
                                map.put("employee_unique_id", employee_unique_id);
                                map.put("employee_name", employee_name_utf8);
                                map.put("employee_qualification", employee_qualification_utf8);
                                map.put("employee_date_of_birth", employee_date_of_birth);
                                map.put("employee_gender", employee_gender_utf8);
                                map.put("employee_join_date", employee_join_date);
                                map.put("employee_blood_group", employee_blood_group);
                                map.put("employee_designation", employee_designation_utf8);
                                map.put("employee_country", employee_country_utf8);
                                map.put("employee_country_id", employee_country_id);
                                map.put("employee_email", employee_email);
                                map.put("employee_address", employee_address_utf8);
                                map.put("employee_mobile_personal", employee_mobile_personal);
                                map.put("employee_mobile_office", employee_mobile_office);
                                map.put("employee_phone_home", employee_phone_home);
                                map.put("employee_phone_personal", employee_phone_personal);
                                map.put("employee_phone_office", employee_phone_office);
                                map.put("employee_image", employee_image);
                                map.put("employee_type_id", employee_type_id);
                                map.put("employee_type", employee_type);
                                list.add(map);

                                // The accumulated list is written as a JSON array of string maps
                                // and stored through createLoginSession before the dashboard
                                // starts.
                                Gson gson = new Gson();
                                List<HashMap<String, String>> txt = new ArrayList<>();
                                txt.addAll(list);
                                String alldata = gson.toJson(txt);
                                session.createLoginSession(alldata);
                                // The dashboard is started over this screen, and this activity is
                                // not finished here, so it stays on the back stack.
                                startActivity(new Intent(getActivity(), Dashboard.class));
                                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                                Snackbar snackbar = Snackbar.make(lay_login, "Successfully Signed-In", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                snackbar.show();
                            } catch (JSONException e) {
                                Snackbar snackbar = Snackbar.make(lay_login, "Please Try Again", Snackbar.LENGTH_SHORT);
                                snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                                snackbar.show();
                            } catch (UnsupportedEncodingException e) {
                            }
                        } else if (s.contains("Wrong")) {
                            Snackbar snackbar = Snackbar.make(lay_login, "Wrong Username or Password", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        } else if (s.contains("Failure")) {
                            Snackbar snackbar = Snackbar.make(lay_login, "User Doest Not Exist", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        } else {
                            Snackbar snackbar = Snackbar.make(lay_login, "Please Try Again", Snackbar.LENGTH_SHORT);
                            snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        Snackbar snackbar = Snackbar.make(lay_login, "Please Try Again", Snackbar.LENGTH_SHORT);
                        snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                        snackbar.show();
                    }
                } else {
                    Snackbar snackbar = Snackbar.make(lay_login, "Server Error", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundResource(R.color.colorPrimaryDark);
                    snackbar.show();
                }
                // Reached on every outcome except a detached fragment, so the progress view always
                // hides and all four controls come back.
                lay_pb.setVisibility(View.GONE);
                et2.setEnabled(true);
                et1.setEnabled(true);
                btn1.setEnabled(true);
                btn22.setEnabled(true);
            }
        }
        LoginUser cu = new LoginUser();
        // Runs only on the UI thread, since execute must be called there and onPreExecute touches
        // the views.
        cu.execute(a, b, token[0], simno, imei, handset, macaddr);
    }

    /**
     * Fills imei, then simno, then macaddr, in that order. Any exception leaves the remaining
     * fields at their previous values, which start as "".
     */
    private void getDeviceUuId() {
        try {
            TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String android_id = "";
            // On API 26 and above, a missing READ_PHONE_STATE returns at once, so none of the
            // three fields is updated.
            if (Build.VERSION.SDK_INT >= 26) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    android_id = manager.getImei();
                }
            } else {
                // Below API 26, the device ID is used when present; otherwise it falls back to the
                // Settings.Secure ANDROID_ID string.
                if (manager.getDeviceId() != null) {
                    android_id = manager.getDeviceId();
                } else {
                    android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
            imei = android_id;
            // The SIM serial is read only when a SIM is detected; otherwise simno is set to "".
            if (isSimAvailable(getActivity())) {
                android_id = manager.getSimSerialNumber();
            } else {
                android_id = "";
            }
            simno = android_id;
            macaddr = getMacAddr();
        } catch (Exception e) {
        }
    }

    public boolean isSimAvailable(Context c) {
        if (Build.VERSION.SDK_INT >= 22) {
            SubscriptionManager sm = (SubscriptionManager) c.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // Without READ_PHONE_STATE this reports a SIM as present, so the caller goes on to
            // read the SIM serial.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            // Only slots 0 and 1 are checked; an active subscription in either one counts as a
            // SIM.
            SubscriptionInfo simc1 = sm.getActiveSubscriptionInfoForSimSlotIndex(0);
            SubscriptionInfo simc2 = sm.getActiveSubscriptionInfoForSimSlotIndex(1);
            return simc1 != null || simc2 != null;

        } else {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Before API 22, a non-null SIM serial number is the only test for a SIM.
            return tm.getSimSerialNumber() != null;
        }
    }

    public static String getMacAddr() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0, in any letter case, is used; the first match
                // returns. If none matches, the loop ends and "" is returned.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // b & 0xFF turns the signed byte into 0 to 255, so -1 gives "ff". Values are
                    // not zero-padded, so the bytes 0x0A and 0xFF give "a:ff".
                    res1.append(Integer.toHexString(b & 0xFF) + ":");
                }

                if (res1.length() > 0) {
                    // Removes the trailing colon added after the last byte.
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "";
    }
}
