/*
 * Exercises the home screen's navigation under Robolectric by clicking menu buttons or passing
 * codes to MenuNavigator.open, then reading back the Intent that MainActivity started. Each test
 * first starts the server and stores a session, then launches a new MainActivity, and stops the
 * server afterwards. next() idles the main looper before it takes the next started activity, so
 * work that was posted to the looper has run by then. The app-lock test turns the lock on through
 * the SettingsActivity preference screen. After that, the settings codes show a password dialog
 * instead of opening a screen.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.exlusoft.otoreport.CekSaldoActivity;
import com.exlusoft.otoreport.CsoActivity;
import com.exlusoft.otoreport.DaftarkanAgenActivity;
import com.exlusoft.otoreport.HistoryInboxActivity;
import com.exlusoft.otoreport.ListDownlineActivity;
import com.exlusoft.otoreport.ListPengirim;
import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.PriceListActivity;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.Settings2Activity;
import com.exlusoft.otoreport.SettingsActivity;
import com.exlusoft.otoreport.StrukActivity;
import com.exlusoft.otoreport.TiketDepositActivity;
import com.exlusoft.otoreport.TransaksiDownlineActivity;
import com.exlusoft.otoreport.TransferSaldoActivity;
import com.exlusoft.otoreport.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * A new instance is created for each test in setUp, so started intents never carry over
     * between tests.
     */
    private MainActivity activity;
    private MenuNavigator navigator;

    @Before
    public void setUp() throws Exception {
        Fixture.startServer();
        Fixture.storeSession("M0001", "150000", "2500", "40", "1");
        activity = Fixture.start().get();
        // The navigator is built on the same activity, so the intents it starts are queued where
        // next() reads them.
        navigator = new MenuNavigator(activity, new java.util.HashMap());
    }

    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each intent is seen once, and the
     * method gives null when nothing was started. The null assertions in the tests depend on this.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent open(String code) {
        navigator.open(code);
        return next();
    }

    /**
     * Only explicit intents have a component, so link intents such as the wa.me one are checked by
     * their data string instead.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void menuPageButtonsOpenTheirCodes() {
        // Each row holds a button id, the activity that button must start and the expected "title"
        // extra. For the settings button the title is null, which means that intent carries no
        // title.
        Object[][] buttons = {
                {R.id.btn_418161, TiketDepositActivity.class, "Depo Via Bank"},
                {R.id.btn_418103, CekSaldoActivity.class, "Info Akun"},
                {R.id.btn_418118, PriceListActivity.class, "Price List"},
                {R.id.btn_418105, TiketDepositActivity.class, "Tambah Saldo"},
                {R.id.btn_418106, TransferSaldoActivity.class, "Transfer Saldo"},
                {R.id.btn_418107, DaftarkanAgenActivity.class, "Daftarkan Agen"},
                {R.id.btn_418113, ListPengirim.class, "List Paralel"},
                {R.id.btn_418110, ListDownlineActivity.class, "List Downline"},
                {R.id.btn_418114, TransaksiDownlineActivity.class, "Jml Transaksi Downline"},
                {R.id.btn_418108, HistoryInboxActivity.class, "Messenger"},
                {R.id.btn_418109, StrukActivity.class, "Cetak Struk"},
                {R.id.btn_418111, SettingsActivity.class, null}};
        // Each click's intent is taken off the queue before the next click, so every row is
        // checked against its own intent.
        for (Object[] button : buttons) {
            activity.findViewById((Integer) button[0]).performClick();
            Intent intent = next();
            assertEquals(((Class<?>) button[1]).getName(), screen(intent));
            assertEquals(button[2], intent.getStringExtra("title"));
        }
        // These two buttons carry a URL rather than an activity to check: one in a "target" extra,
        // the other as the intent's data.
        activity.findViewById(R.id.btn_418167).performClick();
        assertEquals("https://topup.example", next().getStringExtra("target"));
        activity.findViewById(R.id.btn_418112).performClick();
        assertEquals("https://wa.me/620000000000", next().getDataString());
    }

    @Test
    public void bannerPageButtonOpensTheTravelPage() {
        activity.findViewById(R.id.btn_425826).performClick();
        Intent intent = next();
        assertEquals(WebViewActivity.class.getName(), screen(intent));
        assertEquals("https://travel.rajabiller.com/?auth=YOUR_AUTH_TOKEN", intent.getStringExtra("target"));
        assertEquals("1", intent.getStringExtra("modekhusus"));
    }

    @Test
    public void otherCodesOpenWhatTheNavigatorSays() {
        assertEquals("https://wa.me/620000000000", open("418112").getDataString());
        Intent intent = open("sidemenu36256");
        assertEquals(CsoActivity.class.getName(), screen(intent));
        assertEquals("Customer Service", intent.getStringExtra("title"));
        assertEquals("https://portal.example", open("sidemenu36260").getDataString());
        assertEquals(Settings2Activity.class.getName(), screen(open("sidemenu36262")));
        assertEquals("https://portal.example/privacypolicy.php", open("sidemenu36263").getStringExtra("target"));
        assertTrue(open("sidemenu36264").getBooleanExtra("logout", false));
        intent = open("sidemenu36265");
        assertEquals(MainActivity.class.getName(), screen(intent));
        assertTrue(intent.getBooleanExtra("keluar", false));
        // An unknown code starts nothing, so next() finds no intent and returns null.
        assertEquals(null, open("unknown"));
    }

    /**
     * The prompt submits the typed password with its negative button. With the right password,
     * SettingsActivity starts; with a wrong one, an error dialog appears, and that dialog becomes
     * the returned latest dialog.
     */
    private AlertDialog prompt(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.unlockpassword)).setText(password);
        Fixture.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theAppLockSetInSettingsGuardsTheSettingsCodes() {
        // The lock is still off at this point, so the settings code opens SettingsActivity with no
        // prompt.
        assertEquals(SettingsActivity.class.getName(), screen(open("sidemenu36261")));

        // The lock is switched on through the settings screen's own preferences, with the password
        // 1234.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().getFragments().get(0);
        ((SwitchPreference) screen.findPreference("gunakanapplock")).setChecked(true);
        ((EditTextPreference) screen.findPreference("setpassword")).setText("1234");

        // For each guarded code, the password 0000 brings the error dialog. Its negative button
        // opens a fresh prompt (a different dialog object) and starts nothing, and then 1234 lets
        // SettingsActivity start.
        for (String code : new String[] {"418111", "sidemenu36261"}) {
            assertEquals(null, open(code));
            AlertDialog error = prompt("0000");
            assertEquals("Error: " + activity.getString(R.string.password_salah), Fixture.dialogText(error));
            Fixture.press(error, DialogInterface.BUTTON_NEGATIVE);
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(error, again);
            assertEquals(null, next());
            prompt("1234");
            assertEquals(SettingsActivity.class.getName(), screen(next()));
        }

        // The positive button leaves the app in both cases, from the error after a wrong password
        // and from the prompt itself. Either way the started intent carries keluar=true.
        open("418111");
        Fixture.press(prompt("0000"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(next().getBooleanExtra("keluar", false));
        open("418111");
        Fixture.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(next().getBooleanExtra("keluar", false));
    }

    @Test
    public void webViewShowsItsTarget() {
        // WebViewActivity gets only a "target" extra here. Its WebView is the first child of the
        // content view, and it must have loaded exactly that URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("target", "https://info.example/")).setup().get();
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://info.example/", shadowOf(view).getLastLoadedUrl());
    }
}
