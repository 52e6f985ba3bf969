/*
 * Binds a list of Theme objects to list rows. Each row shows the reply count, the author, a
 * formatted time and a title whose color depends on the highlight flag. The adapter keeps its own
 * copy of the themes, so callers push changes through setThemes, which replaces the copy and
 * notifies the view. Layouts, view ids, strings and colors are all looked up by resource name at
 * run time in the host package. Each row's views are cached in a ViewHolder stored as the row's
 * tag.
 */
package com.evdavan.sdk.ui.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavan.sdk.bean.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ThemeAdapter extends BaseAdapter {
    private Context context;
    private List<Theme> themes;
    /**
     * When true, rows show each theme's last reply time; otherwise they show its publish time.
     * Only the three-argument constructor sets it.
     */
    private boolean lastReplyMode;

    static final class ViewHolder {
        private TextView authorView;
        private TextView commentCountView;
        private TextView timeView;
        private TextView titleView;
    }

    public ThemeAdapter(Context context, List<Theme> list) {
        // The list is copied, so later changes to the caller's list are not shown until setThemes
        // is called.
        this.themes = new ArrayList();
        this.context = context;
        this.themes.addAll(list);
    }

    private int getResourceId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package.
        return this.context.getResources().getIdentifier(name, type, this.context.getPackageName());
    }

    private static String formatTime(long time) {
        // Treats the value as milliseconds since the epoch and formats it in the default time
        // zone, using a new formatter on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    private int getResourceColor(String name, String type) {
        return this.context.getResources().getColor(this.context.getResources().getIdentifier(name, type, this.context.getPackageName()));
    }

    // Shows the last reply time instead of the publish time.
    public ThemeAdapter(Context context, List<Theme> list, byte b) {
        this.themes = new ArrayList();
        this.context = context;
        this.themes.addAll(list);
        this.lastReplyMode = true;
    }

    public final void setThemes(List<Theme> list) {
        this.themes.clear();
        this.themes.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.themes.size();
    }

    @Override
    public final Object getItem(int position) {
        return getTheme(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so an id does not stay with a theme across setThemes calls.
        return (long) position;
    }

    private Theme getTheme(int position) {
        return (Theme) this.themes.get(position);
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // A new row is inflated without a parent, and its four text views are found once.
            // Recycled rows reuse the holder from their tag.
            view = LayoutInflater.from(this.context).inflate(getResourceId("lib_theme_list_item", "layout"), null);
            viewHolder = new ViewHolder();
            viewHolder.commentCountView = (TextView) view.findViewById(getResourceId("lib_comment_num", "id"));
            viewHolder.authorView = (TextView) view.findViewById(getResourceId("lib_publishname", "id"));
            viewHolder.timeView = (TextView) view.findViewById(getResourceId("lib_publish_time", "id"));
            viewHolder.titleView = (TextView) view.findViewById(getResourceId("lib_theme_title", "id"));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Theme theme = getTheme(position);
        // The text is the reply label, a tab, then the comment count.
        viewHolder.commentCountView.setText(this.context.getResources().getString(getResourceId("lib_reply", "string")) + "\t" + theme.getCommentNum());
        viewHolder.authorView.setText(theme.getAuthor());
        if (this.lastReplyMode) {
            viewHolder.timeView.setText(formatTime(theme.getLastReplyTime()));
        } else {
            viewHolder.timeView.setText(formatTime(theme.getPublishTime()));
        }
        viewHolder.titleView.setText(theme.getTitle());
        // Only a highlight value of exactly 1 uses the highlight color. Both branches set a color
        // because a recycled row keeps whatever color it had before.
        if (theme.getHighlight() == 1) {
            viewHolder.titleView.setTextColor(getResourceColor("lib_title_highlight", "color"));
        } else {
            viewHolder.titleView.setTextColor(getResourceColor("lib_title_not_highlight", "color"));
        }
        return view;
    }
}
