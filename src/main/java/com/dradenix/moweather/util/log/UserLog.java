package com.dradenix.moweather.util.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该类专门用于记录程序的异常信息
 */
public class UserLog {

    /**
     * A boxed Boolean: assigning null here makes the check in writeEntry throw.
     */
    public static Boolean enabled = true;
    private static char logLevel = 'e';

    /**
     * 默认日志目录
     */
    public static String logDirectory = Environment.getExternalStorageDirectory().getPath() + "/moji/crash/";

    /**
     * 默认日志文件名称
     */
    public static String logFileName = "UserLog.txt";

    /**
     * 时间格式
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public static void log(String className, Object message) {
        // Intentionally does nothing.
    }

    public static void debug(String className, Object message) {
        if (message == null) {
            message = "";
        }

        if (MojiLog.isEnabled()) {
            writeEntry(className, message.toString(), 'd');
        }
    }

    /**
     * Writes error logs to disk.
     *
     * @param className Class name or function name
     * @param message   Message to write
     * @param throwable Exception to track
     */
    public static void error(String className, String message, Throwable throwable) {
        // String concatenation turns a null message or throwable into "null"; the stack trace is
        // added separately by appendToFile.
        writeEntry(className, message + throwable, 'e', throwable);
    }


    /**
     * Writes the message to the disk.
     *
     * @param className Class name or function name
     * @param message   Message to write
     * @param type      Level of the message, d or e
     */
    private static void writeEntry(String className, String message, char type) {
        // Checked on every write, so setting enabled to false stops disk output at once.
        if (enabled) {
            appendToFile(String.valueOf(type), className, message, null);
        }
    }

    /**
     * Writes the message to the disk together with the stacktrace of the
     * exception.
     *
     * @param className Class name or function name
     * @param message   Message to write
     * @param type      Level of the message, d or e
     * @param throwable Exception to log
     */
    private static void writeEntry(String className, String message, char type,
                                   Throwable throwable) {
        if (enabled) {
            appendToFile(String.valueOf(type), className, message, throwable);
        }
    }

    /**
     * Writes the message including the stack trace to the disk.
     *
     * @param level     Level of the message, d or e
     * @param className Class name or function name
     * @param message   Message to write
     * @param throwable Exception to log
     */
    private static void appendToFile(String level, String className,
                                     String message, Throwable throwable) {
        BufferedWriter bufferedWriter = null;
        FileWriter fileWriter = null;
        try {
            Date curDate = new Date();
            String format = dateFormat.format(curDate);
            // Two spaces separate the fields, e.g. "2000-01-01 12:00:00  e  Foo  msg".
            String output = format + "  " + level + "  " + className + "  "
                    + message;

            if (throwable != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                // printStackTrace already prints the "Caused by" chain, so each cause below
                // appears a second time, once per level.
                throwable.printStackTrace(pw);

                Throwable cause = throwable.getCause();

                // Print every cause in the chain
                while (cause != null) {
                    cause.printStackTrace(pw);
                    cause = cause.getCause();
                }

                pw.close();
                output = output + sw.toString();
            }

            File dir = new File(logDirectory);
            if (dir.exists() == false) {
                // The mkdirs result is ignored; if the directory is missing, the file creation
                // below fails.
                dir.mkdirs();
            }
            File file = new File(logDirectory, logFileName);
            if (file.exists() == false) {
                try {
                    // If the file already exists or cannot be made, the entry is dropped without
                    // an error; an exception here is swallowed and writing is still tried.
                    if (file.createNewFile() == false) {
                        return;
                    }
                } catch (Exception e) {
                }
            }

            try {
                // Opened in append mode, so entries pile up until trimLogFile deletes the file.
                fileWriter = new FileWriter(file, true);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(output);
                bufferedWriter.newLine();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            // Closing the buffered writer also closes fileWriter; the second close does no harm.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 裁剪日志文件
     */
    public static void trimLogFile() {
        try {
            File file = new File(logDirectory, logFileName);
            long length = file.length();

            // Over 500 KB (512000 bytes) the whole file is deleted rather than truncated, so every
            // earlier entry is lost.
            if (file.exists() && length > 500 * 1024) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
