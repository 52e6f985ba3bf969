/*
 * Adapter that draws system messages as rows with a title, body, formatted time and unread marker.
 * It keeps the list reference it is given rather than a copy, so the owner edits that list and
 * calls notifyDataSetChanged to refresh. Rows use the holder pattern: each row is inflated and its
 * views injected once, then reused through its tag.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.SystemMessage;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.List;

public final class SystemMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null, in which case the count is 0 and getItem returns null.
	 */
	private List<SystemMessage> messages;
	/**
	 * Year-month-day, followed by 24-hour time to the second.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SystemMessageAdapter(Context context, List<SystemMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages != null ? messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a newly inflated row gets a holder. A recycled row must carry the holder stored in
		// its tag here, so rows from any other layout must not be passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(ResourceHelper.getResourceId(context, "lib_item_system_message", "layout"), null);
			holder = new ViewHolder();
			ViewInjector.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMessage sysMessage = (SystemMessage) getItem(position);

		if (sysMessage != null) {
			holder.titleView.setText(sysMessage.getSubject());
			holder.contentView.setText(sysMessage.getMessage());
			holder.timeView.setText(dateFormat.format(sysMessage.getDateline()));
			// Both branches are needed because rows are recycled. A read message drawn into a row
			// that last showed an unread one must hide the marker.
			if (!sysMessage.isRead()) {
				holder.tipsView.setVisibility(View.VISIBLE);
			} else {
				holder.tipsView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * ViewInjector fills these fields from the ResourceId names, looking each id up in the
	 * inflated row.
	 */
	private final class ViewHolder {

		@ResourceId(name = "lib_system_message_title", type = "id")
		private TextView titleView;

		@ResourceId(name = "lib_system_message_content", type = "id")
		private TextView contentView;

		@ResourceId(name = "lib_system_message_time", type = "id")
		private TextView timeView;
		
		@ResourceId(name = "tips_view", type = "id")
		private ImageView tipsView;
	}
}
