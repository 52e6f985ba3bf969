/*
 * Hosts the account or community fragment according to a tag from the launching intent, and closes
 * at once when no account is current. handleIntent sets the tag and, for the community tag, a
 * bundle holding the forum show type, and initFragment passes both to showFragment. The tag is
 * saved and restored with instance state, and closing reports the platform as hidden.
 */
package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;

public class HomeTabActivity
  extends BaseActivity
{
  private Bundle fragmentArgs = new Bundle();
  private String fragmentTag;

  public static Intent createIntent(Context context, String fragmentTag)
  {
    Intent intent = new Intent(context, HomeTabActivity.class);
    intent.putExtra("EXTRA_FRAGMENT_TAG", fragmentTag);
    return intent;
  }

  @Override
  protected final Class<? extends Fragment> getFragmentClass(String tag)
  {
    Class<? extends Fragment> fragmentClass = null;
    // The account tag chooses by login status: 1 gives PersonHomeFragment and any other value
    // gives TempAccountFragment. Unknown tags give null.
    if ("ACCOUNT_FRAGMENT".equals(tag))
      if (EvdavanPlatform.getInstance().getLoginStatus(this) == 1)
        fragmentClass = PersonHomeFragment.class;
      else
        fragmentClass = TempAccountFragment.class;
    else if ("COMMUNITY_FRAGMENT".equals(tag))
      fragmentClass = ThemeListFragment.class;
    return fragmentClass;
  }

  @Override
  protected final void initFragment()
  {
    showFragment(this.fragmentTag, this.fragmentArgs);
  }

  @Override
  protected final void handleIntent(Intent intent)
  {
    // With no current account the activity closes and the tag stays unset.
    if (EvdavanPlatform.getInstance().getCurrentAccount(this.context) == null)
    {
      closeActivity();
    }
    else
    {
      this.fragmentTag = intent.getStringExtra("EXTRA_FRAGMENT_TAG");
      if ("COMMUNITY_FRAGMENT".equals(this.fragmentTag))
      {
        // A new bundle, so only the community tag carries an argument; other tags keep the initial
        // empty bundle.
        this.fragmentArgs = new Bundle();
        this.fragmentArgs.putString("forum_show_type", intent.getStringExtra("forum_show_type"));
      }
    }
  }

  @Override
  public final void closeActivity()
  {
    super.closeActivity();
    EvdavanPlatform.getInstance().platformHidden(this.context);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // The restored tag replaces whatever handleIntent read. fragmentArgs are not saved, so
    // forum_show_type does not come back with it.
    this.fragmentTag = savedInstanceState.getString("EXTRA_FRAGMENT_TAG");
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    outState.putString("EXTRA_FRAGMENT_TAG", this.fragmentTag);
  }
}
