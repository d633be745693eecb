package com.melvibex.YSMall.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Crash logs, one file per crash time in the app's files dir ("crash/<time>.log"). The time is
 * what the upload sends as error_time and what removes the log after a successful upload.
 */
public class CrashLogUtils {
    private static final String SUFFIX = ".log";

    private static File dir(Context context) {
        return new File(context.getFilesDir(), "crash");
    }

    /**
     * Saves the throwable's stack trace under the current time and returns that time.
     */
    public static String saveCrashLog(Context context, Throwable throwable) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        File dir = dir(context);
        dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, time + SUFFIX));
            out.write(text.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * The stored crash times, oldest first; empty when there are none.
     */
    public static String[] getCrashTimes(Context context) {
        String[] names = dir(context).list();
        if (names == null) {
            return new String[0];
        }
        Arrays.sort(names);
        String[] times = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            times[i] = names[i].endsWith(SUFFIX) ? names[i].substring(0, names[i].length() - SUFFIX.length()) : names[i];
        }
        return times;
    }

    /**
     * The log saved at this time, or "" when there is none.
     */
    public static String getCrashLog(Context context, String time) {
        File file = new File(dir(context), time + SUFFIX);
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            in.close();
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void removeCrashLog(Context context, String time) {
        new File(dir(context), time + SUFFIX).delete();
    }
}
