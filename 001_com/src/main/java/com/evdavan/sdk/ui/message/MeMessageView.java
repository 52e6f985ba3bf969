/*
 * Renders one chat row in the "me to other" layout. The constructor inflates that layout into this
 * view and binds the annotated fields. Each onMessageReceived call then fills in the text and time
 * and switches the three status indicators by the message state.
 */
package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Message;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class MeMessageView extends RelativeLayout implements MessageCallback {

	private Context context;
	@ResourceId(name = "lib_message_content", type = "id")
    private TextView contentText;
	@ResourceId(name = "lib_message_time", type = "id")
    private TextView timeText;
	@ResourceId(name = "lib_message_refresh", type = "id")
    private ImageView refreshIcon;
	@ResourceId(name = "lib_message_resend_image_view", type = "id")
    private ImageView resendIcon;
	@ResourceId(name = "lib_message_resend_note", type = "id")
    private TextView resendNote;
	
	/**
	 * One formatter per view gives minute-level output in the default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public MeMessageView(Context context) {
		super(context);
		this.context = context;
		
		int layoutId = ResourceHelper.getResourceId(this.context, "lib_item_message_me_to_other", "layout");
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Injection runs right after inflation into this view, so the annotated fields are
		// non-null before any onMessageReceived call.
		ViewInjector.inject(this, inflater.inflate(layoutId, this));
	}

	@Override
	public void onMessageReceived(Message messageObj) {
		contentText.setText(messageObj.getMessage());
        // The dateline value is passed straight to Date, which reads it as milliseconds since the
        // epoch.
        timeText.setText(dateFormat.format(new Date(messageObj.getDateline())));
		// States -1, 0 and any value not listed here clear all three indicators. Only 1 and 2 make
		// one of them visible.
		switch (messageObj.getState()) {
		case -1:
			hideStatusViews();
			break;
		case 0:
			hideStatusViews();
			break;

		// sending failed
		case 1:
			refreshIcon.setVisibility(View.GONE);
			resendIcon.setVisibility(View.VISIBLE);
			resendNote.setVisibility(View.VISIBLE);
			break;
		// sending
		case 2:
			refreshIcon.setVisibility(View.VISIBLE);
			resendIcon.setVisibility(View.GONE);
			resendNote.setVisibility(View.GONE);
			break;
		default:
			hideStatusViews();
		}
	}
	
	/**
	 * Shared by the three branches that show no status, so a recycled row never keeps an icon from
	 * an earlier state.
	 */
	private void hideStatusViews() {
		refreshIcon.setVisibility(View.GONE);
		resendIcon.setVisibility(View.GONE);
		resendNote.setVisibility(View.GONE);
	}

}
