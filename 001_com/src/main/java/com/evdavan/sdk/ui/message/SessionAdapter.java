/*
 * Binds a list of ISession items, either system sessions or sessions with another user, to rows of
 * the lib_item_session_list layout. The adapter keeps its own copy of the sessions, replaced only
 * through updateSessions, which also redraws the list. getView reuses recycled rows through a view
 * holder filled by ViewInjector, and resets the avatar, colors, boldness and new-message marker on
 * each call so a reused row doesn't keep the previous item's look. SessionListFragment turns
 * showAvatars off while the list scrolls so rows bound then skip remote avatar loading.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.api.AvatarLoader;
import com.evdavan.sdk.bean.IMessage;
import com.evdavan.sdk.bean.ISession;
import com.evdavan.sdk.bean.Session;
import com.evdavan.sdk.bean.SystemSession;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class SessionAdapter extends BaseAdapter {

    /**
     * Views looked up once per inflated row by ViewInjector through the ResourceId names and kept
     * as the row's tag.
     */
    private static final class SessionViewHolder {

        @ResourceId(name = "lib_message_head", type = "id")
        private ImageView headImage;

        @ResourceId(name = "lib_message_author", type = "id")
        private TextView authorText;

        @ResourceId(name = "lib_message_date", type = "id")
        private TextView dateText;

        @ResourceId(name = "lib_message_content", type = "id")
        private TextView contentText;

        @ResourceId(name = "lib_message_new", type = "id")
        private ImageView newMarker;
    }

    private Context context;

    /**
     * Owned by the adapter: the caller's list is copied in, so later changes to it show only after
     * updateSessions.
     */
    private List<ISession> sessions = new ArrayList<ISession>();

    private SimpleDateFormat dateFormat;

    private boolean showAvatars;

    public SessionAdapter(Context context, List<ISession> sessions) {
        // Dates show to the minute, in the default locale and time zone.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        this.showAvatars = true;
        this.context = context;
        this.replaceSessions(sessions);
    }

    private void replaceSessions(List<ISession> sessions) {
        this.sessions.clear();
        this.sessions.addAll(sessions);
    }

    public final void updateSessions(List<ISession> sessions) {
        this.replaceSessions(sessions);
        this.notifyDataSetChanged();
    }

    public final void setShowAvatars(boolean shouldShow) {
        // Only stores the flag; rows pick it up the next time they are bound.
        this.showAvatars = shouldShow;
    }

    @Override
    public final int getCount() {
        return this.sessions.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.sessions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change meaning whenever the list is replaced.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(ResourceHelper.getResourceId(this.context, "lib_item_session_list", "layout"), null);
            final SessionViewHolder holder = new SessionViewHolder();
            ViewInjector.inject(holder, convertView);
            convertView.setTag(holder);
        }
        final ISession session = this.sessions.get(position);
        final SessionViewHolder holder2 = (SessionViewHolder) convertView.getTag();
        // Reset to the default avatar first, so a recycled row doesn't show the previous user's
        // picture while, or instead of, a remote load.
        holder2.headImage.setImageResource(ResourceHelper.getResourceId(this.context, "lib_account_avatar", "drawable"));
        if (showAvatars) {
            AvatarLoader.getInstance(this.context).refreshAvatar(holder2.headImage, session.getToUserHead());
        }
        // System sessions show their title in a fixed packed ARGB color; other sessions show the
        // other user's name with dark and mid gray text.
        if (session.isSystemSession()) {
            holder2.authorText.setText(((SystemSession) session).getSessionTitle());
            holder2.authorText.setTextColor(-65536);
            holder2.contentText.setTextColor(-65536);
        } else {
            holder2.authorText.setText(((Session) session).getToUserName());
            holder2.authorText.setTextColor(Color.parseColor("#242424"));
            holder2.contentText.setTextColor(Color.parseColor("#5a5a5a"));
        }
        final TextPaint tp = holder2.authorText.getPaint();
        // Both branches set the bold flag and marker explicitly because the row may be recycled
        // from a session in the other state.
        if (session.isHasNewMessage()) {
            tp.setFakeBoldText(true);
            holder2.newMarker.setVisibility(View.VISIBLE);
        } else {
            tp.setFakeBoldText(false);
            holder2.newMarker.setVisibility(View.INVISIBLE);
        }
        IMessage lastMessage;
        if (session.isSystemSession()) {
            // A system session's first message stands for its latest, so its list must not be
            // empty; SessionListFragment's sort reads the same element.
            lastMessage = ((SystemSession) session).getSysMessageList().get(0);
        } else {
            lastMessage = ((Session) session).getLastMessage();
        }
        if (lastMessage != null) {
            final Date date = new Date();
            // setTime takes milliseconds since the epoch, so the dateline is read as milliseconds.
            date.setTime(lastMessage.getDateline());
            holder2.dateText.setText(dateFormat.format(date));
            // System messages show their subject line, private messages their text.
            if (session.isSystemSession()) {
                holder2.contentText.setText(lastMessage.getSubject());
            } else {
                holder2.contentText.setText(lastMessage.getMessage());
            }
        }
        return convertView;
    }
}
