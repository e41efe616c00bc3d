/*
 * Creates the hidden .backup folder inside the backup directory on an executor the caller
 * supplies, then sets the storage-prepared flag in AppPrefs; if the folder can't be made, the flag
 * is left as it was.
 */
package wallboard.core.app.base.common.tasks;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;

import wallboard.core.app.base.common.helpers.StorageUtils;
import wallboard.core.app.base.common.preferences.AppPrefs;

/**
 * Prepares the backup folder once storage may be used, and records that it is ready.
 */
public class StorageTask {

    private final Context context;

    private StorageTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StorageTask create(Context context) {
        return new StorageTask(context);
    }

    public void start(Executor executor) {
        executor.execute(() -> {
            File backup = new File(StorageUtils.getBackupDir(context), ".backup");
            // isDirectory is checked first because mkdirs returns false when the folder already
            // exists, and a folder left by an earlier run still counts as prepared.
            if (backup.isDirectory() || backup.mkdirs()) AppPrefs.getInstance(context).setStoragePrepared(true);
        });
    }
}
