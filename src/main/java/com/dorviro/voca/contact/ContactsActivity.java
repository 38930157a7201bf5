/*
 * Hosts a three-page pager with a custom toolbar title, asks to become the default SMS app, shows
 * a one-time walkthrough, and builds an options menu with one entry per installed app that accepts
 * a plain-text share. The page listener and the menu handlers share the search fragment captured
 * in onAttachFragment and the menu kept in onCreateOptionsMenu. Selecting page 2 makes that
 * fragment listen; leaving it stops listening. Share-target items use the package name's hashCode
 * as item id, so creating them, placing them and dispatching clicks all rebuild the same sorted
 * package list and match on that hash.
 */
package com.dorviro.voca.contact;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.blogspot.odedhb.ratefive.RateFive;
import com.dorviro.voca.ActivityRecognition.ActivityRecognizer;
import com.dorviro.voca.R;
import com.dorviro.voca.VocaActivity;
import com.dorviro.voca.WalkthroughActivity;
import com.dorviro.voca.analytics.SplitTest;
import com.dorviro.voca.contact.helper.ContactSearchFragment;
import com.dorviro.voca.contact.helper.Fonts;
import com.dorviro.voca.text.OtherMessageActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactsActivity extends VocaActivity {
    /**
     * Preference key holding the package of the share target picked last from the menu;
     * recentlyUsedMessenger compares against it.
     */
    private static final String RECENTLY_USED_MESSENGER = "RECENTLY_USED_MESSENGER";
    private Toolbar toolbar;
    PagerListener mPageListener;
    ViewPager mViewPager;
    ContactsPagerAdapter mPagerAdapter;
    private TextView actionBarTitle;
    private ActivityRecognizer activityRecognizer;
    private ContactSearchFragment contactSearchFragment;
    /**
     * Set in onCreateOptionsMenu and null before that, which is why onPageSelected checks it
     * before touching items.
     */
    Menu menu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        toolbar = (Toolbar) findViewById(R.id.contacts_awesome_toolbar);


        actionBarTitle = (TextView) findViewById(R.id.toolbar_title);
        actionBarTitle.setTypeface(Fonts.getFont(this));
        // Tapping the title toggles between page 0 and page 1, the same action the hardware menu
        // key triggers in onKeyDown.
        findViewById(R.id.title_holder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleClick();
            }
        });
        ViewGroup burgerIcon = (ViewGroup) findViewById(R.id.burger_menu_holder);

        setSupportActionBar(toolbar);


        mViewPager = (ViewPager) findViewById(R.id.contacts_view_pager);
        // The adapter works through the activity's FragmentManager, and the search fragment it
        // attaches reaches contactSearchFragment through onAttachFragment.
        mPagerAdapter = new ContactsPagerAdapter(getFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        // pages: 0 = dashboard, 1 = contacts, 2 = contact search
        mViewPager.setCurrentItem(1);
        // The listener records the burger icon's layout width and height now, before any swipe
        // resizes it, and treats them as full size later.
        mPageListener = new PagerListener(burgerIcon);
        mViewPager.setOnPageChangeListener(mPageListener);
        mViewPager.setPageMargin(2);
        mViewPager.setPageMarginDrawable(getResources().getDrawable(R.drawable.vertical_divider));

        // The walkthrough marks itself seen, so it opens once; the default-SMS prompt repeats on
        // each creation until this package is the default.
        checkDefaultSmsApp();
        maybeShowWalkThrough();

        // The guard keeps a second call from registering another recognizer on the same instance.
        if (activityRecognizer == null) {
            activityRecognizer = new ActivityRecognizer(this);
            activityRecognizer.register();
        }

        new RateFive(this, "feedback@app.example").show();

    }

    /**
     * Adds each share target with its label and icon at order 200 and the package name's hashCode
     * as id, which onOptionsItemSelected later matches.
     */
    private void addOtherMessengers() {
        List<String> others = getOtherMessengersPackages();
        for (String package_name : others) {
            ApplicationInfo applicationInfo = getMessengerByPackage(this, package_name);
            String name = (String) getPackageManager().getApplicationLabel(applicationInfo);
            Drawable icon = getPackageManager().getApplicationIcon(applicationInfo);
            menu.add(0, package_name.hashCode(), 200, name).setIcon(icon);
        }
        // Must follow the loop, since it looks each item up by the same id.
        updateShowOtherMessengers();

    }

    /**
     * Pins only the most recently used share target to the action bar; every other one goes to the
     * overflow. Needs menu set and an item already added for each listed package.
     */
    void updateShowOtherMessengers() {
        List<String> others = getOtherMessengersPackages();
        for (String package_name : others) {
            int actionEnum;
            if (recentlyUsedMessenger(package_name))
                actionEnum = MenuItem.SHOW_AS_ACTION_ALWAYS;
            else
                actionEnum = MenuItem.SHOW_AS_ACTION_NEVER;
            menu.findItem(package_name.hashCode()).setShowAsAction(actionEnum);
        }

    }

    /**
     * False when no package was ever stored, because the preference then defaults to null, or when
     * the stored one differs.
     */
    private boolean recentlyUsedMessenger(String packageName) {
        String recentlyUsedMessenger = PreferenceManager.getDefaultSharedPreferences(this).getString(RECENTLY_USED_MESSENGER, null);
        return recentlyUsedMessenger != null && recentlyUsedMessenger.equals(packageName);
    }

    /**
     * Asks the PackageManager for every activity accepting ACTION_SEND of type text/plain, keeps
     * each package once and sorts by application label. Example: one app with two share activities
     * plus one other app gives two packages, ordered by label.
     */
    private List<String> getOtherMessengersPackages() {
        List<String> foundPackages = new ArrayList<String>();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "test");
        sendIntent.setType("text/plain");

        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sendIntent, 0);
        for (ResolveInfo resolveInfo : resInfoList) {
            // An app with several share activities is listed once.
            if (!foundPackages.contains(resolveInfo.activityInfo.packageName))
                foundPackages.add(resolveInfo.activityInfo.packageName);
        }

        // Each comparison looks up both labels through the PackageManager, so sorting does a label
        // lookup per compared package.
        Collections.sort(foundPackages, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String lname = getNameByPackage(lhs);
                String rname = getNameByPackage(rhs);
                return lname.compareTo(rname);
            }
        });
        return foundPackages;
    }

    String getNameByPackage(String pkg) {
        ApplicationInfo applicationInfo = getMessengerByPackage(this, pkg);
        String name = (String) getPackageManager().getApplicationLabel(applicationInfo);
        return name;
    }

    /**
     * Returns null instead of throwing when the package is not installed.
     */
    public static ApplicationInfo getMessengerByPackage(Context context, String pkg) {
        PackageManager localPackageManager = context.getPackageManager();
        ApplicationInfo resolvedApplicationInfo = null;
        try {
            resolvedApplicationInfo = localPackageManager.getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            resolvedApplicationInfo = null;
        }
        return resolvedApplicationInfo;
    }

    /**
     * Stores the new intent so later getIntent calls, such as the contact tap in MyAdapter reading
     * a pending shared text, see this intent instead of the launching one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * The flag is committed before WalkthroughActivity starts, so leaving that screen early still
     * keeps it from showing on the next launch.
     */
    private void maybeShowWalkThrough() {
        boolean seenWalkthrough = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("seen_walkthrough", false);
        if (!seenWalkthrough) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("seen_walkthrough", true).commit();
            Intent it = new Intent(this, WalkthroughActivity.class);
            it.putExtra("num", 1);
            startActivity(it);
        }
    }

    /**
     * From page 1 or 2 this jumps to page 0; on page 0 it returns to page 1.
     */
    private void onTitleClick() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
    }

    /**
     * The version check comes first, so below KitKat the Telephony call is never reached.
     * Otherwise, if this package is not the default SMS app, it opens the system prompt to make it
     * the default.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void checkDefaultSmsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {

            Intent it = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            it.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                    getPackageName());
            startActivity(it);
        }
    }

    /**
     * While the recognizer reports movement, the title is the last detected activity string;
     * otherwise it is the app name, a space and the version code, e.g. the name plus " 12" for
     * version code 12. A missing own package is rethrown unchecked.
     */
    public String getTitleText() {
        if (ActivityRecognizer.isMoving(this))
            return ActivityRecognizer.getLastDetectedUserActivityString(this);
        else {
            try {
                final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                return getResources().getString(R.string.app_name) + " " + pInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the menu so the page listener and the share-target code can reach its items later.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_contacts, menu);

        // Replays the current page selection so the search, mic and keyboard items match the
        // visible page, since the menu can be built after the pager first selected a page.
        if (mPageListener != null && mViewPager != null) {
            mPageListener.onPageSelected(mViewPager.getCurrentItem());
        }
        addOtherMessengers();

        return true;
    }

    /**
     * The search item goes to page 2, or resets the search when page 2 is already showing.
     * Keyboard and mic switch the fragment's input mode. Any other id is compared against each
     * share target's hashCode; a match opens OtherMessageActivity for it and stores it as most
     * recently used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();

        if (id == R.id.action_search) {
            if (mViewPager.getCurrentItem() != 2) {
                mViewPager.setCurrentItem(2, true);
            } else {
                contactSearchFragment.resetSearch();
            }
        } else if (id == R.id.action_keyboard) {
            contactSearchFragment.listen(false);
            contactSearchFragment.useKeyboardSearch(true);
        } else if (id == R.id.action_mic) {
            contactSearchFragment.listen(true);
            contactSearchFragment.useKeyboardSearch(false);
            contactSearchFragment.resetSearch();
        } else {

            List<String> others = getOtherMessengersPackages();
            for (String other : others) {
                if (id == other.hashCode()) {
                    final ApplicationInfo applicationInfo = getMessengerByPackage(this, other);
                    final String label = (String) getPackageManager().getApplicationLabel(applicationInfo);
                    OtherMessageActivity.startMessaging(this, label, other);
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString(RECENTLY_USED_MESSENGER, other).commit();
                }
            }
            // Also reached after a share target matched, so the return value then comes from the
            // superclass.
            handled = super.onOptionsItemSelected(item);
        }


        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Listening resumes when the activity comes back on the search page, and the title is
        // rebuilt from the current movement state on each resume.
        if (mViewPager.getCurrentItem() == 2) {
            contactSearchFragment.listen(true);
        }
        actionBarTitle.setText(getTitleText());
    }

    @Override
    public void onBackPressed() {
        // Back first returns to page 1 from either other page; only on page 1 does it leave the
        // activity.
        if (mViewPager.getCurrentItem() != 1)
            mViewPager.setCurrentItem(1);
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Captures the search fragment that the pager adapter attaches; contactSearchFragment
        // stays null until this runs.
        if (fragment instanceof ContactSearchFragment)
            contactSearchFragment = (ContactSearchFragment) fragment;
    }

    @Override
    protected void onDestroy() {
        SplitTest.flush(this);
        super.onDestroy();
    }

    /**
     * For action-bar menus of a class named MenuBuilder, calls its non-public
     * setOptionalIconsVisible(true) by reflection so overflow items show icons, such as the share
     * targets given icons in addOtherMessengers. A missing method is only logged; any other
     * reflection failure is rethrown unchecked.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {

        if ((featureId == Window.FEATURE_ACTION_BAR || featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR) && menu != null) {
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                    Log.e("ContactsActivity", "onMenuOpened", e);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Resizes the burger icon while swiping away from page 0 and switches menu items and listening
     * when a page is selected.
     */
    private class PagerListener implements ViewPager.OnPageChangeListener {
        private View burgerIcon;
        double originalWidth;
        double originalHeight;

        private PagerListener(View burgerIcon) {
            this.burgerIcon = burgerIcon;
            originalWidth = burgerIcon.getLayoutParams().width;
            originalHeight = burgerIcon.getLayoutParams().height;
        }

        /**
         * Only position 0, the swipe between pages 0 and 1, resizes. Up to offset 0.5 width grows
         * linearly and height is 0.25 of full (0.5 squared); above 0.5 width is full and height is
         * the offset squared. Example: a 100x100 icon is 50x25 at offset 0.25 and 100x64 at offset
         * 0.8.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            double switchAt = 0.5;
            double speed = 2;
            double stage2offset;
            double stage2width = originalWidth;
            double stage2height = originalHeight;


            if (position == 0) {
                stage2offset = positionOffset / switchAt;
                if (positionOffset > switchAt) {
                    stage2height *= Math.pow(positionOffset, speed);
                } else {
                    stage2width *= stage2offset;
                    stage2height *= Math.pow(switchAt, speed);
                }
                // The int casts truncate, and the params are changed in place, so requestLayout is
                // needed for the new size to apply.
                burgerIcon.getLayoutParams().width = (int) stage2width;
                burgerIcon.getLayoutParams().height = (int) stage2height;
                burgerIcon.requestLayout();

            }
        }

        /**
         * First restores the default items: search shown, mic and keyboard hidden. Page 2 then
         * starts listening and swaps search for mic and keyboard; pages 0 and 1 stop listening and
         * turn keyboard search off. Nothing happens until both the fragment and the menu exist.
         */
        @Override
        public void onPageSelected(int position) {
            if (contactSearchFragment != null && menu != null) {
                MenuItem search = menu.findItem(R.id.action_search);
                search.setVisible(true);
                MenuItem mic = menu.findItem(R.id.action_mic);
                mic.setVisible(false);
                MenuItem keyboard = menu.findItem(R.id.action_keyboard);
                keyboard.setVisible(false);

                if (position == 2) {
                    contactSearchFragment.listen(true);
                    search.setVisible(false);
                    mic.setVisible(true);
                    keyboard.setVisible(true);
                } else {
                    contactSearchFragment.useKeyboardSearch(false);
                    contactSearchFragment.listen(false);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // The hardware menu key toggles pages like a title tap and is consumed; other keys go to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onTitleClick();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

}
