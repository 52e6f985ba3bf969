// Stand-in for the Alipay "安全支付" plugin client (com.evdavan.pay.alipayplugin.MobileSecurePayer), which
// cannot be had. It pays nothing: it answers "not paid" (resultStatus 6001) to the handler, in the
// form the pay code parses. Only a test's own call to setPaidForTest(true) makes it answer 9000.
package com.evdavan.pay.alipayplugin;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

    private static boolean paid;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
        String result = paid ? "resultStatus={9000};memo={};result={" + orderInfo + "}"
                : "resultStatus={6001};memo={支付未完成};result={}";
        handler.sendMessage(handler.obtainMessage(what, result));
        return true;
    }
}
