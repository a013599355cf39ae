/*
 * Maps a menu code string to a screen launch for the hosting activity, packing each target's
 * expected intent extras before calling startActivity. The open method is the single entry point:
 * it picks one branch by exact string match, builds an Intent, and then either starts it at the
 * end or returns early. Two codes are gated by an app-lock check in shared preferences. When the
 * lock is on, showPasswordDialog takes over, and only a matching password leads to
 * SettingsActivity. The dialogs' other buttons either re-show the prompt or restart the task at
 * MainActivity with a "keluar" flag, using the same intent recipe in two helper methods.
 */
package app.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.exlusoft.otoreport.CekSaldoActivity;
import com.exlusoft.otoreport.CsoActivity;
import com.exlusoft.otoreport.DaftarkanAgenActivity;
import com.exlusoft.otoreport.HistoryInboxActivity;
import com.exlusoft.otoreport.IsiPulsaActivity;
import com.exlusoft.otoreport.ListDownlineActivity;
import com.exlusoft.otoreport.ListPengirim;
import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.PilihKategoriActivity;
import com.exlusoft.otoreport.PilihProdukActivity;
import com.exlusoft.otoreport.PriceListActivity;
import com.exlusoft.otoreport.R;
import com.exlusoft.otoreport.Settings2Activity;
import com.exlusoft.otoreport.SettingsActivity;
import com.exlusoft.otoreport.StrukActivity;
import com.exlusoft.otoreport.SubKategoriActivity;
import com.exlusoft.otoreport.TiketDepositActivity;
import com.exlusoft.otoreport.TransaksiDownlineActivity;
import com.exlusoft.otoreport.TransferSaldoActivity;
import com.exlusoft.otoreport.WebViewActivity;

import java.util.HashMap;

/**
 * Keeps only the launching activity and per-instance settings. Every launch, preference read and
 * layout inflation goes through that activity, so it must still be usable when open or a dialog
 * callback runs.
 */
public class MenuNavigator {

    /**
     * Context for every Intent, preference read, inflation and startActivity call in this class.
     */
    Activity activity;
    HashMap params;
    /**
     * Copied as-is into the "modejadwal" extra of every product-purchase branch; the other
     * branches never send it.
     */
    String scheduleMode;

    public MenuNavigator(Activity activity, HashMap params){
        this.activity = activity;
        this.params = params;
        // The two-argument form defaults the schedule mode to the string "0", not to null.
        this.scheduleMode = "0";
    }
    /**
     * scheduleMode is kept unchanged. A null here is forwarded as a null "modejadwal" extra.
     */
    public MenuNavigator(Activity activity, HashMap params, String scheduleMode){
        this.activity = activity;
        this.params = params;
        this.scheduleMode = scheduleMode;
    }

    /**
     * Precondition: menucode is non-null, because the first check calls equals on it. Matching is
     * exact and case-sensitive. For example, "sidemenu36256" matches, but "SIDEMENU36256" or a
     * code with trailing spaces falls to the final else and does nothing.
     */
    public void open(String menucode) {
        // An empty code skips everything, so open("") starts no activity and shows no dialog.
        if (!menucode.equals("")) {
            // Stays null only on paths that return before the shared startActivity at the end.
            Intent i = null;
            // The purchase branches share one set of text and style extras. They differ only in
            // the target activity, "jenis", the destination label, "flowmenu" and, for
            // SubKategoriActivity, "grupkategori". A change to a shared extra has to be repeated
            // in every one of these branches.
            if (menucode.equals("418152")) {
                i = new Intent(activity, PilihProdukActivity.class);
                i.putExtra("jenis", "promo");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "2");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                // Receiving screens get the schedule mode here; with the two-argument constructor
                // this is "0".
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418091")) {
                i = new Intent(activity, IsiPulsaActivity.class);
                i.putExtra("jenis", "reguler");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "5");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418092")) {
                i = new Intent(activity, IsiPulsaActivity.class);
                i.putExtra("jenis", "data");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "5");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418095")) {
                i = new Intent(activity, IsiPulsaActivity.class);
                i.putExtra("jenis", "token");
                i.putExtra("title", "Silahkan Pilih");
                // Only this purchase branch labels the destination as a customer ID instead of a
                // phone number. Its other extras match the other IsiPulsaActivity branches.
                i.putExtra("descnotujuan", "ID Pelanggan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "5");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418093")) {
                i = new Intent(activity, IsiPulsaActivity.class);
                i.putExtra("jenis", "ts");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "5");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418134")) {
                // The SubKategoriActivity branches are the only ones that add a "grupkategori"
                // value, and each pairs it with its own "jenis".
                i = new Intent(activity, SubKategoriActivity.class);
                i.putExtra("grupkategori", "Inject");
                i.putExtra("jenis", "inject");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "7");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418153")) {
                i = new Intent(activity, IsiPulsaActivity.class);
                i.putExtra("jenis", "voucher");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "5");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418137")) {
                i = new Intent(activity, SubKategoriActivity.class);
                i.putExtra("grupkategori", "TOPUP");
                i.putExtra("jenis", "money");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "7");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418133")) {
                i = new Intent(activity, SubKategoriActivity.class);
                i.putExtra("grupkategori", "GAME");
                i.putExtra("jenis", "game");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "7");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418123")) {
                // Goes to PilihKategoriActivity rather than SubKategoriActivity, so no
                // "grupkategori" is set, and it carries its own "flowmenu" value.
                i = new Intent(activity, PilihKategoriActivity.class);
                i.putExtra("jenis", "bank");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "4");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418132")) {
                i = new Intent(activity, SubKategoriActivity.class);
                i.putExtra("grupkategori", "PPOB");
                i.putExtra("jenis", "ppob");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "7");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418159")) {
                i = new Intent(activity, SubKategoriActivity.class);
                i.putExtra("grupkategori", "LAINLAIN");
                i.putExtra("jenis", "lain");
                i.putExtra("title", "Silahkan Pilih");
                i.putExtra("descnotujuan", "Nomor Tujuan:");
                i.putExtra("styleinput", "0");
                i.putExtra("titlenoenduser", "Nomor HP Pembeli");
                i.putExtra("textnoenduser", "Silakan isi nomor HP pembeli/konsumen. SMS laporan sukses akan dikirimkan ke nomor tersebut.");
                i.putExtra("styleinputenduser", "0");
                i.putExtra("titleqty", "Tentukan Jumlah");
                i.putExtra("textqty", "Silakan tentukan jumlah/nominal");
                i.putExtra("styleinputqty", "0");
                i.putExtra("flowmenu", "7");
                i.putExtra("subkategori", "0");
                i.putExtra("tujuan", "");
                i.putExtra("modejadwal", scheduleMode);
            } else if (menucode.equals("418167")) {
                // Web branches pass the page in "target" and set "modekhusus" to "1". None of the
                // purchase extras or the schedule mode are sent.
                i = new Intent(activity, WebViewActivity.class);
                i.putExtra("target", "https://topup.example");
                i.putExtra("modekhusus", "1");
            } else if (menucode.equals("418107")) {
                // Non-purchase screens receive just a title and an empty "jenis".
                i = new Intent(activity, DaftarkanAgenActivity.class);
                i.putExtra("title", "Daftarkan Agen");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418114")) {
                i = new Intent(activity, TransaksiDownlineActivity.class);
                i.putExtra("title", "Jml Transaksi Downline");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418105")) {
                // This code and the next open the same TiketDepositActivity and differ only in the
                // title string.
                i = new Intent(activity, TiketDepositActivity.class);
                i.putExtra("title", "Tambah Saldo");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418161")) {
                i = new Intent(activity, TiketDepositActivity.class);
                i.putExtra("title", "Depo Via Bank");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418108")) {
                i = new Intent(activity, HistoryInboxActivity.class);
                i.putExtra("title", "Messenger");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418106")) {
                i = new Intent(activity, TransferSaldoActivity.class);
                i.putExtra("title", "Transfer Saldo");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418118")) {
                i = new Intent(activity, PriceListActivity.class);
                i.putExtra("title", "Price List");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418103")) {
                i = new Intent(activity, CekSaldoActivity.class);
                i.putExtra("title", "Info Akun");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418112")) {
                // Implicit view intent: the system resolves it to whichever app handles the URI,
                // so no component or extras are set.
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://wa.me/620000000000"));
                // Started here and then returned from, so it never reaches the common
                // startActivity below. If no installed app can handle the URI, startActivity
                // throws ActivityNotFoundException.
                activity.startActivity(i);
                return;
            } else if (menucode.equals("418113")) {
                i = new Intent(activity, ListPengirim.class);
                i.putExtra("title", "List Paralel");
                i.putExtra("jenis", "");
            } else if (menucode.equals("425826")) {
                i = new Intent(activity, WebViewActivity.class);
                i.putExtra("target", "https://travel.rajabiller.com/?auth=YOUR_AUTH_TOKEN");
                i.putExtra("modekhusus", "1");
            } else if (menucode.equals("418109")) {
                i = new Intent(activity, StrukActivity.class);
                i.putExtra("title", "Cetak Struk");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418110")) {
                i = new Intent(activity, ListDownlineActivity.class);
                i.putExtra("title", "List Downline");
                i.putExtra("jenis", "");
            } else if (menucode.equals("418111")) {
                // Settings is gated by app lock. The prompt appears only when "gunakanapplock" is
                // true and "setpassword" is a non-empty string. For example, with the lock on and
                // the password "" or missing, SettingsActivity opens directly. With the lock off,
                // it opens whatever password is stored.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean gunakanPwd = sharedPreferences.getBoolean("gunakanapplock", false);
                String setPassword = sharedPreferences.getString("setpassword", null);
                if (gunakanPwd && (setPassword != null && !setPassword.equals(""))) {
                    // The dialog owns the rest of the flow and starts SettingsActivity itself on
                    // success. That is why open must return here instead of falling through to
                    // startActivity with a null intent.
                    showPasswordDialog();
                    return;
                } else {
                    i = new Intent(activity, SettingsActivity.class);
                }
            } else if (menucode.equals("sidemenu36261")) {
                // Same lock check and outcome as the earlier settings code; keep both in step if
                // the gate changes.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                boolean gunakanPwd = sharedPreferences.getBoolean("gunakanapplock", false);
                String setPassword = sharedPreferences.getString("setpassword", null);
                if (gunakanPwd && (setPassword != null && !setPassword.equals(""))) {
                    showPasswordDialog();
                    return;
                } else {
                    i = new Intent(activity, SettingsActivity.class);
                }
            } else if (menucode.equals("sidemenu36256")) {
                i = new Intent(activity, CsoActivity.class);
                i.putExtra("title", "Customer Service");
                i.putExtra("jenis", "");
            } else if (menucode.equals("sidemenu36260")) {
                // Unlike the other view intent, this one falls through to the common
                // startActivity, which gives the same result.
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://portal.example"));
            } else if (menucode.equals("sidemenu36262")) {
                i = new Intent(activity, Settings2Activity.class);
            } else if (menucode.equals("sidemenu36263")) {
                i = new Intent(activity, WebViewActivity.class);
                i.putExtra("target", "https://portal.example/privacypolicy.php");
                i.putExtra("modekhusus", "1");
            } else if (menucode.equals("sidemenu36264")) {
                // Sends MainActivity a boolean "logout" extra with no task flags added.
                i = new Intent(activity, MainActivity.class);
                i.putExtra("logout", true);
            } else if (menucode.equals("sidemenu36265")) {
                // makeRestartActivityTask builds a launcher intent for MainActivity with NEW_TASK
                // and CLEAR_TASK set, so the current task is cleared and MainActivity becomes its
                // root. CLEAR_TOP and NO_HISTORY are added on top, so it is not kept in history
                // once left.
                i = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The identical restart recipe is repeated in restartAppFromDialog and
                // exitAppFromDialog; keep all three in step when changing one.
                i.putExtra("keluar", true);
            } else {
                // Unknown codes end here silently, with no error or log.
                return;
            }
            // Single launch point for every branch that did not return early.
            activity.startActivity(i);
        }
    }

    /**
     * Builds an unlock prompt from R.layout.layout_unlock. Its lanjutkan button checks the typed
     * text against the stored password, and its Cancel button leaves through exitAppFromDialog.
     * Because setCancelable(false) is set, back presses and outside taps do not close the prompt,
     * so one of the two buttons is the only way out.
     */
    public void showPasswordDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent because the AlertDialog attaches the view itself.
        View subView = inflater.inflate(R.layout.layout_unlock, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(subView);
        // The layout must contain an EditText with id unlockpassword. Otherwise this lookup yields
        // null, and the click handler fails when it reads the text.
        final EditText userPwd = (EditText) subView.findViewById(R.id.unlockpassword);

        builder.setCancelable(false)
                .setNegativeButton(activity.getString(R.string.lanjutkan), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        // Reads the text when the button is pressed, not when the dialog is built.
                        String dialogpassword = userPwd.getText().toString();
                        // The stored password is re-read on each press, so a change made while the
                        // prompt is open is picked up.
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        String setPassword = sharedPreferences.getString("setpassword", null);
                        // A missing or empty stored password is treated as a mismatch, as is any
                        // text that is not exactly equal, including case and spaces. With "1234"
                        // stored, typing "1234" opens settings, while "1234 " or "" opens the
                        // error dialog.
                        if (setPassword == null || (setPassword != null && setPassword.equals("")) || (!dialogpassword.equals(setPassword))) {
                            String pesanpassword = activity.getString(R.string.password_salah);
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle("Error");
                            builder.setMessage(pesanpassword);
                            // The error dialog's Cancel restarts the task at MainActivity, ending
                            // the unlock attempt.
                            builder.setPositiveButton("Cancel", (dialog1, which1) -> restartAppFromDialog(dialog1, which1));
                            // The lupa button resets nothing; it just shows a fresh unlock prompt
                            // for another try.
                            builder.setNegativeButton(activity.getString(R.string.lupa), (dialog1, which1) -> onPasswordCancelled(dialog1, which1));
                            builder.create().show();
                        } else {
                            dialog.dismiss();
                            // Only a matching password reaches this launch, which uses a plain
                            // intent with no extras.
                            Intent i = new Intent(activity, SettingsActivity.class);
                            activity.startActivity(i);
                        }
                    }
                })
                .setPositiveButton("Cancel",
                        (dialog, id) -> exitAppFromDialog(dialog, id));

        // No reference to the dialog is kept; it stays up until one of its buttons is pressed.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Handles Cancel on the wrong-password dialog. It dismisses that dialog, then starts
     * MainActivity as the root of a cleared task with "keluar" set, with the same effect as
     * exitAppFromDialog.
     */
    private void restartAppFromDialog(DialogInterface dialog1, int which1) {
        // Menghapus dialog alert
        dialog1.dismiss();

        // Meninggalkan semua activity yang dijalankan
        // Menjalankan activity kembali
        Intent i = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("keluar", true);
        activity.startActivity(i);
    }

    /**
     * Reached from the error dialog's lupa button. Both parameters are ignored and a new prompt is
     * built each time, and no counter is kept, so wrong attempts can repeat without limit.
     */
    private void onPasswordCancelled(DialogInterface dialog1, int which1) {
        showPasswordDialog();
    }

    /**
     * Handles Cancel on the unlock prompt itself, ending the settings attempt with the same
     * restart recipe as the error dialog.
     */
    private void exitAppFromDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
        Intent i = Intent.makeRestartActivityTask(new Intent(activity, MainActivity.class).getComponent());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.putExtra("keluar", true);
        activity.startActivity(i);
    }
}
