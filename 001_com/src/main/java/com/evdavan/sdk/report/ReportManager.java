/*
 * Sends reports to the backend through ApiClient, each on its own AsyncTask so the caller's thread
 * does not block. One shared DeviceInfo is built lazily. The first caller to find it null runs the
 * full collection (package version, telephony ids, display size, network), and later callers only
 * refresh the network part. Plain reports go through logAction, while crash text is
 * gzip-compressed and Base64-encoded before reportError; sendCachedReports only calls
 * reportDeviceStart. Package lookup failures are printed and swallowed, which skips the send and
 * leaves a null deviceInfo in place.
 */
package com.evdavan.sdk.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.UserInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class ReportManager {
    private static final ReportManager instance = new ReportManager();
    /**
     * Shared by all tasks and by getDeviceInfo; it is written from background tasks as well as
     * from the calling thread.
     */
    private DeviceInfo deviceInfo;
    /**
     * Stored by init and used only by getDeviceInfo; the tasks use the context passed to them.
     */
    private Context context;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * Builds the device details only on the first call; a later init just replaces the context.
     * Must run before getDeviceInfo, which relies on this context.
     */
    public final void init(Context context) {
        this.context = context;
        if (deviceInfo == null) {
            try {
                collectDeviceInfo(this.context);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as the three-argument form with no account.
     */
    public final void report(Context context, String behaviorString) {
        this.report(context, behaviorString, null);
    }

    public final void report(Context context, String behaviorString, Account account) {
        new ReportTask(context, behaviorString, account).execute();
    }

    private final class ReportTask extends AsyncTask<Object, Object, Void> {
        private Context context;
        private String reportData;
        private Account account;

        public ReportTask(Context context, String reportData, Account account) {
            super();
            this.context = context;
            this.reportData = reportData;
            this.account = account;
        }

        @Override
        protected final Void doInBackground(Object... params) {
            return sendReport();
        }

        private Void sendReport() {
            try {
                // The first use does the full collection, which ends with a network refresh; later
                // uses refresh only the network fields.
                if (deviceInfo == null) {
                    collectDeviceInfo(context);
                } else {
                    collectNetworkInfo(context);
                }
                // Not reached when the package lookup throws, so that report is dropped.
                new ApiClient(context).logAction(deviceInfo, reportData, account);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private final class CompressedUploadTask extends AsyncTask<Integer, Object, Integer> {
        private Context context;
        private String reportData;
        private Account account;

        public CompressedUploadTask(Context context, String reportData) {
            this.context = context;
            this.reportData = reportData;
            // Compressed uploads never carry an account.
            this.account=null;
        }

        @Override
        protected final Integer doInBackground(Integer... integers) {
            return uploadReport();
        }

        private Integer uploadReport() {
            try {
                if (deviceInfo == null) {
                    collectDeviceInfo(context);
                } else {
                    collectNetworkInfo(context);
                }
                ApiClient apiClient = new ApiClient(context);
                byte[] compressed = gzip(reportData);
                // gzip returns null for null or empty text, or when writing fails; nothing is sent
                // then.
                if (compressed == null) {
                    return null;
                }
                // Base64.DEFAULT inserts line breaks every 76 characters. The output is ASCII, so
                // building a String with the default charset keeps it intact.
                byte[] encoded = Base64.encode(compressed, Base64.DEFAULT);
                String encodedData = new String(encoded);
                apiClient.reportError(deviceInfo, encodedData, account);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    // Gzip-compresses the UTF-8 bytes of the text; null for empty text or on failure
    private static byte[] gzip(String data) {
        byte[] compressed = null;
        if (!TextUtils.isEmpty(data)) {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            try {
                GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                gzipStream.write(data.getBytes("utf-8"));
                // close() finishes the gzip stream and writes its trailer, so the bytes are taken
                // only after it.
                gzipStream.close();
                compressed = byteStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return compressed;
    }

    /**
     * Needs init first, since it uses the stored context. Returns null if the package lookup fails
     * during the first collection; otherwise it refreshes the network fields and returns the
     * shared object.
     */
    public final DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            try {
                collectDeviceInfo(context);
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            collectNetworkInfo(context);
        }
        return deviceInfo;
    }

    private void collectDeviceInfo(Context context) throws NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws before deviceInfo is replaced, so a failed lookup leaves the previous value, or
        // null, in place.
        PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
        deviceInfo = new DeviceInfo();
        deviceInfo.setVersionName(pi.versionName);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // Unknown ids become an empty string: null, fifteen zeros or "0" all give "", and any
        // other value is lowercased. The IMSI below follows the same rule.
        imei = imei == null ? "" : (imei.equals("000000000000000") || imei.equals("0")) ? ""
                : imei.toLowerCase();
        deviceInfo.setImei(imei);
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tm.getSubscriberId();
        imsi = imsi == null ? "" : (imsi.equals("000000000000000") || imsi.equals("0")) ? ""
                : imsi.toLowerCase();
        deviceInfo.setImsi(imsi);
        deviceInfo.setMacAddress(UserInfoUtil.getMacAddress(context));
        deviceInfo.setAndroidId(UserInfoUtil.getAndroidId(context));
        deviceInfo.setModel(android.os.Build.MODEL);
        deviceInfo.setOsVersion(android.os.Build.VERSION.RELEASE);
        deviceInfo.resetNetworkType();
        deviceInfo.setTimestamp(UserInfoUtil.getCurrentTime(context));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A 1080 by 1920 display gives "1080X1920"; the two values follow the current orientation.
        deviceInfo.setResolution(dm.widthPixels + "X" + dm.heightPixels);
        // Fills the network-dependent fields so the first collection is complete.
        collectNetworkInfo(context);
    }

    private void collectNetworkInfo(Context context) {
        // NetworkChecker type 1 is reported as wifi and 0 as cell. Any other type only renames the
        // network "other" and keeps the last IP address.
        if (NetworkChecker.getInstance(context).getNetworkType() == 1) {
            String ipAddress = "";
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null || wifiManager.getConnectionInfo() == null) {
                ipAddress = "no wifi";
            } else {
                int ip = wifiManager.getConnectionInfo().getIpAddress();
                ipAddress = (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                        + (ip >> 24 & 0xFF);
            }
            deviceInfo.setIpAddress(ipAddress);
            deviceInfo.setNetworkName("wifi");
        } else {
            if (NetworkChecker.getInstance(context).getNetworkType() == 0) {
                deviceInfo.setIpAddress(NetworkChecker.getIpAddress());
                deviceInfo.setNetworkName("cell");
            } else {
                deviceInfo.setNetworkName("other");
            }
        }
        // The SIM operator code is compared with fixed codes and mapped to "cm", "cu" or "ct"; any
        // other code, including an empty one, gives "other".
        String carrier = "other";
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager.getSimOperator().equals("46000") || telManager.getSimOperator().equals("46002")
                || telManager.getSimOperator().equals("46007")) { // 中国移动
            carrier = "cm";
        } else if (telManager.getSimOperator().equals("46001")) { // China Unicom
            carrier = "cu";
        } else if (telManager.getSimOperator().equals("46003")) { // China Telecom
            carrier = "ct";
        }
        deviceInfo.setCarrier(carrier);

        String phoneNumber = UserInfoUtil.getPhoneNumber(context);
        // A null number leaves any earlier value in place.
        if (phoneNumber != null) {
            deviceInfo.setPhoneNumber(phoneNumber);
        }
    }

    /**
     * Only triggers reportDeviceStart on a background task.
     */
    public final void sendCachedReports(Context context) {
        new CachedReportTask(context).execute();
    }

    private final class CachedReportTask extends AsyncTask<Object, Object, Void> {

        private Context context;

        public CachedReportTask(Context context) {
            super();
            this.context = context;
        }

        @Override
        protected final Void doInBackground(Object... params) {
            new ApiClient(context).reportDeviceStart();
            return null;
        }
    }

    /**
     * Called by CrashHandler; the text is compressed, encoded and sent on a background task.
     */
    public final void uploadCompressed(Context context, String reportData) {
        new CompressedUploadTask(context, reportData).execute();
    }
}
