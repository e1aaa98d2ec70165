/*
 * Holds the server endpoints as compile-time constants: one shared base address and one full
 * address per call, with the sender screens' calls under a common sender path.
 */
package in.nortatra.www.cococadelivery.helpers;

/**
 * Each address is written out in full rather than built from the URL constant, so changing the
 * host means editing every constant.
 */
public class URL {
    public static final String URL = "https://backend.example";
    public static final String LOGIN = "https://backend.example/android/employee-app/login.php";
    public static final String SENDOTP = "https://backend.example/android/employee-app/forget_sendotp.php";
    public static final String VERIFY = "https://backend.example/android/employee-app/forget_verifyotp.php";
    public static final String CHANGEPASSWORD = "https://backend.example/android/employee-app/change_password.php";
    public static final String SENDER_NOTIFICATION = "https://backend.example/android/employee-app/sender/sender_notification.php";
    public static final String SENDER_PROFILE = "https://backend.example/android/employee-app/sender/sender_profile.php";
    public static final String SENDER_COUNT = "https://backend.example/android/employee-app/sender/sender_count.php";
    /**
     * SENDER_DELIVERED, SENDER_PENDING and SENDER_CANCELLED share names with SessionManager keys
     * that hold cached data; qualify them with their class to tell them apart.
     */
    public static final String SENDER_DELIVERED = "https://backend.example/android/employee-app/sender/sender_delivered.php";
    public static final String SENDER_PENDING = "https://backend.example/android/employee-app/sender/sender_pending.php";
    public static final String SENDER_CANCELLED = "https://backend.example/android/employee-app/sender/sender_cancelled.php";
    public static final String SENDER_REPORT = "https://backend.example/android/employee-app/sender/sender_reports.php";
    public static final String SENDER_ORDER = "https://backend.example/android/employee-app/sender/sender_order_details.php";
    public static final String SENDER_SCAN_URL = "https://backend.example/android/employee-app/sender/sender_scan_order.php";
}
