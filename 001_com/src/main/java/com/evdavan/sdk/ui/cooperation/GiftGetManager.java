/*
 * Decides whether to fetch a gift page, loads it in a background task and opens
 * CooperationActivity with the URL it returns. checkAndFetch sends the request only when there is
 * a current account, channel id 165 and a true alert flag stored for the user. The inner task's
 * onSuccess passes the result string to CooperationActivity.start, and failures are ignored.
 */
package com.evdavan.sdk.ui.cooperation;

import android.content.Context;

import com.evdavan.sdk.EvdavanSdkCore;
import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.api.ApiClient;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.StandardBaseResult;
import com.evdavan.sdk.ui.StandardResultTask;

public final class GiftGetManager
{
  /**
   * Created when the class loads, so getInstance never returns null.
   */
  private static GiftGetManager instance = new GiftGetManager();

  private GiftGetManager()
  {
  }

  public static GiftGetManager getInstance()
  {
    return instance;
  }

  public final void checkAndFetch(Context context)
  {
    Account account = EvdavanSdkCore.getInstance().getCurrentAccount(context);
    int channelId = EvdavanSdkCore.getInstance().getChannelId(context);
    // All three conditions must hold, so a false stored alert state, as written by the checkbox in
    // UnicomTrafficFragment's dialog, stops any further request for that user.
    if ((account != null) && (channelId == 165) && (LocalDataManager.getInstance().getGuangxiUnicomAlertState(context, account.getUserId())))
      new GiftGetTask(context, account).execute();
  }

  private final class GiftGetTask extends StandardResultTask
  {
    private Context context;
    private Account account;

    public GiftGetTask(Context context, Account account)
    {
      super(context, "", false);
      this.context = context;
      this.account = account;
    }

    @Override
    protected final void onSuccess(StandardBaseResult<?> result)
    {
      // The result payload is cast to String and used as the page URL.
      CooperationActivity.start(this.context, (String)result.getResult());
    }

    @Override
    protected final void onFailure(StandardBaseResult<?> result)
    {
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
      return new ApiClient(this.context).getLtGiftPage(this.account);
    }
  }
}
