/*
 * Forwards each change under the registered URI to the loader's onContentChanged, which reloads a
 * started loader or marks a stopped one as changed.
 */
package com.dorviro.voca.contact;

import android.content.Loader;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class SmsObserver extends ContentObserver {
    private Loader smsDataLoader;

    public SmsObserver(Handler handler, Loader smsDataLoader) {
        super(handler);
        this.smsDataLoader = smsDataLoader;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        smsDataLoader.onContentChanged();
    }
}
