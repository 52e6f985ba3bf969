package com.evdavan.sdk.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;

public class CooperationActivity
  extends BaseActivity
{
  /**
   * The tag is the fragment's simple class name, so start() and getFragmentClass() must both use
   * TAG to reach the traffic fragment.
   */
  public static final String TAG = UnicomTrafficFragment.class.getSimpleName();
  private Bundle fragmentArgs = new Bundle();
  private String fragmentTag = "UNICOM_TRAFFIC_PACKET_CHARGE_FRAGMENT";
  private boolean fullScreen;

  public static Intent createIntent(Context paramContext, String paramString)
  {
    Intent localIntent = new Intent(paramContext, CooperationActivity.class);
    localIntent.putExtra("EXTRA_FRAGMENT_TAG", paramString);
    return localIntent;
  }

  public static void start(Context paramContext, String paramString)
  {
    // The argument is the gift URL, not a fragment tag; the tag is always TAG here.
    Intent localIntent = createIntent(paramContext, TAG);
    localIntent.putExtra("giftGetUrl", paramString);
    paramContext.startActivity(localIntent);
  }

  @Override
  protected final Class<? extends Fragment> getFragmentClass(String paramString)
  {
    Class<? extends Fragment> localObject = null;
    // Both checks run in turn, so a tag matching neither returns null.
    if ("UNICOM_TRAFFIC_PACKET_CHARGE_FRAGMENT".equals(paramString))
      localObject = JumpFragment.class;
    if (TAG.equals(paramString))
      localObject = UnicomTrafficFragment.class;
    return localObject;
  }

  @Override
  protected final void initFragment()
  {
    showFragment(this.fragmentTag, this.fragmentArgs);
  }

  @Override
  protected final void applyOrientation(int paramInt)
  {
    // Only the traffic fragment sets fullScreen, which forces portrait instead of the base
    // orientation.
    if (this.fullScreen)
      setRequestedOrientation(1);
    else
      super.applyOrientation(paramInt);
  }

  @Override
  protected final void handleIntent(Intent paramIntent)
  {
    String str = paramIntent.getStringExtra("EXTRA_FRAGMENT_TAG");
    // An empty or absent extra keeps the default tag, which selects JumpFragment.
    if (!TextUtils.isEmpty(str))
      this.fragmentTag = str;
    if (TAG.equals(this.fragmentTag))
    {
      this.fullScreen = true;
      this.fragmentArgs.putString("giftGetUrl", paramIntent.getStringExtra("giftGetUrl"));
    }
  }

  @Override
  public final void closeActivity()
  {
    super.closeActivity();
    // Closing also tells the platform it is hidden.
    EvdavanPlatform.getInstance().platformHidden(this.context);
  }
}
