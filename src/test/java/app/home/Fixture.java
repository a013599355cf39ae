/*
 * Shared test setup: runs a local server and points the app at it through the "baseUrl" default
 * preference, which setting prefers over the string resource. It also writes the session
 * preferences directly and builds MainActivity through its full lifecycle. The server sits in a
 * static field so that stopServer, called in each test's teardown, can shut it down; a test is
 * expected to start a server, store a session and only then start the activity.
 */
package app.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;


import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.library.SessionManager;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Path;
import java.nio.file.Paths;

import server.BannerServer;

/** Starts the server in stubs/, stores a session as the login leaves it, and starts MainActivity. */
class Fixture {
    /**
     * The running server, or null after stopServer.
     */
    static HttpServer server;

    static void startServer(Path data) throws Exception {
        useServer(BannerServer.start(0, data));
    }

    /** Points the app's server address at a started server. */
    static void useServer(HttpServer started) {
        server = started;
        Context context = RuntimeEnvironment.getApplication();
        // Written with commit, not apply, so the value is stored before the activity reads it; the
        // trailing "/" keeps to the rule that the address ends in a slash.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("baseUrl", "http://localhost:" + server.getAddress().getPort() + "/").commit();
    }

    static void startServer() throws Exception {
        // Resolved against the test's working directory.
        startServer(Paths.get("stubs/data"));
    }

    /** Stores a session; the one SessionManager of an earlier test's application is dropped. */
    static void storeSession(String idmem, String saldo, String komisi, String poin, String level) throws Exception {
        java.lang.reflect.Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        // Written straight to the file SessionManager reads, with commit, so the values are in
        // place before the next read.
        context.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString("idmem", idmem).putString("saldo", saldo).putString("komisi", komisi)
                .putString("poin", poin).putString("level", level).commit();
    }

    static ActivityController<MainActivity> start() {
        // setup runs create, start, postCreate, resume and visible, so the fragments are already
        // resumed when it returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the banner reply has been handled. */
    static RecyclerView awaitBanners(MainActivity activity, boolean adapterExpected) throws InterruptedException {
        RecyclerView banners = activity.findViewById(R.id.rv_banner);
        // With an adapter expected, polls up to 100 times, about 5 s, and stops as soon as one is
        // set; otherwise it always runs 20 rounds, about 1 s, giving the background reply real
        // time to arrive while idle runs what it posted.
        for (int i = 0; i < 100 && (adapterExpected ? banners.getAdapter() == null : i < 20); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return banners;
    }

    static String dialogText(android.app.AlertDialog dialog) {
        return shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
    }

    static void press(android.app.AlertDialog dialog, int button) {
        // Idling after the click runs whatever the listener posted, such as a started activity.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stopServer() {
        if (server != null) {
            // stop(0) closes at once, without waiting for exchanges still in progress.
            server.stop(0);
            server = null;
        }
    }
}
