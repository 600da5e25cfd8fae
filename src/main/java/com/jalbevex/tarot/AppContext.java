/*
 * Keeps one shared object that holds the running activity, its resources, the data folder path and
 * the screen size. Messages, errors, toasts and debug logs all go through it. getInstance creates
 * the object on first use. The activity field must be set before init, which reads the resources
 * and the files folder. It must also be set before any message call, because each call builds its
 * dialog or toast on that activity. The OK label follows the activity's useEnglish flag at the
 * moment of each call.
 */
package com.jalbevex.tarot;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

/**
 * The app-wide state: the activity, its resources, the data folder where the small setting files
 * live, the screen size, and the messages every part shows.
 */
public class AppContext {

    /**
     * The single instance, created by the first getInstance call and returned unchanged after
     * that.
     */
    private static AppContext instance;

    public MainActivity activity;
    public Resources resources;
    public String dataDir;
    public int screenWidth;
    public int screenHeight;
    public boolean ready;
    public ResultHandler resultHandler;
    public ZipExporter zipExporter;

    /**
     * Handles an activity result with its own request code.
     */
    public abstract static class ResultHandler {
        public int requestCode;

        public abstract void onResult(Intent data) throws Exception;
    }

    /**
     * Synchronized, so two threads calling it at the same moment still share one object instead of
     * each creating its own.
     */
    public static synchronized AppContext getInstance() {
        if (instance == null) instance = new AppContext();
        return instance;
    }

    public void init() {
        resources = activity.getResources();
        // The trailing slash lets callers build paths as dataDir + name with no separator of their
        // own.
        dataDir = activity.getFilesDir().getAbsolutePath() + "/";
    }

    public int percentOf(int value, int percent) {
        return TarotUtils.percentOf(value, percent);
    }

    private String okLabel() {
        // Read on every call, so changing useEnglish later changes the label of the next dialog.
        return activity.useEnglish ? "OK" : "[ 확 인 ]";
    }

    public void showMessage(String message) {
        showMessage(false, message);
    }

    public void showMessage(boolean mandatory, String message) {
        new DialogHelper(activity).showAlert(mandatory, message, okLabel());
    }

    public void showError(String message) {
        showError(0, message);
    }

    public void showError(int code) {
        showError(code, null);
    }

    public void showError(int code, String message) {
        // Code 0 gives the bare title "Error" and any other code gives "Error 42" for 42. The
        // message is null when the call comes through showError(int).
        new DialogHelper(activity).showAlert(false, code == 0 ? "Error" : "Error " + code, message, okLabel());
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void log(String message) {
        Log.d("tarot", message);
    }
}
