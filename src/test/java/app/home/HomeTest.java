/*
 * Robolectric tests of the home screen's header and menus. Each test starts the default server,
 * stores a session at level 5 and builds MainActivity. The tests check that the header shows
 * saldo, komisi and poin and reads them again on resume or when the refresh flag turns true, that
 * tiles and grid entries start the expected screens with the expected extras, that entries hidden
 * from the stored level are hidden on every page, and that the logout and keluar extras act as
 * MainActivity declares.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.PilihKategoriActivity;
import com.exlusoft.otoreport.PilihProdukActivity;
import com.exlusoft.otoreport.IsiPulsaActivity;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.SubKategoriActivity;
import com.exlusoft.otoreport.TiketDepositActivity;
import com.exlusoft.otoreport.TukarKomisiActivity;
import com.exlusoft.otoreport.TukarPoinSaldoActivity;
import com.exlusoft.otoreport.library.MenuItem;
import com.exlusoft.otoreport.library.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Level 5 is the level the hidden-entry test matches against; each test gets a fresh server
     * and activity.
     */
    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        Fixture.storeSession("M0001", "150000", "2500", "40", "5");
        controller = Fixture.start();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Clicks, runs the posted work, and returns the next started intent in the queue, or null if
     * the click started nothing.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void headerShowsTheSessionAndReadsItAgainOnResume() throws Exception {
        assertEquals("150000", text(R.id.text_balance));
        assertEquals("2500", text(R.id.text_commission));
        assertEquals("40", text(R.id.text_point));
        // New values are stored after start, so only a pause and resume can bring them into the
        // header.
        Fixture.storeSession("M0001", "90000", "3000", "45", "5");
        controller.pause().resume();
        assertEquals("90000", text(R.id.text_balance));
        assertEquals("3000", text(R.id.text_commission));
        assertEquals("45", text(R.id.text_point));
    }

    @Test
    public void tilesOpenTheirScreens() {
        assertEquals(TukarKomisiActivity.class.getName(), click(R.id.layout_tukarkomisi).getComponent().getClassName());
        assertEquals(TiketDepositActivity.class.getName(), click(R.id.layout_tiket_deposit).getComponent().getClassName());
        assertEquals(TukarPoinSaldoActivity.class.getName(), click(R.id.layout_poin).getComponent().getClassName());
    }

    @Test
    public void gridEntriesOpenTheScreenAndExtrasOfTheirCodes() {
        // Each row holds a view id, the expected screen, and the "jenis" and "flowmenu" extras
        // expected for that entry.
        Object[][] entries = {
                {R.id.layout_deposit, PilihProdukActivity.class, "promo", "2"},
                {R.id.layout_kasino, IsiPulsaActivity.class, "reguler", "5"},
                {R.id.layout_casino, IsiPulsaActivity.class, "data", "5"},
                {R.id.layout_slots, IsiPulsaActivity.class, "token", "5"},
                {R.id.layout_p2p, IsiPulsaActivity.class, "ts", "5"},
                {R.id.layout_bola, SubKategoriActivity.class, "inject", "7"},
                {R.id.layout_withdraw, IsiPulsaActivity.class, "voucher", "5"},
                {R.id.layout_tembak_ikan, SubKategoriActivity.class, "money", "7"},
                {R.id.layout_togel, SubKategoriActivity.class, "game", "7"},
                {R.id.layout_poker, PilihKategoriActivity.class, "bank", "4"},
                {R.id.layout_sabung_ayam, SubKategoriActivity.class, "ppob", "7"},
                {R.id.layout_eksklusif_cs, SubKategoriActivity.class, "lain", "7"}};
        for (Object[] entry : entries) {
            Intent intent = click((Integer) entry[0]);
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getStringExtra("jenis"));
            assertEquals(entry[3], intent.getStringExtra("flowmenu"));
            // Every grid entry is expected to send modejadwal "0".
            assertEquals("0", intent.getStringExtra("modejadwal"));
        }
        // A repeated click starts a new intent; these two entries are also checked for one extra
        // of their own.
        assertEquals("GAME", click(R.id.layout_togel).getStringExtra("grupkategori"));
        assertEquals("ID Pelanggan:", click(R.id.layout_slots).getStringExtra("descnotujuan"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void entriesHiddenFromTheLevelAreHiddenOnEachPageAndTheOthersShown() throws Exception {
        // One extra view per fragment; each of the three fragments is expected to declare a
        // menuItems list, or getDeclaredField throws.
        View[] hidden = new View[3];
        int k = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            Field field = fragment.getClass().getDeclaredField("menuItems");
            field.setAccessible(true);
            hidden[k] = new View(activity);
            ((List<MenuItem>) field.get(fragment)).add(new MenuItem("x", "|4|5|", hidden[k++]));
        }
        // Entries not hidden from level 5 are set GONE first, so finding them VISIBLE afterwards
        // shows that the resume pass turned them on again.
        View[] shown = {activity.findViewById(R.id.layout_togel), activity.findViewById(R.id.btn_418118),
                activity.findViewById(R.id.btn_425826)};
        for (View view : shown) {
            view.setVisibility(View.GONE);
        }
        // Pause and resume run the visibility pass again on each page.
        controller.pause().resume();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, hidden[i].getVisibility());
            assertEquals(View.VISIBLE, shown[i].getVisibility());
        }
    }

    @Test
    public void aTrueRefreshFlagRereadsTheSessionAndIsSetBack() throws Exception {
        LoadingViewModel loading = new ViewModelProvider(activity).get(LoadingViewModel.class);
        Fixture.storeSession("M0001", "70000", "100", "40", "5");
        activity.findViewById(R.id.layout_togel).setVisibility(View.GONE);
        // setValue calls active observers at once on the main thread, so the checks below need no
        // looper idling.
        loading.setRefreshed(true);
        assertEquals("70000", text(R.id.text_balance));
        assertEquals("100", text(R.id.text_commission));
        // The observer is expected to set the flag back to false once it has read the session
        // again.
        assertFalse(loading.getRefreshed().getValue());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_togel).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndKeluarClosesTheApp() {
        // A second activity started with logout: onCreate clears the session before the layout is
        // built, so its header shows empty text.
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class,
                new Intent(activity, MainActivity.class).putExtra("logout", true)).setup().get();
        // Cleared preferences give null for idmem.
        assertNull(SessionManager.getInstance(activity).getUserDetails().get("idmem"));
        assertEquals("", ((TextView) loggedOut.findViewById(R.id.text_balance)).getText().toString());
        MainActivity exited = Robolectric.buildActivity(MainActivity.class,
                new Intent(activity, MainActivity.class).putExtra("keluar", true)).setup().get();
        // keluar makes onCreate call finish and return before any layout is set.
        assertTrue(exited.isFinishing());
    }
}
