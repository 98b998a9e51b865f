/*
 * Robolectric tests of the home screen's five-tab pager, run against the test server. A buy
 * request posted through the Buyer call must be found by the first page's search and shown on page
 * 2. The first page's entry buttons must start their screens, and page 4 must ask a logged-out
 * user to log in. Both tests read the pager through HomepageActivity's static viewPager, and the
 * second also relies on FragmentFifth's static view.
 */
package com.belnotec;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.belnotec.activity.FragmentFifth;
import com.belnotec.activity.HomepageActivity;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.publish.ArtificialFindGoodsActivity;
import com.belnotec.publish.BuyerActivity;
import com.belnotec.publish.SellerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {
    // Start and navigation: five tabs, the home page's search and entries, page 4 asks to log in
    @Test
    public void startAndNavigate() throws Exception {
        JSONObject user = register(newMobile());
        // Appending the user id keeps the title unique, so the search can only match the request
        // posted here.
        String title = "橡木餐桌" + user.getString("userid");
        call("Buyer", "username", user.getString("username"), "catid", "1", "title", title, "amount", "5", "unit", "张");
        HomepageActivity home = open(HomepageActivity.class, null, null);
        assertEquals("首页供应求购行情我的", text(home, R.id.tab0) + text(home, R.id.tab1) + text(home, R.id.tab2)
                + text(home, R.id.tab3) + text(home, R.id.tab4));
        assertEquals(0, HomepageActivity.viewPager.getCurrentItem());

        View first = page(home, 0), third = page(home, 2);
        type(home, R.id.keyword, title);
        // Searching switches the pager to index 2, and that list fills after the server replies,
        // hence the wait on its text.
        first.findViewById(R.id.search).performClick();
        assertEquals(2, HomepageActivity.viewPager.getCurrentItem());
        waitFor(() -> screenText(third.findViewById(R.id.fragment_third_listview)).contains(title));

        first.findViewById(R.id.buyer).performClick();
        assertEquals(BuyerActivity.class.getName(), nextStarted().getComponent().getClassName());
        first.findViewById(R.id.seller).performClick();
        assertEquals(SellerActivity.class.getName(), nextStarted().getComponent().getClassName());
        first.findViewById(R.id.artificial).performClick();
        assertEquals(ArtificialFindGoodsActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(home, R.id.tab4);
        // idle(0) runs the tasks posted by the tab click before the pager index and the login
        // redirect are checked.
        idle(0);
        assertEquals(4, HomepageActivity.viewPager.getCurrentItem());
        assertEquals(RegisterLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // Page 4 chosen before the home screen is laid out is shown, its view made after it was chosen
    @Test
    public void page4ChosenBeforeLayout() {
        // Clearing the static view proves that the view checked below was made during this test.
        FragmentFifth.v = null;
        ActivityController<HomepageActivity> c = Robolectric.buildActivity(HomepageActivity.class).create();
        // The pager is moved while the activity is only created, before start, resume and layout.
        HomepageActivity.viewPager.setCurrentItem(4);
        c.start().resume().visible();
        assertEquals(4, HomepageActivity.viewPager.getCurrentItem());
        assertEquals(View.GONE, FragmentFifth.v.findViewById(R.id.badgeView).getVisibility());
    }

    /**
     * FragmentPagerAdapter tags each page fragment with the pager's id and position; getView is
     * null for a page not yet created.
     */
    private static View page(HomepageActivity home, int i) {
        return home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_homepage_viewpager + ":" + i).getView();
    }
}
