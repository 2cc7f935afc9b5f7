package com.brivavio.aiimshelper.ui;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that loads its data in the background when started, delivers it,
 * and keeps it to deliver again when started again
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    /**
     * @param context
     */
    public AsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // Results that arrive after a reset are dropped, not kept.
        if (isReset())
            return;
        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null)
            deliverResult(data);
        // A null result counts as nothing loaded, so the load runs again on every start.
        if (takeContentChanged() || data == null)
            forceLoad();
    }
}
