package com.evdavan.sdk.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdavan.sdk.api.AvatarLoader;
import com.evdavan.sdk.bean.Game;
import com.evdavan.sdk.common.ResourceHelper;

import java.util.ArrayList;

public final class GameIconAdapter extends BaseAdapter
{
  private Context context;
  private ArrayList<Game> games;
  private AbsListView.LayoutParams iconParams;

  /**
   * paramInt is both width and height of each icon cell, in pixels.
   */
  public GameIconAdapter(Context paramContext, int paramInt, ArrayList<Game> paramArrayList)
  {
    this.context = paramContext;
    this.games = paramArrayList;
    this.iconParams = new AbsListView.LayoutParams(paramInt, paramInt);
  }

  @Override
  public final int getCount()
  {
    // The list is held, not copied, so outside changes need notifyDataSetChanged.
    return this.games.size();
  }

  @Override
  public final Object getItem(int paramInt)
  {
    return this.games.get(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
    {
      paramView = new ImageView(this.context);
      paramView.setLayoutParams(this.iconParams);
    }
    ((ImageView)paramView).setImageResource(ResourceHelper.getResourceId(this.context, "lib_account_mygame", "drawable"));
    // The adapter is passed to the loader, likely so it can refresh the list after the icon loads.
    AvatarLoader.getInstance(this.context).loadAvatarForAdapter((ImageView)paramView, ((Game)this.games.get(paramInt)).getIcon(), this);
    return paramView;
  }
}
