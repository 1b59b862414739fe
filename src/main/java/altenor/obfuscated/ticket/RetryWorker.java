/*
 * Runs a blocking loop that takes user profiles once their delay has passed and tries to sync each
 * one. A failed sync re-queues the same profile with a 20-second delay, so it is retried until a
 * sync succeeds. An interrupt ends the loop, while any other exception is logged and the loop
 * keeps going.
 */
package altenor.obfuscated.ticket;

import android.content.Context;

import altenor.obfuscated.task.UserSyncTask;
import altenor.obfuscated.model.UserProfile;

/**
 * a worker to run retry attempts of sync user
 */
public class RetryWorker extends DelayedWorker<UserProfile> {
    private final Context context3;
    private boolean succeeded = false;

    public static String MODE_IMMEDIATE = "immediate";

    public RetryWorker(Context context) {
        super(context);
        context3 = context;
        this.succeeded = false;
    }

    @Override
    public void work() {
        while (true) {
            try {
                UserProfile currentUser = take();
                UserSyncTask tsk = new UserSyncTask(context3, currentUser, false);
                // Holds only the result of the most recent attempt, which is what isSucceeded
                // returns.
                succeeded = tsk.syncUser();
                if (!succeeded) {
                    enqueue(currentUser, 20 * 1000);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isSucceeded() {
        return succeeded;
    }
}
