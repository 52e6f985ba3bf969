/*
 * Shows a tip over a translucent black background that closes itself after five seconds, unless
 * the user taps the underlined link first. The link opens HomeTabActivity on "ACCOUNT_FRAGMENT"
 * and closes at once. goBackTask runs on the Timer's own thread, so it posts goBack to the Handler
 * to run on the thread that created the fragment. onDestroyView cancels the timer so goBack is not
 * called after the view is gone.
 */
package com.evdavan.sdk.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.ui.home.HomeTabActivity;
import com.evdavan.sdk.util.ViewInjector;

import java.util.Timer;
import java.util.TimerTask;

public class TemporaryAccountTipsFragment extends BaseFragment {

    @ResourceId(name = "lib_complete_account", type = "id")
    private TextView completeAccountText;

    private View contentView;
    private Handler handler = new Handler();
    Timer timer = new Timer();

    private TimerTask goBackTask = new TimerTask() {
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    goBack();
                }
            });
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timer.cancel();
    }

    @Override
    protected View onInitView(View parentView) {
        setBackgroundTransparent();
        contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_temporary_account_tips", "layout"), null);
        ViewInjector.inject(this, contentView);

        // Alpha 0xAA of 0xFF is about 67% opaque black.
        parentView.setBackgroundColor(Color.parseColor("#AA000000"));

        completeAccountText.setText(Html.fromHtml("<u>"+getResString("TemporaryAccountTipsFragment_1")+"</u>"));
        completeAccountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is cancelled first so the scheduled task cannot call goBack a second
                // time.
                timer.cancel();
                Intent ii = HomeTabActivity.createIntent(mContext,
                        "ACCOUNT_FRAGMENT");
                startActivity(ii);
                goBack();
            }
        });

        // The delay is in milliseconds: 5 × 1000 = 5 seconds, and the task runs once.
        timer.schedule(goBackTask, 5*1000);
        return contentView;
    }


}
