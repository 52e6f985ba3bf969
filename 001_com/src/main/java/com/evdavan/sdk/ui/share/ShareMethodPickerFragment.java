/*
 * Shows a grid of share methods over a transparent background. onInitData reads title, URL,
 * content, picture URL and picture path from the arguments and builds six entries: mail, SMS,
 * Sina, QQ Weibo and two WeChat targets. Each entry gets a listener that keeps this fragment and
 * reads its package-private fields directly, so those fields are the state shared with the
 * listeners. The account is read again on resume, so the bind state is current after the user
 * comes back from binding. Touching the outer layout closes the picker.
 */
package com.evdavan.sdk.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.ShareMethod;
import com.evdavan.sdk.ui.BaseFragment;
import com.evdavan.sdk.util.ViewInjector;

import java.util.ArrayList;

public class ShareMethodPickerFragment extends BaseFragment {

	/**
	 * Package-private so the listeners can check its bind info; null when no user is signed in.
	 */
	Account account;
	private GridView pickerView;
	private RelativeLayout pickerLayout;
	/**
	 * List order is grid order.
	 */
	private ArrayList<ShareMethod> shareMethods = new ArrayList<ShareMethod>();
	private ShareMethod mailMethod;
	private ShareMethod messageMethod;
	private ShareMethod sinaMethod;
	private ShareMethod qqWeiboMethod;
	private ShareMethod weixinFriendMethod;
	private ShareMethod weixinCommunityMethod;

	/**
	 * Left null when no arguments were given.
	 */
	String shareTitle;
	String shareUrl;
	String shareContent;
	String sharePicUrl;
	String sharePicPath;

	@Override
	protected void onInitData() {
		account = mCorePlatform.getCurrentAccount(mContext);
		if (getArguments() != null) {
			shareTitle = getArguments().getString("share_title");
			shareUrl = getArguments().getString("share_url");
			shareContent = getArguments().getString("share_content");
			sharePicUrl = getArguments().getString("share_pic_url");
			sharePicPath = getArguments().getString("share_pic_path");
		}

		// Clearing first keeps entries from doubling if onInitData runs again.
		shareMethods.clear();
		mailMethod = new ShareMethod(getResId("lib_share_icon_mail", "drawable"), getResString("ShareMethodPickerFragment_1"));
		mailMethod.setOnClickListener(new MailShareClickListener(this));
		shareMethods.add(mailMethod);
		messageMethod = new ShareMethod(getResId("lib_share_icon_message", "drawable"), getResString("ShareMethodPickerFragment_2"));
		messageMethod.setOnClickListener(new SmsShareClickListener(this));
		shareMethods.add(messageMethod);
		sinaMethod = new ShareMethod(getResId("lib_share_icon_sina", "drawable"), getResString("ShareMethodPickerFragment_4"));
		sinaMethod.setOnClickListener(new SinaShareClickListener(this));
		shareMethods.add(sinaMethod);
		qqWeiboMethod = new ShareMethod(getResId("lib_share_icon_qq_weibo", "drawable"), getResString("ShareMethodPickerFragment_5"));
		qqWeiboMethod.setOnClickListener(new QqWeiboShareClickListener(this));
		shareMethods.add(qqWeiboMethod);
		weixinFriendMethod = new ShareMethod(getResId("lib_weixin_friend_icon", "drawable"), getResString("ShareMethodPickerFragment_6"));
		weixinFriendMethod.setOnClickListener(new WeixinFriendShareClickListener(this));
		shareMethods.add(weixinFriendMethod);
		weixinCommunityMethod = new ShareMethod(getResId("lib_weixin_friend_community_icon", "drawable"), getResString("ShareMethodPickerFragment_7"));
		weixinCommunityMethod.setOnClickListener(new WeixinCommunityShareClickListener(this));
		shareMethods.add(weixinCommunityMethod);

	}

	@Override
	protected View onInitView(View parent) {
		// 设置为透明
		setBackgroundTransparent();
		View view = mActivity.getLayoutInflater().inflate(getResId("lib_fragment_share_method_picker", "layout"), null);
		pickerView = (GridView) view.findViewById(getResId("picker_view", "id"));

		PickerAdapter pickerAdapter = new PickerAdapter(mContext);
		pickerView.setAdapter(pickerAdapter);

		pickerLayout = (RelativeLayout) view.findViewById(getResId("picker_layout", "id"));
		pickerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public final boolean onTouch(View v, MotionEvent event) {
				// Returns false, so the touch is not consumed after goBack is called.
				goBack();
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Picks up any bind change made on another screen, for example after
		// BindThirdPartyFragment.
		account = mCorePlatform.getCurrentAccount(mContext);
		hiddenInputKeyboard();
	}

	/**
	 * Adapts shareMethods to the grid, with each item's id equal to its position.
	 */
	final class PickerAdapter extends BaseAdapter {

		private Context context;

		public PickerAdapter(Context context) {
			this.context = context;
		}

		@Override
		public final int getCount() {
			return shareMethods.size();
		}

		@Override
		public final Object getItem(int position) {
			return shareMethods.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			PickerItemHolder holder = null;
			// Only newly inflated rows are injected and tagged; recycled rows reuse the holder in
			// their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(getResId("lib_item_share_method_picker", "layout"), null);
				holder = new PickerItemHolder();
				ViewInjector.inject(holder, convertView);
				convertView.setTag(holder);
			}
			holder = (PickerItemHolder) convertView.getTag();
			ShareMethod shareMethod = shareMethods.get(position);
			if (shareMethod != null) {
				holder.icon.setBackgroundResource(shareMethod.getIcon());
				holder.description.setText(shareMethod.getDescription());
				// The click is handled by the row's layout, not by the grid's item click.
				holder.layout.setOnClickListener(shareMethod.getOnClickListener());
			}
			return convertView;
		}
	}

	/**
	 * Fields are filled by ViewInjector from the named ids.
	 */
	final class PickerItemHolder {
		@ResourceId(name = "picker_method_layout", type = "id")
		LinearLayout layout;
		@ResourceId(name = "picker_method_icon", type = "id")
		ImageView icon;
		@ResourceId(name = "picker_method_description", type = "id")
		TextView description;
	}
}
