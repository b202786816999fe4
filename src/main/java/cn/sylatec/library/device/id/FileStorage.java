/*
 * Reads and writes one id string in two kinds of place: a private file in the app's internal
 * storage, and a hidden file inside a given folder on external storage. All four methods swallow
 * their exceptions. The read methods return null when nothing could be read, and the external
 * methods act only when storage is mounted.
 */
package cn.sylatec.library.device.id;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileStorage {

    protected static void writeInternalFile(Context context, String uuid) {
        try {
            // MODE_PRIVATE replaces any earlier content, so the file holds the last id written.
            FileOutputStream fo = context.openFileOutput("28f15bc1cf2872ed.txt",
                    Context.MODE_PRIVATE);
            // This uses the platform default charset, while the external file is written as UTF-8;
            // for hex ids the bytes are the same.
            fo.write(uuid.getBytes());
            fo.close();
        } catch (Exception e) {

        }
    }

    protected static String readInternalFile(Context context) {
        String res = null;
        try {
            FileInputStream fis = context.openFileInput("28f15bc1cf2872ed.txt");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // Reads in 100-byte chunks until end of stream, so a 32-character id fits in a single
            // read.
            byte[] buff = new byte[100];
            int len = 0;
            while ((len = (fis.read(buff))) != -1) {
                bo.write(buff, 0, len);
            }
            byte[] byte_result = bo.toByteArray();
            // An empty file gives "" rather than null; callers' isEmpty checks treat both as
            // missing.
            res = new String(byte_result);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return res;
    }

    protected static void writeExternalFile(String content, String filefolder) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File file = new File(filefolder);
            if (file == null || !file.exists()) {
                file.mkdir();
            }

            // The leading dot hides the file in ordinary directory listings.
            File target = new File(filefolder + "/" + ".28f15bc1cf2872ed");
            try {
                if (!target.exists()) {
                    target.createNewFile();
                }
                OutputStreamWriter oswriter = new OutputStreamWriter(
                        new FileOutputStream(target), "utf-8");
                oswriter.write(content);
                oswriter.flush();
                oswriter.close();
            } catch (Exception e) {
            }
        }
    }

    protected static String readExternalFile(Context context, String filefolder) {
        String res = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File file = new File(filefolder);
            if (file == null || !file.exists()) {
                file.mkdir();
            }
            File target = new File(filefolder + "/" + ".28f15bc1cf2872ed");

            try {
                if (target.exists()) {
                    InputStream in = null;
                    String content = "";
                    in = new BufferedInputStream(new FileInputStream(target));
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in, "UTF-8"));
                    String line = null;
                    // readLine strips line breaks, so content spread over several lines is joined
                    // into one string.
                    while ((line = reader.readLine()) != null) {
                        content += line;
                    }
                    reader.close();
                    in.close();
                    res = content;
                } else {
                    // A missing file is created empty, so the next read returns "" instead of
                    // null.
                    target.createNewFile();
                }
            } catch (Exception e) {
            }
        }
        return res;
    }

}
