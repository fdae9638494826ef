package com.selnovel.musicplayer.util;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Passes every change of the observed URI on to its listener, on the handler's thread.
 */
public class UriObserver extends ContentObserver {

    private OnUriObserverChangeListener mOnUriObserverChangeListener;

    public UriObserver(Handler handler) {
        super(handler);
    }

    public void setUriObserverListner(OnUriObserverChangeListener listener) {
        mOnUriObserverChangeListener = listener;
    }

    /**
     * The other onChange forms end here too.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        mOnUriObserverChangeListener.onUriObserverChange();
    }

    public interface OnUriObserverChangeListener {
        void onUriObserverChange();
    }
}
