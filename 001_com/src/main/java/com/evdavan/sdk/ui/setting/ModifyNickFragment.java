/*
 * Lets the user change the current account's nickname. onInitData caches the account and its nick,
 * and onInitView fills the input with that nick. On confirm, while online, the input is trimmed
 * and compared with the stored nick. An unchanged nick just goes back, and a new one is sent
 * through updateNickname, going back only when the callback reports result code 0.
 */
package com.evdavan.sdk.ui.setting;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.NetworkChecker;
import com.evdavan.sdk.util.ViewInjector;

public class ModifyNickFragment extends BaseFragment {

    @ResourceId(name = "lib_nick", type = "id")
    private EditText nickInput;

    @ResourceId(name = "lib_confirm", type = "id")
    private Button confirmButton;

    private int userId;
    private String nick;
    private Account account;

    @Override
    protected void onInitData() {
        // Caches the account once; when it is null, the input starts empty and confirm does
        // nothing.
        account = mCorePlatform.getCurrentAccount(mContext);
        if (account != null) {
            userId = account.getUserId();
            nick = account.getNick();
        }
    }

    @Override
    protected void onInitTitle(boolean isRemoveReturn) {
        super.onInitTitle(true);
        mTitleReturnTextView.setText(getResString("ModifyNickFragment_1"));
    }

    @Override
    protected View onInitView(View view) {
        View contentView = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_modifynick", "layout"), null);
        ViewInjector.inject(this, contentView);

        if (!TextUtils.isEmpty(nick)) {
            nickInput.setText(nick);
            // Puts the cursor after the existing nick so that the user can edit from its end.
            nickInput.setSelection(nick.length());

        }

        confirmButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The network check comes first, so while offline even an unchanged nick does not
                // go back.
                if (NetworkChecker.getInstance(mContext).isNetworkAvailable()) {
                      if(account!=null){
                        String newNick = nickInput.getText().toString().trim();
                        // Compares the trimmed input with the account's nick. For example, " Tom "
                        // against "Tom" counts as unchanged and skips the request.
                        if(newNick.equals(account.getNick())){
                            goBack();
                        } else {
                            mCorePlatform.updateNickname(mContext, newNick,
                                    new EvdavanPlatform.OnAccountListener() {

                                        @Override
                                        public void onCallBack(int resultCode) {
                                            // Only code 0 leaves the screen; any other code keeps
                                            // the user here with the input intact.
                                            switch (resultCode) {
                                            case 0:
                                                goBack();
                                                break;

                                            default:
                                                break;
                                            }
                                        }

                                    });
                        }
                    }
                }
            }
        });
        return contentView;
    }
}
