/*
 * Hosts the customer-service fragments in a single FrameLayout whose id is generated at runtime
 * and kept across recreation. onCreate pushes a fresh ChatFragment and shows it. Every fragment
 * class maps to that same container.
 */
package com.tortatix.sdk.core.cs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.tortatix.sdk.core.cs.BaseFragmentActivity;
import com.tortatix.sdk.core.cs.chat.ChatFragment;

/**
 * Customer-service screen: its fragments share one full-screen container; it opens on the chat.
 */
public class CustomServiceActivity extends BaseFragmentActivity {

	private static final String	KEY_CONTAINER_ID	= "containerId";

	private int	containerId	= View.generateViewId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Restored before super.onCreate, so whatever the base class builds or restores during
			// it uses the same id as before recreation.
			containerId = savedInstanceState.getInt(KEY_CONTAINER_ID, containerId);
		}
		super.onCreate(savedInstanceState);
		// Runs on every creation, including recreation from saved state.
		fragmentStack.push(new ChatFragment());
		showFragment(ChatFragment.class, null);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CONTAINER_ID, containerId);
	}

	@Override
	protected int getFragmentContainerId(Class<? extends Fragment> fragmentClass) {
		return containerId;
	}

	@Override
	protected View createContentView() {
		FrameLayout container = new FrameLayout(this);
		container.setId(containerId);
		return container;
	}
}
