/*
 * Hosts one share fragment, chosen by the "fragmentTag" extra. parseIntent copies the extras that
 * fragment needs into shareArgs, and initFragment later shows that fragment with those arguments.
 * The tag is saved with the instance state and read back on restore. Finishing the activity hides
 * the platform.
 */
package com.evdavan.sdk.ui.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.ui.BaseActivity;

public class ShareActivity extends BaseActivity {

	/**
	 * Taken from the class's simple name, so QqWeiboShareClickListener can switch to this fragment
	 * by the same value.
	 */
	public static final String qqWeiboFragmentTag = QqWeiboShareFragment.class.getSimpleName();
	private String fragmentTag;
	private Bundle shareArgs = new Bundle();

	/**
	 * Sets only the tag; callers add the share extras themselves.
	 */
	public static Intent createIntent(Context context, String fragmentTag) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("fragmentTag", fragmentTag);
		return intent;
	}

	@Override
	protected final Class<? extends Fragment> getFragmentClass(String fragmentTag) {
		// An unknown tag leaves this null.
		Class fragmentClass = null;
		if ("SHARE_METHOD_PICKER_FRAGMENT".equals(fragmentTag)) {
			fragmentClass = ShareMethodPickerFragment.class;
		}
		if ("SHARE_TO_WEIBO_FRAGMENT".equals(fragmentTag)) {
			fragmentClass = SinaWeiboShareFragment.class;
		}
		if (qqWeiboFragmentTag.equals(fragmentTag)) {
			fragmentClass = QqWeiboShareFragment.class;
		}
		return fragmentClass;
	}

	@Override
	protected final void initFragment() {
		switchFragment(fragmentTag, shareArgs);
	}

	@Override
	protected final void parseIntent(Intent intent) {
		fragmentTag = intent.getStringExtra("fragmentTag");
		// Only the picker keeps the default window background, because it makes itself
		// transparent. Every other tag gets a white background.
		if ("SHARE_METHOD_PICKER_FRAGMENT".equals(fragmentTag)) {
			// 选取分享方式需要传入的参数
			shareArgs.putString("share_title", intent.getStringExtra("share_title"));
			shareArgs.putString("share_url", intent.getStringExtra("share_url"));
			shareArgs.putString("share_content", intent.getStringExtra("share_content"));
			shareArgs.putString("share_pic_url", intent.getStringExtra("share_pic_url"));
			shareArgs.putString("share_pic_path", intent.getStringExtra("share_pic_path"));
		} else {
			getWindow().setBackgroundDrawableResource(getResId("lib_white", "color"));
		}
		// The Sina fragment needs only content and picture path, matching what
		// SinaShareClickListener passes.
		if ("SHARE_TO_WEIBO_FRAGMENT".equals(fragmentTag)) {
			shareArgs.putString("share_content", intent.getStringExtra("share_content"));
			shareArgs.putString("share_pic_path", intent.getStringExtra("share_pic_path"));
		}
		// 转到腾讯微博分享的参数
		if (qqWeiboFragmentTag.equals(fragmentTag)) {
			shareArgs.putString("share_title", intent.getStringExtra("share_title"));
			shareArgs.putString("share_url", intent.getStringExtra("share_url"));
			shareArgs.putString("share_content", intent.getStringExtra("share_content"));
			shareArgs.putString("share_pic_url", intent.getStringExtra("share_pic_url"));
			shareArgs.putString("share_summary", intent.getStringExtra("share_summary"));
			shareArgs.putString("share_pic_path", intent.getStringExtra("share_pic_path"));
		}
	}

	@Override
	public final void onFinish() {
		super.onFinish();
		EvdavanPlatform.getInstance().platformHidden(mContext);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Brings back the tag written in onSaveInstanceState.
		fragmentTag = savedInstanceState.getString("fragmentTag");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fragmentTag", fragmentTag);
	}
}
