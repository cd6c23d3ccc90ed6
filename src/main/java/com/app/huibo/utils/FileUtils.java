/*
 * File helpers for the app's local storage: Java-serialized string lists, UTF-8 text files, file
 * copying, and reading a stream into a string. Each method catches its own exceptions and falls
 * back to a default instead of throwing, such as an empty list, an empty string, false, or no
 * output at all. readFileText calls createAppDirs when its file is missing, so the StoragePaths
 * folders get created on a first read. writeDailyText builds its path under
 * StoragePaths.appFilesDir.
 */
package com.app.huibo.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

/**
 * Desc 文件操作
 *
 */

public class FileUtils {

    /**
     * 把对象序列化到磁盘上
     *
     * @param o        对象
     * @param filePath
     */
    public static void writeStringList(ArrayList<String> o, String filePath) {
        File file;
        FileOutputStream fos;
        ObjectOutputStream oos;
        oos = null;
        fos = null;
        file = null;
        try {
            file = new File(filePath);
            // createNewFile does not create missing parent folders, so a missing folder makes this
            // fail into the catch. FileOutputStream truncates an existing file, so the list
            // replaces the previous contents.
            if (!file.exists())
                file.createNewFile();
            fos = new FileOutputStream(file);
            if (fos != null) {
                oos = new ObjectOutputStream(fos);
                oos.writeObject(o);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The object stream is closed first so its buffered data is flushed into the file
            // stream before that stream closes.
            if (oos != null)
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }


    }

    /**
     * 从磁盘上反序列化该对象
     *
     * @param filePath 对象路径
     * @return 反序列化的对象
     */
    public static ArrayList<String> readStringList(String filePath) {
        File file;
        FileInputStream fis;
        ObjectInputStream ois;
        ois = null;
        fis = null;
        file = null;
        // Starts as an empty list, so a missing file, an unreadable one, or a stored object that
        // is not an ArrayList all return an empty list rather than null.
        ArrayList<String> result = new ArrayList<>();
        try {
            file = new File(filePath);
            fis = new FileInputStream(file.toString());
            if (fis != null) {
                ois = new ObjectInputStream(fis);
                result = (ArrayList<String>) ois.readObject();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 文件夹是否存在，不存在则创建
     */
    public static void createAppDirs() {
        // Walks the five StoragePaths folders. mkdirs also creates any missing parents, and
        // folders that already exist are left alone.
        for (String dir : new String[]{
            StoragePaths.externalAppDir, StoragePaths.appFilesDir, StoragePaths.voiceDir, StoragePaths.videoDir, StoragePaths.imageDir}) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * 读取本地文件中的数据
     *
     * @param path
     * @return
     */
    public static String readFileText(String path) {
        String content = "";
        FileInputStream fis = null;
        try {
            File file = new File(path);

            // A missing file is read as empty content; creating the app folders here means a later
            // write under those folders can create its file.
            if (!file.exists()) {//如果文件不存在，创建文件夹
                createAppDirs();
                return content;
            }

            fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            byte[] buff = new byte[fis.available()];
            fis.read(buff);
            content = EncodingUtils.getString(buff, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            Log.i("quanxian", "readFileToSdcard----" + e.getLocalizedMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * 写入以当前文件名前缀命名的文本文件
     *
     * @param contentMessage
     */
    public static void writeDailyText(String contentMessage) {
        writeFileText(StoragePaths.appFilesDir + "/" + CommonUtils.getFileNamePrefix() + ".txt", contentMessage);
    }

    /**
     * 写 TXT 文本
     *
     * @param path
     * @param contentMessage
     */
    public static void writeFileText(String path, String contentMessage) {
        File file = new File(path);
        FileOutputStream fos = null;

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Opening without append mode overwrites the file, so the new text replaces what was
            // there.
            fos = new FileOutputStream(file);
            fos.write(contentMessage.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the file is deleted so that no partly written text is left to be read
            // back.
            file.delete();
            Log.i("quanxian", "writeFileToSdcard------" + e.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 复制文件
     *
     * @param sourcePath 源文件路径
     * @param destPath   目标文件路径
     */
    public static void copyFile(String sourcePath, String destPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        File sourceFile = null;
        File destFile = null;
        try {
            sourceFile = new File(sourcePath);
            destFile = new File(destPath);
            in = new FileInputStream(sourceFile);
            out = new FileOutputStream(destFile);
            // Copies in 10 KB chunks until read returns -1; an existing destination is
            // overwritten.
            byte[] buff = new byte[1024 * 10];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (Exception e) {
            LogUtils.log(e.getLocalizedMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogUtils.log(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns false both when the file is absent and when the check itself throws.
     */
    public static boolean fileExists(String filePath) {
        boolean isFileExits = false;
        try {
            File file = new File(filePath);
            isFileExits = file.exists();
        } catch (Exception exception) {
            com.app.huibo.utils.LogUtils.log(exception.getLocalizedMessage());
        }
        return isFileExits;
    }

    /**
     * 读取流数据到String
     */
    public static String readStreamToString(InputStream in) {
        String body = "";

        try {
            // A null stream returns an empty string straight away.
            if (in == null) {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }
            // The stream is read until its end.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024 * 10];
            int len;
            while ((len = in.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            // All bytes are collected before decoding, so a multi-byte UTF-8 character split
            // across two chunks still decodes correctly.
            body = EncodingUtils.getString(bos.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The caller's stream is closed here and cannot be read again after this call.
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return body;
    }
}
