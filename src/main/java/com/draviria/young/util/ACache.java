/*
 * Stores string values as UTF-8 files, one per key, and reads them back; JSON values pass through
 * as their text. ACache.get hands out one shared instance per cache directory, and put and
 * getAsString synchronize on that instance so a read never overlaps a write made through the same
 * object. Failed I/O is printed and swallowed: put then loses the value and the reads return null.
 */
package com.draviria.young.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small file cache: one file per key under the app's cache dir ("ACache"). A key that was never
 * put reads as null.
 */
public class ACache {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    /**
     * Keyed by absolute directory path and guarded by the ACache.class lock in get.
     */
    private static Map<String, ACache> mInstanceMap = new HashMap<>();
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (ACache.class) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    private File keyFile(String key) {
        // The file name is the decimal hashCode of the key, e.g. key "a" maps to file "97";
        // negative hashes give names starting with "-".
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // Recreates the directory on each write, since the cache dir can be emptied after this
        // instance was made.
        cacheDir.mkdirs();
        OutputStream out = null;
        try {
            // FileOutputStream truncates, so a shorter value fully replaces a longer one.
            out = new FileOutputStream(keyFile(key));
            out.write(value.getBytes(UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public synchronized String getAsString(String key) {
        File file = keyFile(key);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Sized from the file length; read may return fewer bytes per call, hence the loop,
            // and only the bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String value = getAsString(key);
        if (value == null) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
