/*
 * A dialog that lists the given strings, centred and 80% as wide as the shorter screen side, and
 * reports the index of the tapped row to a LibOnItemSelectedListener before closing. The
 * constructor copies the array into mTextList, and SelectListAdapter reads that list for every
 * row.
 */
package com.evdavan.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.DensityUtil;

import java.util.ArrayList;

public class SelectDialog extends Dialog {
	private Context mContext;
	private ArrayList<String> mTextList;
	private LibOnItemSelectedListener mOnItemSelectedListener;

	public SelectDialog(Context context, String[] textList) {
		super(
				context,
				ResourceHelper.getResourceId(context, "LibDialog", "style"));
		// The array is copied, so later changes to it do not reach the list; a null array makes
		// the for-each throw NullPointerException.
		mTextList = new ArrayList<String>();
		mContext = context;
		for (String text : textList) {
			mTextList.add(text);
		}
		initView();
	}

	public void initView() {
		View contentView = LayoutInflater.from(mContext).inflate(
				ResourceHelper.getResourceId(mContext, "lib_dialog_select", "layout"),
				null);
		ListView listView = (ListView) contentView.findViewById(ResourceHelper.getResourceId(mContext,
				"lib_select_list", "id"));
		listView.setAdapter(new SelectListAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener is called without a null check, so setOnItemSelectedListener must
				// be called before any row can be tapped; the dialog is dismissed after the
				// callback returns.
				mOnItemSelectedListener.onItemSelected(position);
				dismiss();
			}

		});

		setContentView(contentView);
	}

	public void setOnItemSelectedListener(
			LibOnItemSelectedListener onItemSelectedListener) {
		mOnItemSelectedListener = onItemSelectedListener;
	}

	@Override
	public void show() {
		Window win = getWindow();
		WindowManager.LayoutParams winlp = win.getAttributes();
		winlp.gravity = Gravity.CENTER;
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// On a 1080 x 1920 display the shorter side is 1080, giving a width of 864 px; basing it
		// on the shorter side gives the same width in either orientation.
		winlp.width = (int) ((display.getWidth() < display.getHeight() ? display
				.getWidth() : display.getHeight()) * 0.8);
		winlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(winlp);

		super.show();
	}

	private class SelectListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTextList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTextList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// A recycled row already has its background; text, colour, size and padding are set
			// again on every call, and the 15 dp padding is converted to pixels for the screen
			// density.
			if (convertView == null) {
				textView = new TextView(mContext);
				textView.setBackgroundResource(ResourceHelper.getResourceId(mContext,
						"lib_select_dialog_item_selector", "drawable"));
			} else {
				textView = (TextView) convertView;
			}
			textView.setText(mTextList.get(position));
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int dp = DensityUtil.dip2px(mContext, 15);
			textView.setPadding(dp, dp, dp, dp);
			return textView;
		}

	}

	public interface LibOnItemSelectedListener {
		public void onItemSelected(int position);
	}

}
