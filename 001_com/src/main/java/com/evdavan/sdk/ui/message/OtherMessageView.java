/*
 * Renders one chat row from the other user in its own layout, binding fields through the
 * resource-id annotations. When tips are enabled, onMessageReceived compares the message id with
 * the last id stored for its session and shows a marker for newer messages.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.LocalDataManager;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class OtherMessageView extends RelativeLayout implements MessageCallback {
	
	@ResourceId(name = "lib_message_content", type = "id")
    TextView contentText;
	@ResourceId(name = "lib_message_time", type = "id")
    private TextView timeText;
	@ResourceId(name = "tips_view", type = "id")
    private ImageView tipsIcon;

	private Context context;
	private boolean tipsEnabled;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Private, so every instance comes through the two-argument constructor and sets tipsEnabled.
	 */
	private OtherMessageView(Context context) {
		super(context);
		
		this.context = context;
		
		int layoutId = ResourceHelper.getResourceId(this.context, "lib_item_message_other_to_me", "layout");
		LayoutInflater inflater = LayoutInflater.from(this.context);
		ViewInjector.inject(this, inflater.inflate(layoutId, this));
	}
	
	public OtherMessageView(Context context, boolean tipsEnabled) {
		this(context);
		this.tipsEnabled = tipsEnabled;
	}

	@Override
	public void onMessageReceived(Message message) {
		contentText.setText(message.getMessage());
		timeText.setText(dateFormat.format(new Date(message.getDateline())));
		// A stored id of 0 or a larger message id shows the marker. For example, with 40 stored,
		// message 41 shows it and message 40 hides it. With tips off, the marker is always
		// invisible.
		if (tipsEnabled) {
			int id = LocalDataManager.getInstance().getMessageStore().getLastMessageId(context, message.getSessionId());
			if (id == 0 || message.getMessageId() > id) {
				tipsIcon.setVisibility(View.VISIBLE);
			} else {
				tipsIcon.setVisibility(View.INVISIBLE);
			}
		} else {
			tipsIcon.setVisibility(View.INVISIBLE);
		}
	}
}
