package com.weldeno.base;

import android.os.Handler;
import android.os.Looper;

/**
 * execute() runs onPreExecute on the UI thread, doInBackground on a worker thread, then
 * onPostExecute with its result on the UI thread.
 */
public abstract class BaseTask<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void onPreExecute() {
    }

    public abstract T doInBackground();

    public void onPostExecute(T result) {
    }

    public void execute() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final T result = doInBackground();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onPostExecute(result);
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
