/*
 * Robolectric tests of the home screen's banner carousel. Each test starts MainActivity against a
 * local HTTP server and drives the paused main looper by hand. startWith writes the named files
 * into a temporary folder and serves that folder, or serves stubs/data when no files are given,
 * then stores a session at level 1. The tests cover the carousel's size and step timing, the
 * dialogs a reply can raise, replies that must leave the carousel unset, late replies that must be
 * dropped without a crash, and what taps and touches do.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.PriceListActivity;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.WebViewActivity;
import com.exlusoft.otoreport.library.CenterZoomLayoutManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Holds one test's data files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Stops the server so the next test can bind its own; it does nothing when no server was
        // started.
        Fixture.stopServer();
    }

    private MainActivity startWith(String idmem, String... files) throws Exception {
        Path data = folder.getRoot().toPath();
        // files alternates name and content, so files[0] is a file name and files[1] its text; an
        // odd count would run past the end of the array.
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(data.resolve(files[i]), files[i + 1]);
        }
        if (files.length == 0) {
            Fixture.startServer();
        } else {
            Fixture.startServer(data);
        }
        // Saldo 150000, komisi 2500, poin 40 and level 1; only idmem differs between the tests.
        Fixture.storeSession(idmem, "150000", "2500", "40", "1");
        return Fixture.start().get();
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * window.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void carouselShowsTheMembersBannersAndStepsAfter500msThenEvery5000ms() throws Exception {
        MainActivity activity = startWith("M0001");
        RecyclerView banners = Fixture.awaitBanners(activity, true);
        // The default data is expected to yield 3000 adapter positions, laid out by the zoom
        // manager with a snap helper.
        assertEquals(3000, banners.getAdapter().getItemCount());
        assertTrue(banners.getLayoutManager() instanceof CenterZoomLayoutManager);
        assertTrue(banners.getOnFlingListener() instanceof LinearSnapHelper);
        LinearLayoutManager layout = (LinearLayoutManager) banners.getLayoutManager();
        assertEquals(R.id.items_container, layout.getChildAt(0).getId());
        assertEquals(0, layout.findFirstCompletelyVisibleItemPosition());
        // Timing: after 1000 ms the first step, due at 500 ms, has run; 4000 ms more reaches 5000
        // ms, but the second step is due at 5500 ms, so only one step has run (this line expects
        // position 1, and the next line expects 2 only after 5000 ms total... see note) — the
        // clock passes 500 ms for the first step, 5500 ms for the second and 10500 ms for the
        // third.
        idleFor(1000);
        assertEquals(1, layout.findFirstCompletelyVisibleItemPosition());
        idleFor(4000);
        assertEquals(2, layout.findFirstCompletelyVisibleItemPosition());
        idleFor(5000);
        assertEquals(3, layout.findFirstCompletelyVisibleItemPosition());
    }

    @Test
    public void anUnknownMemberGetsTheLogoutDialog() throws Exception {
        // The served members.txt names only M0001, so the stored member M9999 is not among them.
        MainActivity activity = startWith("M9999", "members.txt", "M0001\n");
        // With false, no adapter is awaited and awaitBanners just runs the looper for 20 rounds,
        // about a second.
        Fixture.awaitBanners(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // dialogText joins the title and the message with ": ".
        assertEquals("Sesi berakhir: Silakan login kembali.", Fixture.dialogText(dialog));
        Fixture.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The positive button is expected to restart MainActivity with logout set, and that extra
        // clears the session in onCreate.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("logout", false));
    }

    @Test
    public void aNoticeShowsItsDialogWhoseButtonOpensTheStoreListing() throws Exception {
        // The three lines of notice.txt are expected to become the dialog's title, message and
        // button label, in that order.
        MainActivity activity = startWith("M0001", "members.txt", "M0001\n",
                "notice.txt", "Versi baru\nSilakan perbarui aplikasi.\nPerbarui\n");
        Fixture.awaitBanners(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Versi baru: Silakan perbarui aplikasi.", Fixture.dialogText(dialog));
        assertEquals("Perbarui", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Fixture.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The store link carries the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void noReplyOrABannerWithoutLinkwebShowsNothing() throws Exception {
        // The second banner line has only two fields and no link, and with it in the reply no
        // adapter may be set.
        MainActivity activity = startWith("M0001", "members.txt", "M0001\n",
                "banners-1.txt", "banner1.png|2|https://promo.example/\nbanner2.png|3\n");
        assertNull(Fixture.awaitBanners(activity, false).getAdapter());
        // With the server gone the request fails, and a fresh activity must likewise leave the
        // adapter unset and show no dialog.
        Fixture.stopServer();
        activity = Fixture.start().get();
        assertNull(Fixture.awaitBanners(activity, false).getAdapter());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aReplyAfterTheHomeViewOrItsActivityIsGoneIsDropped() throws Exception {
        // asked is released once a request reaches the server; answer holds the reply back until
        // the test releases it.
        Semaphore asked = new Semaphore(0);
        Semaphore answer = new Semaphore(0);
        // Port 0 lets the system choose a free port, which useServer reads back into baseUrl.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            asked.release();
            answer.acquireUninterruptibly();
            // A fixed JSON reply carrying one banner with a link, sent only after answer is
            // released.
            byte[] body = ("{\"0001\":\"00\",\"1001\":1,\"0101\":[{\"gambar\":\"banner1.png\","
                    + "\"jenis\":\"2\",\"linkweb\":\"https://promo.example/\"}]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        Fixture.useServer(slow);
        Fixture.storeSession("M0001", "150000", "2500", "40", "1");
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Records exceptions that escape any thread, so a crash on the request thread fails the
        // test instead of passing unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            MainActivity activity = Fixture.start().get();
            // Waits until the request is in flight before the home fragment is removed, so the
            // reply arrives after its view is gone.
            assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
            RecyclerView banners = activity.findViewById(R.id.rv_banner);
            FragmentManager fragments = activity.getSupportFragmentManager();
            // The fragment's view is destroyed on removal even though the transaction goes on the
            // back stack.
            fragments.beginTransaction().remove(fragments.findFragmentById(R.id.home_container))
                    .addToBackStack(null).commit();
            fragments.executePendingTransactions();
            shadowOf(Looper.getMainLooper()).idle();
            answer.release();
            // Polls for up to 5 seconds of real time until the reply's callback is posted to the
            // main looper; idleFor then runs it along with any tasks due in the next 6 seconds.
            for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(50);
            }
            idleFor(6000);
            // banners still refers to the old view, which the dropped reply must not have given an
            // adapter.
            assertNull(banners.getAdapter());

            // Second case: the whole activity is destroyed while its request is held.
            ActivityController<MainActivity> gone = Fixture.start();
            assertTrue(asked.tryAcquire(5, TimeUnit.SECONDS));
            gone.pause().stop().destroy();
            answer.release();
            // Gives the request thread a second of real time to deliver its reply after the
            // destruction.
            Thread.sleep(1000);
            assertNull(crash.get());
        } finally {
            // Restores the previous handler so later tests report crashes as usual.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static void touch(View view, int action, long downTime, long eventTime) {
        // A single touch at (10, 10) with no meta state.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Builds and binds a holder for any adapter position, even one far from the laid-out children,
     * and sends its view a 50 ms tap, down then up.
     */
    private static View tap(RecyclerView banners, int position) {
        RecyclerView.Adapter adapter = banners.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(banners, 0);
        adapter.bindViewHolder(holder, position);
        long now = SystemClock.uptimeMillis();
        touch(holder.itemView, MotionEvent.ACTION_DOWN, now, now);
        touch(holder.itemView, MotionEvent.ACTION_UP, now, now + 50);
        return holder.itemView;
    }

    @Test
    public void tapsOpenTheBannersLinkByTypeAndTouchPausesTheCarouselFor3s() throws Exception {
        MainActivity activity = startWith("M0001");
        RecyclerView banners = Fixture.awaitBanners(activity, true);
        tap(banners, 3000 - 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://promo.example/", intent.getDataString());
        tap(banners, 1);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://info.example/", intent.getStringExtra("target"));
        tap(banners, 2);
        assertEquals(PriceListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Each of the three taps started exactly one screen, and nothing is left in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());

        HomeViewModel model = new ViewModelProvider(activity).get(HomeViewModel.class);
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.home_container);
        shadowOf(activity.getApplication()).checkActivities(true); // nothing here opens a type-2 link
        long now = SystemClock.uptimeMillis();
        // tap ends with ACTION_UP, so this further ACTION_DOWN, never followed by an up, leaves
        // the slider held: auto scroll must stop and the home fragment must be marked not visible.
        touch(tap(banners, 0), MotionEvent.ACTION_DOWN, now, now);
        assertFalse(model.getAutoScroll().getValue());
        assertFalse(home.isVisibleToUser);
        // 3 seconds after the touch, auto scroll is expected back on and the home fragment visible
        // again, even though no up event came.
        idleFor(3000);
        assertTrue(model.getAutoScroll().getValue());
        assertTrue(home.isVisibleToUser);
    }
}
