/*
 * Loads SMS data off the main thread by running an inbox query and then a sent query, each given
 * 300, into one new SmsDataSet.
 */
package com.dorviro.voca.contact;

import android.content.AsyncTaskLoader;
import android.content.Context;

public class SmsDataLoader extends AsyncTaskLoader<SmsDataSet> {
    public final static int SMS_LOADER_ID = 232323;
    SmsDataSet smsDataSet;

    public SmsDataLoader(Context context) {
        super(context);
    }

    @Override
    public SmsDataSet loadInBackground() {
        return getListData();
    }

    @Override
    protected void onStartLoading() {
        // Hands back the held data set at once when one is set, then loads if content changed or
        // none is held.
        if (smsDataSet != null) {
            // Use cached data
            deliverResult(smsDataSet);
        }

        // Load when the content changed or nothing is cached yet
        if (takeContentChanged() || smsDataSet == null) {
            forceLoad();
        }
    }

    private SmsDataSet getListData() {
        SmsDataSet smsDataSet = new SmsDataSet(this.getContext());

        new SmsInboxQuery(this.getContext(), smsDataSet, 300).run();
        new SmsSentQuery(this.getContext(), smsDataSet, 300).run();

        return smsDataSet;
    }
}
