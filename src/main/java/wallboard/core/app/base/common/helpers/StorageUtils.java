/*
 * Uses the app's external Documents folder. When getExternalFilesDir returns null, for example
 * with no usable external storage, it falls back to internal files.
 */
package wallboard.core.app.base.common.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its backup: its external files folder, or its own files when there is no
 * external storage.
 */
public class StorageUtils {

    public static File getBackupDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        return dir != null ? dir : context.getFilesDir();
    }
}
