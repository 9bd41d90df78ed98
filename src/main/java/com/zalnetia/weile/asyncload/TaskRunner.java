/*
 * Runs up to three optional callbacks on a new Android AsyncTask for each call: onStart before the
 * task on the UI thread, compute on a background thread, then onResult on the UI thread with the
 * computed value. Exceptions from any stage are logged under the tag "error" and swallowed. As a
 * result, a compute that throws passes null to the result callback, and a failing onStart does not
 * stop the work.
 */
package com.zalnetia.weile.asyncload;

import android.os.AsyncTask;
import android.util.Log;

public class TaskRunner {

    /**
     * -------------------- 泛型单参数异步Task ----------------------  <br />
    */
    public static <T> void runAsync(final PreCallback<T> preCallback, final BackgroundWork<T> backgroundWork,
                                    final ResultCallback<T> resultCallback) {
        new AsyncTask<Void, Void, T>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (preCallback != null) {
                    try {
                        preCallback.onStart();
                    } catch (Exception ex) {
                        Log.e("error", ex.toString());
                    }
                }
            }

            @Override
            protected T doInBackground(Void... params) {
                if (backgroundWork != null) {
                    try {
                        return backgroundWork.compute();
                    } catch (Exception ex) {
                        Log.e("error", ex.toString());
                    }
                }
                // Also returned when backgroundWork is null, so resultCallback still runs.
                return null;
            }

            @Override
            protected void onPostExecute(T t) {
                if (resultCallback != null) {
                    try {
                        resultCallback.onResult(t);
                    } catch (Exception ex) {
                        Log.e("error", ex.toString());
                    }
                }
            }
        }.execute((Void[]) null);
    }

}
