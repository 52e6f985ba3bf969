/*
 * Hosts one of two fragments chosen by an intent tag. The default tag shows JumpFragment, while
 * the tag that start sets shows UnicomTrafficFragment with a gift URL argument and portrait
 * orientation. handleIntent fills the tag, the argument bundle and the full-screen flag, which
 * initFragment and applyOrientation then read. Closing the activity also reports the platform as
 * hidden.
 */
package com.evdavan.sdk.ui.cooperation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;

public class CooperationActivity
  extends BaseActivity
{
  /**
   * Holds UnicomTrafficFragment's simple class name and serves as the tag that selects that
   * fragment.
   */
  public static final String TAG = UnicomTrafficFragment.class.getSimpleName();
  private Bundle fragmentArgs = new Bundle();
  /**
   * Kept when the intent carries no tag or an empty one.
   */
  private String fragmentTag = "UNICOM_TRAFFIC_PACKET_CHARGE_FRAGMENT";
  private boolean fullScreen;

  public static Intent createIntent(Context context, String fragmentTag)
  {
    Intent intent = new Intent(context, CooperationActivity.class);
    intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);
    return intent;
  }

  /**
   * Always launches with TAG, so handleIntent passes the gift URL on to UnicomTrafficFragment.
   */
  public static void start(Context context, String giftGetUrl)
  {
    Intent intent = createIntent(context, TAG);
    intent.putExtra("giftGetUrl", giftGetUrl);
    context.startActivity(intent);
  }

  @Override
  protected final Class<? extends Fragment> getFragmentClass(String tag)
  {
    // Any tag matching neither branch returns null.
    Class<? extends Fragment> fragmentClass = null;
    if ("UNICOM_TRAFFIC_PACKET_CHARGE_FRAGMENT".equals(tag))
      fragmentClass = JumpFragment.class;
    if (TAG.equals(tag))
      fragmentClass = UnicomTrafficFragment.class;
    return fragmentClass;
  }

  @Override
  protected final void initFragment()
  {
    showFragment(this.fragmentTag, this.fragmentArgs);
  }

  @Override
  protected final void applyOrientation(int orientation)
  {
    if (this.fullScreen)
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    else
      super.applyOrientation(orientation);
  }

  @Override
  protected final void handleIntent(Intent intent)
  {
    String fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
    if (!TextUtils.isEmpty(fragmentTag))
      this.fragmentTag = fragmentTag;
    // Only the TAG case sets full screen and copies the URL, so the default tag leaves the bundle
    // empty.
    if (TAG.equals(this.fragmentTag))
    {
      this.fullScreen = true;
      this.fragmentArgs.putString("giftGetUrl", intent.getStringExtra("giftGetUrl"));
    }
  }

  @Override
  public final void closeActivity()
  {
    super.closeActivity();
    EvdavanPlatform.getInstance().platformHidden(this.context);
  }
}
