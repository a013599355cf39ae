/*
 * Runs MainActivity under Robolectric and prints its balance, commission and points fields, the
 * labels of the visible clickable entries in the three containers, the banner count, and the text
 * of the latest dialog, or "none".
 */
package app.home;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.exlusoft.otoreport.MainActivity;
import com.exlusoft.otoreport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start, not a test: starts the server in stubs/, stores a session as the login
 * would, starts MainActivity under Robolectric and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Fixture.startServer();
        Fixture.storeSession("M0001", "150000", "2500", "40", "1");
        MainActivity activity = Fixture.start().get();
        // The adapter's item count is divided by 1000. For the same session, StartTest expects
        // 3000 items, which prints as 3.
        int banners = Fixture.awaitBanners(activity, true).getAdapter().getItemCount() / 1000;
        System.out.println("balance    " + ((TextView) activity.findViewById(R.id.text_balance)).getText());
        System.out.println("commission " + ((TextView) activity.findViewById(R.id.text_commission)).getText());
        System.out.println("points     " + ((TextView) activity.findViewById(R.id.text_point)).getText());
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] {R.id.home_container, R.id.menu_container, R.id.banner_container}) {
            listEntries(activity.findViewById(id), shown);
        }
        System.out.println("entries    " + shown);
        System.out.println("banners    " + banners);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog     " + (dialog == null ? "none" : Fixture.dialogText(dialog)));
        Fixture.stopServer();
    }

    /**
     * Walks the tree of visible views; hidden views and views that are not groups add nothing.
     * When a group has click listeners, the text of its first TextView child is appended as
     * "[label] " and the walk stops in that group. Any other child is searched recursively.
     */
    private static void listEntries(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (view.hasOnClickListeners() && child instanceof TextView) {
                shown.append('[').append(((TextView) child).getText()).append("] ");
                return;
            }
            listEntries(child, shown);
        }
    }
}
