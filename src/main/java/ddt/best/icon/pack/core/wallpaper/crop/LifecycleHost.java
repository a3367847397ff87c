/*
 * An activity base that passes its own start, stop and destroy callbacks on to registered
 * listeners. It also offers a helper that runs work off the main thread behind a blocking progress
 * dialog. Listeners are kept in a list without duplicates. onShow runs after the superclass start,
 * while onHide and onRelease run before the superclass stop and destroy, so listeners run while
 * the activity is not yet stopped or destroyed. The worker thread gets the dialog and a
 * main-looper Handler through ImageFileUtils.ProgressTask.
 */
package ddt.best.icon.pack.core.wallpaper.crop;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Activity that tells its listeners when it is shown, hidden and destroyed, and runs background
 * tasks behind a progress dialog that follows those events.
 */
public class LifecycleHost extends AppCompatActivity {
    private final ArrayList<Listener> listeners = new ArrayList<>();

    public void addListener(Listener listener) {
        // contains uses equals, so adding the same listener twice registers it only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // Listeners may remove themselves while notified, so each loop runs over a copy.

    @Override
    protected void onStart() {
        super.onStart();
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onShow();
        }
    }

    @Override
    protected void onStop() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onHide();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onRelease();
        }
        super.onDestroy();
    }

    /**
     * Shows a progress dialog with the message and runs the task on a new thread; the dialog is
     * dismissed on the main thread when the task ends.
     */
    protected void runWithProgress(String message, Runnable task) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Not cancelable, so the user can't dismiss it before the task ends.
        dialog.setCancelable(false);
        dialog.show();
        new Thread(new ImageFileUtils.ProgressTask(this, task, dialog, new Handler(Looper.getMainLooper()))).start();
    }

    /**
     * Receives the host's show (onStart), hide (onStop) and release (onDestroy) events.
     */
    public abstract static class Listener {
        public abstract void onShow();

        public abstract void onHide();

        public abstract void onRelease();
    }
}
