package com.evdavan.sdk.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.ui.BaseActivity;

/**
 * This class represents an {@link android.app.Activity} that is able to hold {@link Fragment Fragments}.
 *
 */
public class MessageActivity extends BaseActivity {

	// fragment tags
	public static final String SYSTEM_MESSAGE_TAG = SessionListFragment.class.getSimpleName();
	/**
	 * Each tag is the simple name of a fragment class, and several tags are named after a
	 * different fragment than the one they map to in getFragmentClass. Match tags by value, not by
	 * name.
	 */
	public static final String FORUM_MESSAGE_TAG = MessageDetailFragment.class.getSimpleName();
	public static final String SESSION_TAG = PublishMessageFragment.class.getSimpleName();
	public static final String BLACKLIST_TAG = SystemMessageFragment.class.getSimpleName();
	public static final String HISTORY_TAG = HistoryMessageFragment.class.getSimpleName();

	/**
	 * Tag of the {@link Fragment} to display.
	 */
	private String fragmentTag = MessageActivity.SYSTEM_MESSAGE_TAG;

	/**
	 * Filled only in onInitIntent and handed to the fragment in onInitFragment. Tags other than
	 * SESSION_TAG and SYSTEM_MESSAGE_TAG get an empty bundle.
	 */
	private Bundle arguments = new Bundle();

	/**
	 * Creates an {@link Intent} that opens the session list and passes where it was opened from.
	 *
	 * @param context  The context for the intent
	 * @param comeFrom entry
	 * @return intent
	 */
	public static Intent createIntentForComeFrom(Context context, int comeFrom) {
		// comeFrom is stored in the extras here. onInitIntent copies it into the fragment
		// arguments only for SYSTEM_MESSAGE_TAG, with 0 as the default.
		Intent intent = createIntentForTag(context, MessageActivity.SYSTEM_MESSAGE_TAG);
		intent.putExtra("comeFrom", comeFrom);
		return intent;
	}

	/**
	 * Creates an {@link Intent} for this {@link BaseActivity}.
	 *
	 * @param context  The context for the intent
	 * @param fragment The identifier of the {@link Fragment} to display
	 * @return The new {@link Intent}
	 */
	public static Intent createIntentForTag(Context context, String fragment) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.putExtra("fragmentTag", fragment);
		return intent;
	}

	@Override
	protected final Class<? extends Fragment> getFragmentClass(String tag) {
		// An unknown or null tag falls through every check and returns null.
		Class<? extends Fragment> clazz = null;
		if (MessageActivity.SYSTEM_MESSAGE_TAG.equals(tag)) {
			clazz = SessionListFragment.class;
		}
		if (MessageActivity.FORUM_MESSAGE_TAG.equals(tag)) {
			clazz = MessageDetailFragment.class;
		}

		if (MessageActivity.SESSION_TAG.equals(tag)) {
			clazz = PublishMessageFragment.class;
		}

		if (MessageActivity.BLACKLIST_TAG.equals(tag)) {
			clazz = SystemMessageFragment.class;
		}
		if (MessageActivity.HISTORY_TAG.equals(tag)) {
			clazz = HistoryMessageFragment.class;
		}
		return clazz;
	}

	@Override
	protected final void onInitFragment() {
		showFragment(fragmentTag, arguments);
	}

	@Override
	protected final void onInitIntent(Intent intent) {
		super.onInitIntent(intent);
		// This replaces the SYSTEM_MESSAGE_TAG default. An intent without the "fragmentTag" extra
		// leaves fragmentTag null.
		fragmentTag = intent.getStringExtra("fragmentTag");

		if (MessageActivity.SESSION_TAG.equals(fragmentTag)) {
			arguments.putString("forumUserName", intent.getStringExtra("forumUserName"));
		}

		if (MessageActivity.SYSTEM_MESSAGE_TAG.equals(fragmentTag)) {
			arguments.putInt("comeFrom", intent.getIntExtra("comeFrom", 0));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved tag overrides the one read from the intent. The key must match the one written
		// in onSaveInstanceState.
		fragmentTag = savedInstanceState.getString("fragmentTag");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fragmentTag", fragmentTag);
	}
}
