/*
 * Binds a list of ChatMessage items to chat rows, reusing row views through a cached holder. Each
 * row gets a send-status icon and is laid out on the right for customer messages and on the left
 * for others. A timestamp is shown only when the gap from the previous message is large enough,
 * and its text depends on whether the message falls today, yesterday, this year or earlier. Rows
 * of type 1 also get clickable FAQ link spans and, while manual service is off, a button that
 * requests it through the owning ChatFragment.
 */
package com.tortatix.sdk.core.cs.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.sdk.core.cs.model.ChatMessage;
import com.tortatix.sdk.core.cs.model.FaqResponse;
import com.tortatix.sdk.core.cs.widget.ContentTextView;
import com.tortatix.sdk.core.cs.service.ChatService;
import com.tortatix.sdk.core.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class MessageAdapter extends BaseAdapter {
	private List<ChatMessage> messages;
	ChatFragment fragment;
	private Activity activity;
	/**
	 * Both times are scratch values set in getView for the row being bound and carry nothing
	 * meaningful between rows.
	 */
	private long lastMessageTime;
	private long previousMessageTime = 0;

	/**
	 * Local midnight today and on the first day of this year, fixed when the adapter is built and
	 * used to choose how much of a timestamp to show.
	 */
	private long todayStart;
	private long yearStart;

	public MessageAdapter( ChatFragment fragment , List<ChatMessage> messages ) {
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.messages = messages;

		Calendar calendar = Calendar.getInstance();
		calendar.set( Calendar.HOUR_OF_DAY , 0 );
		calendar.set( Calendar.SECOND , 0 );
		calendar.set( Calendar.MINUTE , 0 );
		calendar.set( Calendar.MILLISECOND , 0 );
		this.todayStart = calendar.getTimeInMillis();

		// The time fields are already zeroed, so this gives midnight at the start of the year.
		calendar.set( Calendar.DAY_OF_YEAR , 1 );
		this.yearStart = calendar.getTimeInMillis();
	}

	private final class FaqSpan extends ClickableSpan {
		private FaqResponse.FaqLink entry;

		public FaqSpan( FaqResponse.FaqLink entry ) {
			this.entry = entry;
		}

		/**
		 * An id of -1 marks an entry that calls requestManualService instead of opening an FAQ.
		 */
		@Override
		public final void onClick( View widget ) {
			if( this.entry.getId() == -1 )
				MessageAdapter.this.fragment.requestManualService();
			else
				MessageAdapter.this.fragment.openFaq( this.entry );
		}

		/**
		 * Every link span is drawn underlined in the comm_faq_question_color resource.
		 */
		@Override
		public final void updateDrawState( TextPaint ds ) {
			ds.setColor( MessageAdapter.this.activity.getResources().getColor( MessageAdapter.this.fragment.getResourceId( "comm_faq_question_color" , "color" ) ) );
			ds.setUnderlineText( true );
		}
	}

	@Override
	@SuppressLint( "SimpleDateFormat" )
	public final View getView( final int position , View convertView , ViewGroup parent ) {
		final ChatMessage message = this.messages.get( position );
		ViewHolder holder;

		// Recycled rows reuse the cached ViewHolder; statusView is hidden first and then set again
		// below from the current message.
		if( convertView != null && convertView.getTag() != null ) {
			holder = ( ViewHolder ) convertView.getTag();
			holder.statusView.setVisibility( View.GONE );
		}
		else {
			// New rows inflate comm_item, look up each child view once and keep them in a holder
			// on the view's tag.
			int id = this.fragment.getResourceId( "comm_item" , "layout" );
			convertView = LayoutInflater.from( activity ).inflate( id , null );

			holder = new ViewHolder();
			holder.thumbnail = ( ImageView ) convertView.findViewById( this.fragment.getResourceId( "thumbnail_imageview" , "id" ) );
			holder.contentView = ( ContentTextView ) convertView.findViewById( this.fragment.getResourceId( "content_textview" , "id" ) );
			holder.timeText = ( TextView ) convertView.findViewById( this.fragment.getResourceId( "time_textview" , "id" ) );
			holder.artificialButton = ( Button ) convertView.findViewById( this.fragment.getResourceId( "artificial_button" , "id" ) );
			holder.statusView = ( ImageView ) convertView.findViewById( this.fragment.getResourceId( "record_status" , "id" ) );
			convertView.setTag( holder );

			int left = Util.dip2px( this.activity , 10 );
			int right = Util.dip2px( this.activity , 10 );
			int top = Util.dip2px( this.activity , 10 );
			int bottom = Util.dip2px( this.activity , 10 );
			holder.contentView.initStyle();
			holder.contentView.setGravity( Gravity.LEFT | Gravity.CENTER_VERTICAL );
		}

		RelativeLayout item = ( RelativeLayout ) convertView;

		ImageView statusView = holder.statusView;
		// The sending status shows a spinning progress image and sendFailed shows a static failure
		// icon. Any other status clears the animation and leaves an invisible placeholder.
		if( message.getSendStatus() == ChatMessage.SendStatus.sending ) {
			statusView.setVisibility( View.VISIBLE );
			Animation rotateAnimation = AnimationUtils.loadAnimation( MessageAdapter.this.activity , this.fragment.getResourceId( "comm_loading_anim" , "anim" ) );
			statusView.startAnimation( rotateAnimation );
			statusView.setVisibility( View.VISIBLE );
			statusView.setImageResource( this.fragment.getResourceId( "comm_progress_indeterminate" , "drawable" ) );
		}
		else if( message.getSendStatus() == ChatMessage.SendStatus.sendFailed ) {
			statusView.setVisibility( View.VISIBLE );
			statusView.clearAnimation();
			statusView.setImageResource( this.fragment.getResourceId( "send_failed" , "drawable" ) );
		}
		else {
			statusView.clearAnimation();
			statusView.setVisibility( View.INVISIBLE );
		}

		RelativeLayout chattingFrame = ( RelativeLayout ) item.findViewById( this.fragment.getResourceId( "sub_relativelayout" , "id" ) );
		// Params are built fresh, and both views are removed and re-added each time, because a
		// recycled row may have been laid out for the other side.
		RelativeLayout.LayoutParams thumbnailParams = new RelativeLayout.LayoutParams( Util.dip2px( this.activity , 40 ) , Util.dip2px( this.activity , 40 ) );
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT , RelativeLayout.LayoutParams.WRAP_CONTENT );

		int timeViewId = this.fragment.getResourceId( "time_textview" , "id" );
		int thumbnailId = this.fragment.getResourceId( "thumbnail_imageview" , "id" );
		thumbnailParams.addRule( RelativeLayout.BELOW , timeViewId );
		contentParams.addRule( RelativeLayout.BELOW , timeViewId );
		contentParams.addRule( RelativeLayout.ALIGN_BASELINE , thumbnailId );
		// Customer messages put the avatar at the right with the bubble left of it and a 5 dp gap;
		// other messages mirror this on the left.
		if( message.isFromCustomer() ) {
			thumbnailParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
			contentParams.addRule( RelativeLayout.LEFT_OF , thumbnailId );
			contentParams.setMargins( 0 , 0 , Util.dip2px( this.activity , 5 ) , 0 );
			holder.contentView.setBackgroundResource( this.fragment.getResourceId( "comm_bubble_customer" , "drawable" ) );
		}
		else {
			thumbnailParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
			contentParams.addRule( RelativeLayout.RIGHT_OF , thumbnailId );
			contentParams.setMargins( Util.dip2px( this.activity , 5 ) , 0 , 0 , 0 );
			holder.contentView.setBackgroundResource( this.fragment.getResourceId( "comm_bubble_servicer" , "drawable" ) );
		}
		chattingFrame.removeView( holder.thumbnail );
		chattingFrame.removeView( holder.contentView );
		chattingFrame.addView( holder.thumbnail , thumbnailParams );
		chattingFrame.addView( holder.contentView , contentParams );

		this.lastMessageTime = getMessageTime( message );

		String timeStr;
		// Today shows the time only. Within 86400000 ms (24 hours) before today's midnight, the
		// time gets the fixed prefix. Before this year, the full date and time are shown.
		// Otherwise substring(5) drops the leading "yyyy-", so "yyyy-MM-dd HH:mm:ss" becomes
		// "MM-dd HH:mm:ss".
		if( this.lastMessageTime >= this.todayStart ) {
			timeStr = message.getTime();
		}
		else if( this.todayStart - this.lastMessageTime <= 86400000L ) {
			timeStr = "昨天 " + message.getTime();
		}
		else if( this.lastMessageTime < this.yearStart ) {
			timeStr = message.getDate() + " " + message.getTime();
		}
		else {
			timeStr = message.getDate() + " " + message.getTime();
			timeStr = timeStr.substring( 5 , timeStr.length() );
		}
		holder.timeText.setText( timeStr );

		// Row 0 compares with itself, and the position check below keeps its time visible.
		// Example: messages 3 minutes apart give 180000 ms, which is under 240000, so the time is
		// hidden, and INVISIBLE keeps its space.
		int theLast = position > 0 ? position - 1 : position;
		this.previousMessageTime = getMessageTime( this.messages.get( theLast ) );
		//隔上一条时间超过4 分钟则显示 时间

		if( ( this.lastMessageTime - this.previousMessageTime < 240000L ) && position != 0 ) {
			holder.timeText.setVisibility( View.INVISIBLE );
		}
		else {
			holder.timeText.setVisibility( View.VISIBLE );
		}

		String content = message.getContent();

		holder.contentView.setContent( content );

		// Type 1 marks a message with FAQ links: spans are bound, and the manual-service button
		// shows only while ChatService is not already in manual service.
		int type = this.getItemViewType( position );
		switch( type ) {
			case 1:
				bindLinks( message , holder );
				if( !ChatService.getInstance().isManualService() ) {
					holder.artificialButton.setVisibility( View.VISIBLE );
					holder.artificialButton.setOnClickListener( new View.OnClickListener() {
						@Override
						public final void onClick( View v ) {
							MessageAdapter.this.fragment.requestManualService();
						}
					} );
				}
				else
					holder.artificialButton.setVisibility( View.GONE );
				break;
			default:
				holder.artificialButton.setVisibility( View.GONE );
				break;
		}
		return convertView;
	}

	private void bindLinks( ChatMessage message , ViewHolder holder ) {
		// Spans only receive taps once a LinkMovementMethod is set on the text view.
		holder.contentView.applyMovementMethod( LinkMovementMethod.getInstance() );

		// Assumes setContent produced Spannable text made of the prefix followed directly by each
		// title in order; otherwise the cast or the span offsets fail.
		Spannable spannable = ( Spannable ) holder.contentView.getContentText();
		ChatMessage.MessageContent content = message.getMessageContent();
		String prefix = content.getText();
		ArrayList<FaqResponse.FaqLink> links = content.getLinks();

		// each link title follows the previous one, starting after the prefix text
		int length = prefix.length();
		int end = length;
		// Example: a prefix of 6 characters and titles of 4 and 5 characters give spans over
		// [6,10) and [10,15).
		for( FaqResponse.FaqLink entry : links ) {
			FaqSpan span = new FaqSpan( entry );
			end = length + entry.getTitle().length();
			spannable.setSpan( span , length , end , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
			length = end;
		}
	}

	/**
	 * Views found once per inflated row, so a recycled row skips the findViewById lookups.
	 */
	final class ViewHolder {
		private ImageView thumbnail;
		private TextView timeText;
		private ContentTextView contentView;
		private Button artificialButton;
		private ImageView statusView;
	}

	/**
	 * No row acts as a selectable list item; taps reach only the link spans and the button.
	 */
	@Override
	public final boolean isEnabled( int position ) {
		return false;
	}

	@Override
	public final int getCount() {
		return this.messages.size();
	}

	@Override
	public final Object getItem( int position ) {
		return this.messages.get( position );
	}

	@Override
	public final long getItemId( int position ) {
		return position;
	}

	/**
	 * Expects date "yyyy-MM-dd" and time "HH:mm:ss" joined by a space; on a parse failure
	 * the epoch is used, so the row shows its full date and time text.
	 */
	private static long getMessageTime( ChatMessage message ) {
		// Parsed in the default time zone, matching the local-midnight bounds from the
		// constructor; the Calendar round trip returns the parsed milliseconds unchanged.
		String dateTime = message.getDate() + " " + message.getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		Date messageDate = null;
		try {
			messageDate = dateFormat.parse( dateTime );
		}
		catch( ParseException e ) {
			e.printStackTrace();
			messageDate = new Date( 0 );
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime( messageDate );
		return calendar.getTimeInMillis();
	}

	@Override
	public final int getItemViewType( int position ) {
		ChatMessage message = this.messages.get( position );
		return message.getType();
	}
}
