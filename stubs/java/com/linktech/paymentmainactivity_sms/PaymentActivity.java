// Stand-in for the Linktech China Unicom SMS pay screen (com.linktech.paymentmainactivity_sms.PaymentActivity),
// which cannot be had. It sends no SMS and charges nothing: it finishes at once with result 1 and
// errorstr "未支付" (not paid). Only a test's own call to setPaidForTest(true) makes it answer result 0.
package com.linktech.paymentmainactivity_sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    private static boolean paid;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, paid ? new Intent().putExtra("result", 0)
                : new Intent().putExtra("result", 1).putExtra("errorstr", "未支付"));
        finish();
    }
}
