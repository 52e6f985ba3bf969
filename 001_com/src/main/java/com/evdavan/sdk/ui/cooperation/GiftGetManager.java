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
  private static GiftGetManager instance = new GiftGetManager();

  private GiftGetManager()
  {
  }

  public static GiftGetManager getInstance()
  {
    return instance;
  }

  public final void checkAndFetch(Context paramContext)
  {
    Account localAccount = EvdavanSdkCore.getInstance().getCurrentAccount(paramContext);
    int i = EvdavanSdkCore.getInstance().getChannelId(paramContext);
    // A fetch runs only with a signed-in account, channel 165 and the per-user alert state still
    // true.
    if ((localAccount != null) && (i == 165) && (LocalDataManager.getInstance().getGuangxiUnicomAlertState(paramContext, localAccount.getUserId())))
      new GiftGetTask(paramContext, localAccount).execute(new Object[0]);
  }

  private final class GiftGetTask extends StandardResultTask
  {
    private Context context;
    private Account account;

    public GiftGetTask(Context paramContext, Account paramAccount)
    {
      // The empty string and false are passed to the base task as they stand.
      super(paramContext, "", false);
      this.context = paramContext;
      this.account = paramAccount;
    }

    @Override
    protected final void onSuccess(StandardBaseResult<?> paramStandardBaseResult)
    {
      // The result is cast to String and used as the gift URL for the traffic page.
      CooperationActivity.start(this.context, (String)paramStandardBaseResult.getResult());
    }

    /**
     * Failures are ignored, so nothing is shown to the user.
     */
    @Override
    protected final void onFailure(StandardBaseResult<?> paramStandardBaseResult)
    {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
      return new ApiClient(this.context).getAccountInfo(this.account);
    }
  }
}
