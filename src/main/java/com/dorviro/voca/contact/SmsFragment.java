package com.dorviro.voca.contact;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SmsFragment extends Fragment {
    RecyclerView mRecyclerView;
    MyAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SmsDataLoader smsDataLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance and returned from every onCreateView, so the same view
        // and layout manager are reused.
        mRecyclerView = new RecyclerView(getActivity());

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());

        // For animations
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // smsDataLoader is never assigned in this class, so it is passed as null and the callbacks
        // create the loader. If a loader is already registered under this id, initLoader reuses it
        // instead of calling onCreateLoader again.
        getLoaderManager().initLoader(SmsDataLoader.SMS_LOADER_ID, null, new SmsLoaderCallbacks(mAdapter, mRecyclerView, smsDataLoader, getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRecyclerView;
    }
}
