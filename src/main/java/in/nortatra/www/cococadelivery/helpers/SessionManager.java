/*
 * Keeps the app's login flag, login string, exit flag and cached order data in one private
 * SharedPreferences file. Each create method writes its keys through the single editor made in the
 * constructor and commits synchronously. Each matching get method reads those keys back into a new
 * HashMap keyed by the same constants, so a get returns only what the last create stored. The
 * cached lists are JSON text that other screens parse later. logoutUser wipes the whole file
 * before sending the user to Login.
 */
package in.nortatra.www.cococadelivery.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import in.nortatra.www.cococadelivery.activities.Login;

import java.util.HashMap;

public class SessionManager {
    // Shared preferences file name
    private static final String PREF_NAME = "NORTATRA";
    /**
     * Private key for the boolean that createLoginSession sets and isLoggedIn reads; it is not
     * public, so outside code reaches it only through those two methods.
     */
    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_EXIT = "exit";
    /**
     * The four SENDER_ keys hold dashboard counts as strings; getSenderCountSession falls back to
     * "0" for each, so a fresh install reads zeros rather than null.
     */
    public static final String SENDER_DELIVERED = "sender_delivered";
    public static final String SENDER_PENDING = "sender_pending";
    public static final String SENDER_CANCELLED = "sender_cancelled";
    public static final String SENDER_AMOUNT = "sender_amount";
    /**
     * Each numbered pair stores two JSON arrays as text: Sender_Order_Details reads slot 1 as
     * order headers and slot 2 as product lines, matched by inventory_unique_id.
     */
    public static final String KEY_DELIVERED1 = "delivered1";
    public static final String KEY_DELIVERED2 = "delivered2";
    public static final String KEY_PENDING1 = "pending1";
    public static final String KEY_PENDING2 = "pending2";
    public static final String KEY_CANCELLED1 = "cancelled1";
    public static final String KEY_CANCELLED2 = "cancelled2";
    /**
     * Of the three report slots, Sender_Order_Details reads only 2 (headers) and 3 (products);
     * slot 1 is written and read here like the others.
     */
    public static final String KEY_REPORTS1 = "reports1";
    public static final String KEY_REPORTS2 = "reports2";
    public static final String KEY_REPORTS3 = "reports3";
    public static final String KEY_NOTIFICATION = "notificaion";
    // Shared Preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        // MODE_PRIVATE keeps the file to the app; every instance opens the same "NORTATRA" file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one editor is reused by every create method, and each of them commits before
        // returning, so no edit is left pending between calls.
        editor = pref.edit();
    }

    /**
     * Sets the logged-in flag and the login string in one commit, so isLoggedIn and
     * getLoginSession agree once it returns.
     */
    public void createLoginSession(String login){
        editor.putBoolean(IS_LOGIN, true);
        // Storing login in pref
        editor.putString(KEY_LOGIN, login);
        // commit changes
        editor.commit();
    }
    public HashMap<String, String> getLoginSession(){
        HashMap<String, String> login = new HashMap<String, String>();

        // Null when no login has been stored, for example before the first createLoginSession or
        // after logoutUser.
        login.put(KEY_LOGIN, pref.getString(KEY_LOGIN, null));

        return login;
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException before
     * anything is written.
     */
    public void createExitSession(Boolean exit){
        editor.putBoolean(KEY_EXIT, exit);
        // commit changes
        editor.commit();
    }
    /**
     * All four counts share one commit; putString with a null value removes that key, which
     * getSenderCountSession then reads back as "0".
     */
    public void createSenderCountSession(String delivered, String pending, String cancelled, String amount){
        editor.putString(SENDER_DELIVERED, delivered);
        editor.putString(SENDER_PENDING, pending);
        editor.putString(SENDER_CANCELLED, cancelled);
        editor.putString(SENDER_AMOUNT, amount);
        editor.commit();
    }
    public HashMap<String, String> getSenderCountSession(){
        HashMap<String, String> sender = new HashMap<String, String>();
        sender.put(SENDER_DELIVERED, pref.getString(SENDER_DELIVERED, "0"));
        sender.put(SENDER_PENDING, pref.getString(SENDER_PENDING, "0"));
        sender.put(SENDER_CANCELLED, pref.getString(SENDER_CANCELLED, "0"));
        sender.put(SENDER_AMOUNT, pref.getString(SENDER_AMOUNT, "0"));
        return sender;
    }
    public void createDeliveredSession(String d1, String d2){
        editor.putString(KEY_DELIVERED1, d1);
        editor.putString(KEY_DELIVERED2, d2);
        // commit changes
        editor.commit();
    }
    public HashMap<String, String> getDeliveredSession(){
        HashMap<String, String> delivered = new HashMap<String, String>();
        // Defaults here are null, not empty arrays, so a caller that parses these values has to
        // cope with a cache that was never filled.
        delivered.put(KEY_DELIVERED1, pref.getString(KEY_DELIVERED1, null));
        delivered.put(KEY_DELIVERED2, pref.getString(KEY_DELIVERED2, null));
        return delivered;
    }

    public void createPendingSession(String d1, String d2){
        editor.putString(KEY_PENDING1, d1);
        editor.putString(KEY_PENDING2, d2);
        // commit changes
        editor.commit();
    }
    public HashMap<String, String> getPendingSession(){
        HashMap<String, String> pending = new HashMap<String, String>();
        pending.put(KEY_PENDING1, pref.getString(KEY_PENDING1, null));
        pending.put(KEY_PENDING2, pref.getString(KEY_PENDING2, null));
        return pending;
    }

    public void createCancelledSession(String d1, String d2){
        editor.putString(KEY_CANCELLED1, d1);
        editor.putString(KEY_CANCELLED2, d2);
        // commit changes
        editor.commit();
    }
    public HashMap<String, String> getCancelledSession(){
        HashMap<String, String> cancelled = new HashMap<String, String>();
        cancelled.put(KEY_CANCELLED1, pref.getString(KEY_CANCELLED1, null));
        cancelled.put(KEY_CANCELLED2, pref.getString(KEY_CANCELLED2, null));
        return cancelled;
    }
    public void createReportsSession(String d1, String d2, String d3){
        editor.putString(KEY_REPORTS1, d1);
        editor.putString(KEY_REPORTS2, d2);
        editor.putString(KEY_REPORTS3, d3);
        // commit changes
        editor.commit();
    }
    public HashMap<String, String> getReportsSession(){
        HashMap<String, String> reports = new HashMap<String, String>();
        reports.put(KEY_REPORTS1, pref.getString(KEY_REPORTS1, null));
        reports.put(KEY_REPORTS2, pref.getString(KEY_REPORTS2, null));
        reports.put(KEY_REPORTS3, pref.getString(KEY_REPORTS3, null));
        return reports;
    }
    public void createNotificationSession(String d1){
        editor.putString(KEY_NOTIFICATION, d1);
        // commit changes
        editor.commit();
    }
    public HashMap<String, String> getNotificationSession(){
        HashMap<String, String> reports = new HashMap<String, String>();
        reports.put(KEY_NOTIFICATION, pref.getString(KEY_NOTIFICATION, null));
        return reports;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // commit writes the cleared file synchronously, before Login starts, so the new screen
        // sees isLoggedIn as false; clear also drops the exit flag and every cached list.
        editor.commit();
        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, Login.class);
        // Clears the screens above Login; NEW_TASK is needed because the context may not be an
        // Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Adds the new task flag
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starting Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     * **/
    // Get Login State
    public boolean isLoggedIn(){
        // False on a fresh or cleared file, through the default.
        return pref.getBoolean(IS_LOGIN, false);
    }
    public boolean isExit(){
        // Defaults to false until createExitSession stores a value.
        return pref.getBoolean(KEY_EXIT, false);
    }
}
