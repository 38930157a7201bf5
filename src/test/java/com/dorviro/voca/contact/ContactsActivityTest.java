/*
 * Robolectric tests of the home screen with one contact and one inbox message. They check what the
 * first and later starts launch, paging by title tap, back and menu key, and the settings page.
 * They also check the menu built from installed share targets, the menu items for each page and
 * the burger icon's size while scrolling.
 */
package com.dorviro.voca.contact;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorviro.voca.Host;
import com.dorviro.voca.R;
import com.dorviro.voca.WalkthroughActivity;
import com.dorviro.voca.text.OtherMessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void setUp() {
        Host.setUp("contact|Dana Levi|+1 555-010-0100|2", "sms|inbox|+1 555-010-0100|4|0|Running late");
    }

    /**
     * Waits for the background loads, so the conversations page is filled before assertions.
     */
    private static ContactsActivity start() {
        ContactsActivity activity = Robolectric.setupActivity(ContactsActivity.class);
        Host.settle();
        return activity;
    }

    /**
     * Installs a fake package whose two activities accept text/plain ACTION_SEND, which is what
     * puts it in the home menu.
     */
    private static void installMessenger(String pkg, String label) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        for (String activity : new String[]{".Share", ".ShareToGroup"}) {
            ComponentName share = new ComponentName(pkg, pkg + activity);
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    private static List<String> visibleTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Sends a down and an up event through dispatchKeyEvent, the path on which the menu key is
     * redirected to the activity.
     */
    private static void key(ContactsActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void homeScreenFirstRunThenAgain() throws Exception {
        // Labels run opposite to the package names, so the menu order at the end shows sorting by
        // label.
        installMessenger("com.alpha.talk", "Zulu Talk");
        installMessenger("com.zeta.chat", "Alpha Chat");
        ContactsActivity activity = start();
        assertEquals("Voca 57", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The first start launches the walkthrough with num 1, then the request to become the
        // default SMS app, and nothing else.
        Intent walkthrough = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), walkthrough.getComponent().getClassName());
        assertEquals(1, walkthrough.getIntExtra("num", 0));
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ViewPager pager = activity.mViewPager;
        // Home opens on the conversations page; tapping the title moves to the dashboard.
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.title_holder).performClick();
        assertEquals(0, pager.getCurrentItem());
        PreferenceFragment dashboard = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("page_0");
        ListView settings = dashboard.getView().findViewById(android.R.id.list);
        // The dashboard lists two settings; the signature is on by default, and a click on the
        // second one turns the Bluetooth microphone setting on.
        assertEquals(2, settings.getAdapter().getCount());
        assertTrue(((CheckBoxPreference) dashboard.findPreference("signature_preference")).isChecked());
        settings.performItemClick(null, 1, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("bluetooth_mic_preference", false));
        // Back from the dashboard, and from search, returns to conversations, and the menu key
        // switches between pages 0 and 1.
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(0, pager.getCurrentItem());
        key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());

        // Visible items on the conversations page: Search, the messengers by label, then Voca.
        assertEquals(Arrays.asList("Search", "Alpha Chat", "Voca", "Zulu Talk"), visibleTitles(activity.menu));
        // Messenger items use the package name's hashCode as their id.
        activity.menu.performIdentifierAction("com.alpha.talk".hashCode(), 0);
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherMessageActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("Zulu Talk", other.getStringExtra("messenger_label"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A later start skips the walkthrough but asks again to become the default SMS app.
        ContactsActivity again = start();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, shadowOf(again).getNextStartedActivity().getAction());
        assertNull(shadowOf(again).getNextStartedActivity());
        // After being used once, the messenger moves to an action button while the other stays in
        // the overflow.
        assertTrue(((MenuItemImpl) again.menu.findItem("com.alpha.talk".hashCode())).requiresActionButton());
        assertFalse(((MenuItemImpl) again.menu.findItem("com.zeta.chat".hashCode())).requiresActionButton());
    }

    @Test
    public void pageChangesSetMenuItems() {
        ContactsActivity activity = start();
        // Each page sets its own items: Mic and Keyboard on search, only Search and Voca on the
        // dashboard.
        activity.mViewPager.setCurrentItem(2);
        assertEquals(Arrays.asList("Mic", "Keyboard", "Voca"), visibleTitles(activity.menu));
        activity.mViewPager.setCurrentItem(0);
        assertEquals(Arrays.asList("Search", "Voca"), visibleTitles(activity.menu));
    }

    @Test
    public void burgerShrinksOnlyTowardsDashboard() {
        ContactsActivity activity = start();
        View burger = activity.findViewById(R.id.burger_menu_holder);
        ViewPager.OnPageChangeListener listener = activity.mPageListener;
        // With a quarter of page 0 showing the icon is 24 by 12 pixels.
        listener.onPageScrolled(0, 0.25f, 0);
        assertEquals(24, burger.getLayoutParams().width);
        assertEquals(12, burger.getLayoutParams().height);
        // Scrolling between pages 1 and 2 leaves the height at 12.
        listener.onPageScrolled(1, 0.5f, 0);
        assertEquals(12, burger.getLayoutParams().height);
        // With 0.8 of page 0 showing the icon becomes 48 by 30.
        listener.onPageScrolled(0, 0.8f, 0);
        assertEquals(48, burger.getLayoutParams().width);
        assertEquals(30, burger.getLayoutParams().height);
    }
}
