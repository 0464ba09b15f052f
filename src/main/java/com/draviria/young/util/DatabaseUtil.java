/*
 * Copies the words.db asset into a databases folder under the app's files directory the first time
 * it is called; later calls find the file and do nothing.
 */
package com.draviria.young.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p> 操作数据库的工具类。<br/>
 */
public  class DatabaseUtil {

    /**
     * 实现数据库生成的过程
     *
     * @param context
     */
    public  static void packDataBase(Context context) {
        String DB_PATH = context.getFilesDir() + "/databases/";
        String DB_NAME = "words.db";
        // Only existence is checked, so a file already in place is never replaced, even if the
        // asset differs.
        boolean databaseExist = new File(DB_PATH + DB_NAME).exists();

        if (!databaseExist) {
            File dir = new File(DB_PATH);
            if (!dir.exists()) {
                // mkdir creates just this last folder, relying on getFilesDir already existing.
                dir.mkdir();
            }
            // 得到资源
            AssetManager am = context.getAssets();
            // 得到数据库的输入流
            // 用输出流写到应用私有目录
            try (InputStream is = am.open(DB_NAME);
                 OutputStream fos = new FileOutputStream(DB_PATH + DB_NAME)) {
                // 创建byte数组
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the count bytes actually read.
                int count = 0;
                // 将资源写入应用私有目录
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // 复制中断时删掉不完整的文件，下次调用会重新复制
                new File(DB_PATH + DB_NAME).delete();
            }

        }
    }
}
