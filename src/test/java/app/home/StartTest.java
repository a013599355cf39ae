/*
 * Checks that starting MainActivity with a stored session creates exactly three fragments, one
 * each for the home, menu and banner containers. It also checks that the banner adapter, once
 * loaded, reports 3000 items.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.exlusoft.otoreport.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        Fixture.stopServer();
    }

    @Test
    public void startShowsHomeMenuAndBannerPages() throws Exception {
        Fixture.startServer();
        Fixture.storeSession("M0001", "150000", "2500", "40", "1");
        MainActivity activity = Fixture.start().get();
        // Exactly three fragments are expected, so an extra fragment added to the activity fails
        // this test.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.exlusoft.otoreport.R.id.home_container) instanceof HomeFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.exlusoft.otoreport.R.id.menu_container) instanceof MenuFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.exlusoft.otoreport.R.id.banner_container) instanceof BannerFragment);
        // The banners load after start, so the count is read only after Fixture.awaitBanners
        // returns the banner view.
        assertEquals(3000, Fixture.awaitBanners(activity, true).getAdapter().getItemCount());
    }
}
