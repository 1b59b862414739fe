/*
 * run calls compute on the calling thread and reports to an optional callback: onSuccess with the
 * result, or onError with any exception thrown, and then onFinished in every case. An exception
 * thrown inside onSuccess is also caught and passed to onError. Without a callback, both results
 * and exceptions are discarded.
 */
package altenor.obfuscated.task;

import java.io.IOException;

import org.json.JSONException;

public abstract class BackgroundTask<T> implements Runnable {

    private TaskCallback<T> callback;

    public BackgroundTask() {

    }

    public BackgroundTask(TaskCallback<T> callback) {
        this.callback = callback;
    }

    public abstract T compute() throws IOException, JSONException;

    @Override
    public void run() {
        try {
            T data = compute();
            if (callback != null) {
                callback.onSuccess(data);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    public interface TaskCallback<T> {

        void onFinished();

        void onSuccess(T data);

        void onError(Exception e);

    }

}
