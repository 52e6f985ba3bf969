/*
 * Serves as the process-wide handler for uncaught exceptions. install records the context and the
 * previous default handler, then registers the single shared instance. When a thread dies, the
 * handler logs the trace and shows a toast from a new looper thread. It then gathers the app
 * version and all Build fields into one Properties map and passes the text to ReportManager for a
 * compressed upload, before also writing it to a file under external storage. Afterwards it waits
 * three seconds and ends the process, so install must be called with a Context before any crash
 * for the report to hold package data.
 */
package com.evdavan.sdk.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Environment;
import android.os.Looper;

import com.evdavan.sdk.util.Logger;
import com.evdavan.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

public final class CrashHandler implements UncaughtExceptionHandler {
    /**
     * Set by install and read on the crash path and the toast thread; null until install runs.
     */
    Context context;
    /**
     * Shared across calls; keys added by an earlier report remain and are overwritten by key.
     */
    private Properties reportProperties = new Properties();
    private static final CrashHandler instance = new CrashHandler();
    /**
     * The handler that was the default before install replaced it.
     */
    private UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Used for log output; a null throwable yields a fixed placeholder text instead of a trace.
     */
    private static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "No Exception";
        }

        Writer sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * Must run before a crash can be reported, since uncaughtException uses the stored context for
     * the toast, the package lookup and the file path.
     */
    public final void install(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            Logger.d("CrashHandler", getStackTraceString(ex));

            // The crashing thread may be the main thread, whose message loop can no longer run.
            // The toast is therefore shown from a fresh thread that prepares and runs its own
            // Looper, which Toast needs. Looper.loop does not return, so this thread lives until
            // the process is killed.
            new Thread() {
                @Override
                public final void run() {
                    Looper.prepare();
                    ToastUtil.show(context, "对不起，程序出错了，请重试。");
                    Looper.loop();
                }
            }.start();

            Logger.d("CrashHandler", getStackTraceString(ex));
            collectCrashDeviceInfo(context);
            String path = saveCrashReport(ex);
            Logger.i("CrashHandler", "lib project crashed, message saved to:" + path);
        }
        // Gives the toast thread and the upload task started in saveCrashReport time to run. With
        // a null throwable nothing is reported, but the handler still waits and exits.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Logger.e("CrashHandler", "Error : ", e);
        }
        // Kills the process; the exit status 10 applies only if that call returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    private void collectCrashDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // Properties rejects null values, so a missing version name is stored as "not
                // set".
                reportProperties.put("versionName", pi.versionName == null ? "not set" : pi.versionName);
                reportProperties.put("versionCode", pi.versionCode);
            }
        } catch (NameNotFoundException e) {
            Logger.e("CrashHandler", "Error while collect package info", e);
        }

        // Reads every static field of Build by reflection; get(null) works because they are
        // static. Any field that fails, including one whose null value Properties refuses, is
        // logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                reportProperties.put(field.getName(), field.get(null));
                Logger.i("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.e("CrashHandler", "Error while collect crash info", e);
            }
        }
        reportProperties.put("VERSION_CODES.BASE", VERSION_CODES.BASE);
        reportProperties.put("SDK", VERSION.SDK);
        reportProperties.put("VERSION.RELEASE", VERSION.RELEASE);
    }

    private String saveCrashReport(Throwable ex) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);

        // After the top-level trace, each cause in the chain is printed in turn until getCause
        // returns null.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();

        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        final String stackTrace = result.toString();
        printWriter.close();

        // Hyphens instead of colons keep the time usable in the report file name, e.g. 9:05:30 is
        // written as "09-05-30".
        final String currentTime = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
        reportProperties.put("CURRENT_TIME", currentTime);
        reportProperties.put("STACK_TRACE", stackTrace);

        StringBuilder builder = new StringBuilder();
        // Builds one key=value line per entry; Properties is a hash table, so the line order is
        // not the insertion order.
        for (Map.Entry<Object, Object> entry : reportProperties.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
        }
        // The upload is started first and runs on an AsyncTask, whether or not the file write
        // below succeeds.
        ReportManager.getInstance().uploadCompressed(context, builder.toString());
        java.io.FileOutputStream out = null;
        String reportFileName = null;
        try {
            File report = null;
            File sdPath = Environment.getExternalStorageDirectory();
            StringBuilder sb = new StringBuilder();
            // Path is external storage, then the package name, then the time with ".txt". The
            // parent folder is created when missing.
            sb.append(sdPath).append("/").append(context.getPackageName()).append("/").append(currentTime).append(".txt");
            report = new File(sb.toString());
            if (!report.getParentFile().exists()) {
                report.getParentFile().mkdirs();
            }
            out = new java.io.FileOutputStream(report);
            out.write(builder.toString().getBytes());
            out.close();
            reportFileName = report.getPath();
        } catch (Exception e2) {
            // Any failure while creating or writing the file makes the method return null, which
            // the caller only logs.
            Logger.e("CrashHandler", "an error occured while writing report file...", e2);
            reportFileName = null;
        }
        return reportFileName;
    }
}
