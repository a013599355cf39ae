package com.exlusoft.otoreport.library;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a server request off the main thread and hands its reply, or null, to a callback. */
public class ApiClient {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface Callback {
        void onComplete(JSONObject result);
    }

    public void execute(Callable<JSONObject> callable, Callback callback) {
        executor.execute(() -> {
            JSONObject result = null;
            try {
                result = callable.call();
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.onComplete(result);
        });
    }
}
