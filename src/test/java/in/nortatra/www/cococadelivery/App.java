package in.nortatra.www.cococadelivery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.squareup.picasso.PicassoProvider;

import backend.Backend;
import in.nortatra.www.cococadelivery.activities.Dashboard;
import in.nortatra.www.cococadelivery.activities.Login;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The tests' base: drives the app as a user would, from the Login screen, under Robolectric and
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class App {

    /** Counts the app's requests (its AsyncTasks), which run one after another as on a phone. */
    static final AtomicInteger requests = new AtomicInteger();
    static final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** The controller of the activity that the app showed last, to turn the phone with. */
    static ActivityController<? extends Activity> shown;

    @Before
    public void countRequests() {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            requests.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    requests.decrementAndGet();
                }
            });
        });
    }

    /**
     * Lets the messages of a test time out before the next: Robolectric empties the main looper
     * between tests, and a snackbar left showing would keep the next test's first one from ever
     * showing.
     */
    @After
    public void letMessagesTimeOut() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    static final String[] SIGN_IN_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void backend() throws Exception {
        Backend.start();
    }

    /**
     * Starts the app at its launcher. The system would create the manifest's content providers
     * as the app starts; Robolectric creates them only when asked, and Picasso needs its own.
     */
    static Login launch() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        shown = Robolectric.buildActivity(Login.class).setup();
        return (Login) shown.get();
    }

    /** Signs in through the Login screen, permissions granted, and opens the Dashboard it starts. */
    static Dashboard signIn(String user, String password) throws Exception {
        backend();
        shadowOf(app()).grantPermissions(SIGN_IN_PERMISSIONS);
        Login login = launch();
        type(login, R.id.et1, user);
        type(login, R.id.et2, password);
        click(login, R.id.btn1);
        return (Dashboard) next(login);
    }

    /**
     * Creates and shows the next of the app's activities that the given one started, or returns
     * null when it started none (the system's permission dialog is passed over).
     */
    static Activity next(Activity from) throws Exception {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(from.getPackageName())) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, intent).setup();
                return shown.get();
            }
        }
        return null;
    }

    /**
     * Answers the activity's last permission request as the system's dialog does, granting the
     * permissions whose result is PERMISSION_GRANTED.
     */
    static void answerPermissions(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
        settle();
    }

    /**
     * Taps the view while the network holds its request back, and turns the phone before the
     * answer comes, so that the system makes the activity anew; then lets the answer come, or
     * none when the server is gone. Returns the activity made anew.
     */
    static Activity turnWhileLoading(View view, boolean serverGone) throws Exception {
        CountDownLatch network = new CountDownLatch(1);
        worker.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shown.recreate();
        if (serverGone) {
            Backend.stop();
        }
        network.countDown();
        try {
            settle();
        } finally {
            backend();
        }
        return shown.get();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Taps the view, once the message of the last tap has gone (a snackbar queued behind another
     * never shows under Robolectric's clock), and lets its work finish.
     */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        view.performClick();
        settle();
    }

    /**
     * Lets the requests finish and the main looper run what they post, animations included:
     * 600 ms of the looper's clock after all is quiet, less than a snackbar stays.
     */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0, quiet = 0; i < 1000 && quiet < 6; i++) {
            if (requests.get() > 0) {
                // A request is out: run what is due, but let no time pass on the looper's clock.
                looper.idle();
                quiet = 0;
                pause(10);
            } else {
                looper.idleFor(Duration.ofMillis(100));
                quiet = looper.isIdle() ? quiet + 1 : 0;
            }
        }
    }

    /**
     * Waits for work off the app's requests until the condition holds: Picasso's, whose threads
     * wait on the looper's clock too.
     */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            pause(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of the newest snackbar the activity shows, or null. */
    static String snackbar(Activity activity) {
        List<TextView> found = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), found);
        String text = null;
        for (TextView view : found) {
            if (view.getId() == android.support.design.R.id.snackbar_text) {
                text = view.getText().toString();
            }
        }
        return text;
    }

    /** The shown text views under a view, in layout order. */
    static List<TextView> texts(View view, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static void locateAt(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The rest of the stand-in's last log line that begins with the prefix, or null. */
    static String lastLogged(String prefix) throws Exception {
        String rest = null;
        for (String line : Files.readAllLines(Paths.get("target/backend/backend.log"))) {
            if (line.startsWith(prefix)) {
                rest = line.substring(prefix.length());
            }
        }
        return rest;
    }

    /** What the stand-in logged of the last update of the order. */
    static String lastUpdate(String order) throws Exception {
        return lastLogged("order " + order + " -> ");
    }

    /** The screen that the Dashboard shows. */
    static Fragment screen(Dashboard dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_db);
    }

    static View row(Activity activity, int position) {
        return row((RecyclerView) activity.findViewById(R.id.recyclerView), position);
    }

    /** The row of a list, scrolled into view as a user would. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String getString(int id) {
        return app().getString(id);
    }
}
