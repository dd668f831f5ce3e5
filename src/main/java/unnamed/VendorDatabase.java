/*
 * Singleton that keeps a copy of the device vendor SQLite database from the app assets in internal
 * storage and opens it on demand. loadVendorDataAsync copies the asset on a background thread when
 * the file is missing or the stored version differs, then posts an ImmediateScanEvent.
 * openDatabase opens that copy and throws until it exists.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.jb.networkprotector.TheApplication;
import com.jb.networkprotector.manager.ConfigStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VendorDatabase
{
    private static VendorDatabase instance;

    private final String tag = "DeviceVendorManager";

    /**
     * Opened once by openDatabase and reused until close.
     */
    private SQLiteDatabase database;

    /**
     * Written from a background thread by loadVendorDataAsync; false until that task finishes, and
     * also when the copy failed.
     */
    private boolean loaded = false;

    private VendorDatabase()
    {

    }

    public static VendorDatabase getInstance()
    {
        if (null == instance)
        {
            instance = new VendorDatabase();
        }
        return instance;
    }

    public void close()
    {
        if (null != database)
        {
            database.close();
        }
        // Cleared even when already null, so the next openDatabase reopens the file.
        database = null;
    }

    public SQLiteDatabase openDatabase(Context context)
    {
        if (null == database)
        {
            String path = context.getFilesDir() + File.separator + "device_vendor.db";
            File file = new File(path);
            if (!file.exists())
            {
                // Thrown when this is called before the asset has been copied.
                throw new SQLiteCantOpenDatabaseException();
            }
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return database;
    }

    public void loadVendorDataAsync(final Context context)
    {
        //判断是否拷贝数据库
        new AsyncTask<Integer, Integer, Integer>()
        {
            @Override
            protected Integer doInBackground(Integer... params)
            {
                loaded = copyDatabaseIfNeeded(context);
                return 0;
            }
        }.execute();
    }

    private boolean copyDatabaseIfNeeded(Context context)
    {
        File file = new File(context.getFilesDir(), "device_vendor.db");
        ConfigStore store = ConfigStore.getInstance(context);
        // A copy is made only if the file is absent or the stored version is not 5; for example a
        // stored version of 4 overwrites an existing file.
        if (!file.exists() || store.getInt("key_device_vendor_version", 0) != 5)
        {
            AssetManager am = context.getAssets();
            InputStream in;
            try
            {
                in = am.open("device_vendor.db");
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                
                // The version is written only after the whole file has been copied, so a failed
                // copy is retried on the next load.
                store.putInt("key_device_vendor_version", 5);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        // Posted whether or not a copy was needed, but not after an IOException.
        TheApplication.getEventBus().post(new ImmediateScanEvent());
        return true;
    }
    
    public boolean isLoaded()
    {
        return loaded;
    }
}
