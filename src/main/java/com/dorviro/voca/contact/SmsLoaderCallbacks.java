/*
 * Connects an SmsDataLoader to a RecyclerView. Creating the loader also registers an observer on
 * the SMS provider so that changes there reload it. Each finished load is pushed into the adapter,
 * and a reset unregisters that observer.
 */
package com.dorviro.voca.contact;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

public class SmsLoaderCallbacks implements LoaderManager.LoaderCallbacks<SmsDataSet> {
    private MyAdapter mAdapter;
    private RecyclerView mRecyclerView;
    SmsDataLoader smsDataLoader;
    Activity activity;
    private SmsObserver smsObserver;

    public SmsLoaderCallbacks(MyAdapter mAdapter, RecyclerView mRecyclerView, SmsDataLoader smsDataLoader, Activity activity) {
        this.mAdapter = mAdapter;
        this.mRecyclerView = mRecyclerView;
        this.smsDataLoader = smsDataLoader;
        this.activity = activity;
    }

    /**
     * A loader passed to the constructor is reused, and one is built from the activity only when
     * none was given.
     */
    public Loader<SmsDataSet> onCreateLoader(int id, Bundle args) {
        if (smsDataLoader == null)
            smsDataLoader = new SmsDataLoader(activity);

        // The handler delivers changes on the main thread, where the loader's state lives.
        smsObserver = new SmsObserver(new Handler(), smsDataLoader);
        activity.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
        return smsDataLoader;
    }

    public void onLoadFinished(Loader<SmsDataSet> loader, SmsDataSet data) {

        // specify an adapter
        if (mAdapter == null) {
            // The adapter is built and attached only for the first result, and later results go
            // through setNewDataSet on that same adapter.
            mAdapter = new MyAdapter(activity, data);
            mRecyclerView.setAdapter(mAdapter);
        }

        mAdapter.setNewDataSet(data);
        mAdapter.notifyDataSetChanged();
    }

    public void onLoaderReset(Loader loader) {
        activity.getContentResolver().unregisterContentObserver(smsObserver);

    }
}
