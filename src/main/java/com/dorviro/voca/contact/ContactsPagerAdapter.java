/*
 * Adds and removes the pager's fragments through one shared FragmentTransaction. instantiateItem
 * and destroyItem open it lazily and append to it, and finishUpdate commits it and clears it, so
 * all changes from one pager update are applied together.
 */
package com.dorviro.voca.contact;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dorviro.voca.contact.helper.ContactSearchFragment;

/**
 * The home screen's pages: 0 = dashboard, 1 = conversations, 2 = contact search. Each page is a
 * framework fragment, kept under its position's tag and removed when it leaves the pager's range
 * (the search page builds its views once per instance, so it cannot be attached again).
 */
public class ContactsPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Null between updates; non-null only while the pager is inside an update.
     */
    private FragmentTransaction transaction;

    public ContactsPagerAdapter(FragmentManager fragmentManager, ContactsActivity activity) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Position 2, and any higher position, gives the search page.
     */
    Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new DashboardFragment();
            case 1:
                return new SmsFragment();
            default:
                return new ContactSearchFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        // Tags read "page_0" to "page_2"; the tests look pages up by these tags.
        String tag = "page_" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag);
        } else {
            // A fragment already known to the manager, for example after the activity was
            // recreated, is reattached instead of added twice.
            transaction.attach(fragment);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        transaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Committed now, so the fragment's view exists when the pager calls isViewFromObject;
            // allowing state loss keeps an update after state saving from throwing.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A fragment whose view is not created yet matches no view.
        return ((Fragment) object).getView() == view;
    }
}
