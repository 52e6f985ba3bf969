/*
 * Adapter for a grid or list of game icons. Each cell is a square ImageView of the given size that
 * first shows a placeholder drawable, after which AvatarLoader loads the game's icon URL into it.
 */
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
  /**
   * One params object is shared by every cell.
   */
  private AbsListView.LayoutParams iconParams;

  /**
   * iconSize is both width and height of each icon cell, in pixels.
   */
  public GameIconAdapter(Context context, int iconSize, ArrayList<Game> games)
  {
    this.context = context;
    this.games = games;
    this.iconParams = new AbsListView.LayoutParams(iconSize, iconSize);
  }

  @Override
  public final int getCount()
  {
    return this.games.size();
  }

  @Override
  public final Object getItem(int position)
  {
    return this.games.get(position);
  }

  @Override
  public final long getItemId(int position)
  {
    // The position serves as the id, so ids are not stable when the list changes.
    return position;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent)
  {
    // Only new views get the params; recycled views keep the ones they already have.
    if (convertView == null)
    {
      convertView = new ImageView(this.context);
      convertView.setLayoutParams(this.iconParams);
    }
    ((ImageView)convertView).setImageResource(ResourceHelper.getResourceId(this.context, "lib_account_mygame", "drawable"));
    // The adapter itself is passed to the loader together with the target view.
    AvatarLoader.getInstance(this.context).loadAvatarForAdapter((ImageView)convertView, ((Game)this.games.get(position)).getIcon(), this);
    return convertView;
  }
}
