/*
 * Base for the pay screens. onCreate applies fullscreen and orientation from the pay config before
 * calling super, then reads the launch intent and calls showFragment unless the activity is being
 * recreated. Subclasses map a tag to a fragment class, and loadFragment adds that fragment into
 * the content view under the same tag. Back goes to the showing BaseFragment if there is one;
 * otherwise the screen runs onPayFinished and finishes.
 */
package com.evdavan.pay.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.evdavan.pay.PayManager;

/**
 * 支付界面Activity基类：按tag载入一个Fragment，横竖屏和全屏按支付配置设置
 */
public abstract class BaseActivity extends FragmentActivity {

	protected abstract Class<? extends Fragment> getFragmentClass(String tag);

	protected abstract void showFragment();

	protected abstract void readIntent(Intent data);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title request must come before any content is added, which is why it runs ahead
		// of super.onCreate and showFragment.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (PayManager.ensureConfig().isFullScreen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 1 横屏，2 横屏随传感器，3 竖屏，4 竖屏随传感器，其他不设置
		switch (PayManager.ensureConfig().getScreenOrientation()) {
		case 1:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 4:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			break;
		default:
			break;
		}
		super.onCreate(savedInstanceState);
		readIntent(getIntent());
		// 重建时Fragment由FragmentManager恢复
		if (savedInstanceState == null) {
			showFragment();
		}
	}

	protected void loadFragment(String tag, Bundle args) {
		// Fragment.instantiate creates the fragment by reflection, so the class needs a public
		// no-arg constructor; args become its arguments Bundle.
		Fragment fragment = Fragment.instantiate(this, getFragmentClass(tag).getName(), args);
		getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, fragment, tag).commit();
	}

	@Override
	public void onBackPressed() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof BaseFragment) {
			((BaseFragment) fragment).goBack();
		} else {
			navigateBack();
		}
	}

	/**
	 * 每个Activity只有一个Fragment，返回即结束支付界面
	 */
	public void navigateBack() {
		onPayFinished();
		finish();
	}

	/**
	 * Empty hook that navigateBack runs just before finish(); subclasses override it.
	 */
	public void onPayFinished() {
	}
}
