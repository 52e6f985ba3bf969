/*
 * Builds a loading dialog from resources looked up by name at run time. The layout, ids, animation
 * and style must therefore exist in the host package under these names. The user cannot cancel the
 * dialog, so the caller must dismiss it, for example from the onStop listener.
 */
package com.evdavan.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

/**
 * 加载中对话框：不可取消，点击停止图标时回调onStop。
 */
public final class DialogUtil {

	public static Dialog createLoadingDialog(Context context, String msg, View.OnClickListener onStop) {
		View view = LayoutInflater.from(context).inflate(getId(context, "lib_dialog_loading", "layout"), null);
		view.findViewById(getId(context, "lib_stop_icon", "id")).setOnClickListener(onStop);
		((TextView) view.findViewById(getId(context, "lib_message", "id"))).setText(msg + "");
		view.findViewById(getId(context, "lib_progress_icon", "id")).startAnimation(
				AnimationUtils.loadAnimation(context, getId(context, "lib_loading_animation", "anim")));

		Dialog dialog = new Dialog(context, getId(context, "LibLoadingDialog", "style"));
		dialog.setCancelable(false);
		dialog.setContentView(view);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		int width = DensityUtil.dip2px(context, 380);
		// Width is 380dp in landscape. In other orientations it is capped at the screen width, so
		// a 360px-wide screen at density 1 gets 360 instead of 380.
		if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			width = Math.min(context.getResources().getDisplayMetrics().widthPixels, width);
		}
		lp.width = width;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}

	/**
	 * Returns 0 when the name is not found, and the lookups above do not check for that.
	 */
	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
