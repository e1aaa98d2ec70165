/*
 * Shows the notifications for a signed-in sender in a list, using the session as the single cache
 * between fetching and display. onCreateView reads the logged-in employee from the session and
 * builds the progress dialog. If a network is available, it posts the employee type id to the
 * notification endpoint on a background task, and that task writes the decoded entries back into
 * the notification session. The online and offline paths both render through showNotification,
 * which reads that cache, switches between the list and the empty-state layout, and binds a fresh
 * adapter. The back button and every row replace this fragment with the sender home page.
 */
package in.nortatra.www.cococadelivery.sender.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import in.nortatra.www.cococadelivery.R;
import in.nortatra.www.cococadelivery.helpers.CheckNetwork;
import in.nortatra.www.cococadelivery.helpers.RequestHandler;
import in.nortatra.www.cococadelivery.helpers.SessionManager;
import in.nortatra.www.cococadelivery.helpers.URL;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sender_Notification extends Fragment {
    /**
     * Views looked up on the host activity rather than on this fragment's layout, so they exist
     * only while attached to an activity that has these ids.
     */
    FrameLayout lay_frame;
    LinearLayout lay_frame1;
    TextView ab_tv1;
    Typeface custom_font;
    LinearLayout lay_back;

    /**
     * Filled by getuserdetails; of these, only employee_type_id is read here, as the single POST
     * parameter of GetNotification.
     */
    String employee_id, employee_unique_id, employee_country_id, employee_type_id, employee_type, employee_name;

    TextView tv;

    Dialog dialogs;

    LinearLayout list_lay, list_lay1, list_lay2;
    /**
     * Scratch buffer for one fetch: filled in onPostExecute, serialized into the session, then
     * replaced so a later fetch does not append to old entries.
     */
    ArrayList<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();

    SessionManager session;

    RecyclerView recyclerView;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager lmanager;

    /**
     * Order matters: the font, session and user details are loaded before the request is built,
     * and the RecyclerView and dialog exist before either showNotification or
     * GetNotification.onPreExecute can touch them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sender__notification, container, false);

        session = new SessionManager(getActivity());

        custom_font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/OpenSans-Regular.ttf");
        // Swaps the host's toolbar: the frame with lay_frame is hidden and the lay_frame1 bar,
        // titled with the notification string, is shown.
        lay_frame = (FrameLayout) getActivity().findViewById(R.id.lay_frame);
        lay_frame.setVisibility(View.GONE);
        lay_frame1 = (LinearLayout) getActivity().findViewById(R.id.lay_frame1);
        lay_frame1.setVisibility(View.VISIBLE);
        ab_tv1 = (TextView) getActivity().findViewById(R.id.ab_tv1);
        ab_tv1.setTypeface(custom_font);
        ab_tv1.setText(getString(R.string.notification));
        lay_back = (LinearLayout) getActivity().findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The exit session is set to false before going home; any exception from the
                    // session or transaction is swallowed, so the click silently does nothing on
                    // failure.
                    session.createExitSession(false);
                    loadfragment1(new Sender_HomePage());
                } catch (Exception e) {
                }
            }
        });

        list_lay = (LinearLayout) view.findViewById(R.id.list_lay);
        list_lay1 = (LinearLayout) view.findViewById(R.id.list_lay1);
        list_lay2 = (LinearLayout) view.findViewById(R.id.list_lay2);

        tv = (TextView) view.findViewById(R.id.tv);
        tv.setTypeface(custom_font);

        // Must run before GetNotification is executed, since doInBackground reads employee_type_id
        // from the fields set here.
        getuserdetails();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        lmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lmanager);

        // Cancelable and outside-touch cancel are both off, so the spinner stays until
        // onPostExecute dismisses it.
        dialogs = new Dialog(getActivity());
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogs.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogs.setContentView(R.layout.progressbar);
        dialogs.setCancelable(false);
        dialogs.setCanceledOnTouchOutside(false);

        boolean inter = CheckNetwork.isInternetAvailable(getActivity());
        if (inter) {
            GetNotification ret = new GetNotification();
            ret.execute();
        } else {
            // Offline: show the notifications cached in the session
            showNotification();
            Snackbar snackbar = Snackbar
                    .make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundResource(R.color.colorPrimaryDark);
            snackbar.show();
        }

        return view;
    }

    /**
     * Differs from loadfragment only in its animations (slide_in2/slide_out2); both replace
     * whatever is in frame_db without adding to the back stack.
     */
    private void loadfragment1(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in2, R.anim.slide_out2);
        transaction.replace(R.id.frame_db, fragment);
        transaction.commit();
    }

    /**
     * The login value is a JSON array; Gson yields a list of maps, which is rewrapped as a
     * JSONArray so getString can be used, and only element 0 is read. If a key is missing, the
     * JSONException is logged and the later fields stay null.
     */
    private void getuserdetails() {
        HashMap<String, String> user = session.getLoginSession();
        String userjsonstring = user.get("login");
        Gson gson = new Gson();
        ArrayList<HashMap<String, String>> results = gson.fromJson(userjsonstring, ArrayList.class);
        JSONArray jsonArray = new JSONArray(results);
        try {
            JSONObject obj = jsonArray.getJSONObject(0);
            employee_id = obj.getString("employee_id");
            employee_unique_id = obj.getString("employee_unique_id");
            employee_country_id = obj.getString("employee_country_id");
            employee_type_id = obj.getString("employee_type_id");
            employee_type = obj.getString("employee_type");
            employee_name = obj.getString("employee_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one POST for the current employee type and refreshes the notification cache; the UI is
     * then rebuilt from the cache, not from the response directly.
     */
    class GetNotification extends AsyncTask<String, String, String> {

        RequestHandler rh = new RequestHandler();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // dialogs is created in onCreateView before execute(), so it is never null here.
            dialogs.show();
        }

        @Override
        protected String doInBackground(String... param) {
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();
            nameValuePairs.put("employee_type_id", employee_type_id);

            // Runs off the main thread; the returned body string (possibly null) is handed to
            // onPostExecute on the main thread.
            String s = rh.sendPostRequest(URL.SENDER_NOTIFICATION, nameValuePairs);
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The fragment may be detached by the time the request returns; touching views or
            // getActivity() after that would fail, so processing stops.
            if (getActivity() == null) {
                return;
            }
            if (result != null) {
                // The status is found by substring match on the raw body, so a body containing
                // "Success" anywhere takes this branch and is then parsed as a JSON object with a
                // "result" array.
                if (result.contains("Success")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String notification_datetime = obj.getString("notification_datetime");
                            String notification_date = obj.getString("notification_date");
                            String notification_time = obj.getString("notification_time");
                            String notification_head = obj.getString("notification_head");
                            String notification_content = obj.getString("notification_content");
                            // Content arrives URL-encoded and is decoded once here, before
                            // caching, so showNotification does not decode it again; for example
                            // "Order%20ready+now" becomes "Order ready now".
                            notification_content = URLDecoder.decode(notification_content, "utf-8");
                            String notification_path = obj.getString("notification_path");
                            String notification_read = obj.getString("notification_read");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("notification_datetime", notification_datetime);
                            map.put("notification_date", notification_date);
                            map.put("notification_time", notification_time);
                            map.put("notification_head", notification_head);
                            map.put("notification_content", notification_content);
                            map.put("notification_path", notification_path);
                            map.put("notification_read", notification_read);
                            // Each entry keeps all seven fields under the same keys that
                            // showNotification later expects.
                            list1.add(map);
                        }
                        // Cache the fetched notifications in the session; showNotification reads them from there
                        session.createNotificationSession("");
                        Gson gson = new Gson();
                        List<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();
                        results.addAll(list1);
                        String jsonString = gson.toJson(results);
                        // Written as a JSON array of maps, the same shape that showNotification
                        // parses back with Gson.
                        session.createNotificationSession(jsonString);
                        list1.clear();
                        list1 = new ArrayList<HashMap<String, String>>();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else if (result.contains("Empty")) {
                    // An "Empty" response clears the cache so entries from an earlier fetch are
                    // not shown.
                    session.createNotificationSession("");
                }
            } else {
                // A null body means the request produced nothing; the snackbar reports it, but
                // whatever is cached is still shown by the call below.
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(android.R.id.content), "Server Error", Snackbar.LENGTH_LONG);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundResource(R.color.colorPrimaryDark);
                snackbar.show();
            }
            // Runs for every outcome that reaches this point, so the screen always reflects the
            // session cache after a fetch.
            showNotification();
            dialogs.dismiss();
        }
    }

    private void showNotification() {
        HashMap<String, String> noti = session.getNotificationSession();
        // The cache is read under the key "notificaion"; it must match the key the session manager
        // writes with createNotificationSession.
        String notificationstring = noti.get("notificaion");
        Gson gson = new Gson();
        ArrayList<HashMap<String, String>> results = gson.fromJson(notificationstring, ArrayList.class);

        // No parsed list shows the empty-state layout list_lay2, the same as an empty list; only a
        // non-empty list shows list_lay1 and binds rows.
        if (results != null) {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            if (results.isEmpty()) {
                list_lay1.setVisibility(View.GONE);
                list_lay2.setVisibility(View.VISIBLE);
            } else {
                list_lay1.setVisibility(View.VISIBLE);
                list_lay2.setVisibility(View.GONE);
                try {
                    // Gson's maps are rewrapped so getString enforces that every key exists; a
                    // single entry missing a key raises JSONException and no new adapter is set.
                    JSONArray array = new JSONArray(results);
                    for (int no = 0; no < results.size(); no++) {
                        final JSONObject obj = array.getJSONObject(no);
                        String notification_datetime = obj.getString("notification_datetime");
                        String notification_date = obj.getString("notification_date");
                        String notification_time = obj.getString("notification_time");
                        String notification_head = obj.getString("notification_head");
                        String notification_content = obj.getString("notification_content");
                        String notification_path = obj.getString("notification_path");
                        String notification_read = obj.getString("notification_read");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("notification_datetime", notification_datetime);
                        map.put("notification_date", notification_date);
                        map.put("notification_time", notification_time);
                        map.put("notification_head", notification_head);
                        map.put("notification_content", notification_content);
                        map.put("notification_path", notification_path);
                        map.put("notification_read", notification_read);
                        list.add(map);
                    }
                    // A new adapter is built on every call, replacing any earlier one rather than
                    // updating it.
                    adapter = new RLVAdapters(getActivity(), list);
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
     * Binds notification maps to list_notification rows: the initial of the path, the head, and
     * the content.
     */
    private class RLVAdapters extends RecyclerView.Adapter<RLVAdapters.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> alNameA;

        public RLVAdapters(Context context, ArrayList<HashMap<String, String>> alNameA) {
            this.context = context;
            this.alNameA = alNameA;
        }

        @Override
        public RLVAdapters.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_notification, parent, false);
            RLVAdapters.ViewHolder vh = new RLVAdapters.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(RLVAdapters.ViewHolder holder, final int position) {
            // Only head, content and path are shown; the other fields are read through toString,
            // so each of those keys must hold a non-null value or binding throws.
            alNameA.get(position).get("notification_datetime").toString();
            alNameA.get(position).get("notification_date").toString();
            alNameA.get(position).get("notification_time").toString();
            String notification_head = alNameA.get(position).get("notification_head").toString();
            String notification_content = alNameA.get(position).get("notification_content").toString();
            String notification_path = alNameA.get(position).get("notification_path").toString();
            alNameA.get(position).get("notification_read").toString();

            // The badge letter is the upper-cased first character of the path, for example
            // "parcel/12" gives "P"; an empty path gives an empty badge.
            String firstLetter = notification_path.isEmpty() ? "" : notification_path.substring(0, 1).toUpperCase();
            holder.tv.setText(firstLetter);
            holder.tv1.setText(notification_head);
            holder.tv2.setText(notification_content);

            // Rotate the circle background by position
            if (position % 4 == 0) {
                holder.img2.setImageResource(R.drawable.ripple_circle6);
                holder.tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (position % 3 == 0) {
                holder.img2.setImageResource(R.drawable.ripple_circle5);
                holder.tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else if (position % 2 == 0) {
                holder.img2.setImageResource(R.drawable.ripple_circle4);
                holder.tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                holder.img2.setImageResource(R.drawable.ripple_circle3);
                holder.tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }

            // Each row's click ignores which notification was tapped and goes to the sender home
            // page with the slide_in1/slide_out1 animations.
            holder.lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        session.createExitSession(false);
                        loadfragment(new Sender_HomePage());
                    } catch (Exception e) {
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return alNameA.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tv1, tv2;
            public LinearLayout lay, lay1;
            public ImageView img1, img2;
            public FrameLayout frame_tv;
            public TextView tv;

            /**
             * Uses the outer fragment's custom_font, which onCreateView sets before any adapter
             * exists.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                frame_tv = (FrameLayout) itemView.findViewById(R.id.frame_tv);
                lay = (LinearLayout) itemView.findViewById(R.id.lay);
                lay1 = (LinearLayout) itemView.findViewById(R.id.lay1);
                img2 = (ImageView) itemView.findViewById(R.id.img2);

                tv1 = (TextView) itemView.findViewById(R.id.tv1);
                tv2 = (TextView) itemView.findViewById(R.id.tv2);
                tv1.setTypeface(custom_font);
                tv2.setTypeface(custom_font);

                tv = (TextView) itemView.findViewById(R.id.tv);
                tv.setTypeface(custom_font);
            }
        }
    }

    /**
     * Same replacement as loadfragment1 but with slide_in1/slide_out1, used by row clicks instead
     * of the back button.
     */
    private void loadfragment(Fragment fragment) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in1, R.anim.slide_out1);
        transaction.replace(R.id.frame_db, fragment);
        transaction.commit();
    }
}
