package com.brivavio.aiimshelper.ui;

import android.content.Context;

import com.brivavio.aiimshelper.util.Ln;

/** Abstract {@link AsyncLoader} for working with a single item */
public abstract class ThrowableLoader<D> extends AsyncLoader<D> {

    /**
     * Fallback value returned when loadData throws.
     */
    private final D data;
    private Exception exception;

    /**
     * @param context
     * @param data
     *            initial data
     */
    public ThrowableLoader(Context context, D data) {
        super(context);
        this.data = data;
    }

    @Override
    public D loadInBackground() {
        // Reset on every load, so an exception from an earlier load does not outlive a successful
        // one.
        exception = null;
        D result;
        try {
            result = loadData();
        } catch (Exception e) {
            Ln.d(e, "Exception loading data");
            exception = e;
            // A failure returns the initial data, not the previous result. Callers tell the two
            // cases apart through getException.
            result = data;
        }
        return result;
    }

    /**
     * @return data
     * @throws Exception
     */
    public abstract D loadData() throws Exception;

    /**
     * @return exception
     */
    public Exception getException() {
        return exception;
    }

    /**
     * clears exception and returns last loader's exception
     *
     * @return exception
     */
    public Exception clearException() {
        // Reading and clearing in one call lets a caller report each failure only once.
        Exception throwable = exception;
        exception = null;
        return throwable;
    }
}
