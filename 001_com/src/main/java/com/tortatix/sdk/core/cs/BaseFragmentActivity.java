/*
 * Hosts a stack of ServiceFragment screens inside one activity and shows whichever fragment sits
 * on top of that stack. showFragment asks the subclass for a container and displays the top there.
 * popFragment and the back key drop the top and show the fragment beneath it in the last container
 * used. When the stack runs empty, the activity finishes instead. Subclasses supply the content
 * view, built in onCreate, and the container id for each fragment class.
 */
package com.tortatix.sdk.core.cs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortatix.sdk.core.util.LogUtil;

import java.util.Stack;

/**
 * Base class for activities that want to use Fragments.
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	private static final String TAG = "BaseFragmentActivity";

	/**
	 * Container used by the last display; popFragment reuses it, so the revealed fragment lands
	 * where the removed one was.
	 */
	private int containerId;
	protected Stack<ServiceFragment> fragmentStack = new Stack<ServiceFragment>();
	protected Context context;

	protected abstract int getFragmentContainerId( Class<? extends Fragment> fragmentClass );

	protected abstract View createContentView();

	/**
	 * display a new Fragment
	 *
	 * @param fragmentClass
	 *            the class extends Fragment
	 * 
	 * @param arguments
	 *            the arguments that will set new Fragment
	 */
	protected final void showFragment( Class<? extends Fragment> fragmentClass , Bundle arguments ) {
		// Only the container comes from fragmentClass; the fragment shown is the stack's top, so
		// the new one must already be pushed onto fragmentStack.
		int containerId = getFragmentContainerId( fragmentClass );
		this.displayFragment( containerId , arguments );
	}

	/**
	 * remove the current Fragment and display the one below it
	 *
	 * @param arguments
	 *            the arguments that will set new Fragment
	 */
	protected final void popFragment( Bundle arguments ) {
		// Stack.pop throws EmptyStackException on an empty stack; after popping the last entry,
		// displayFragment finishes the activity.
		this.fragmentStack.pop();
		this.displayFragment( containerId , arguments );
	}

	private void displayFragment( int containerId , Bundle arguments ) {
		this.containerId = containerId;

		if( this.fragmentStack == null || this.fragmentStack.isEmpty() ) {
			finish();
			return;
		}
		FragmentManager manager = this.getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		ServiceFragment fragment = this.fragmentStack.peek();
		fragment.setArguments( arguments );
		transaction.replace( this.containerId , fragment );
		transaction.commit();
		// Runs the committed replace now rather than later, so the fragment is attached when this
		// returns; the result is only logged.
		boolean result = manager.executePendingTransactions();
		LogUtil.d( TAG , "displayNewFragment result:" + result );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Must come before setContentView, because Android rejects feature requests once content
		// has been added.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		View view = createContentView();
		setContentView( view );

		context = this.getBaseContext();
	}

	@Override
	public boolean onKeyDown( int keyCode , KeyEvent event ) {
		boolean result = false;
		// With two or more fragments, back pops one and hands the removed fragment's
		// buildArguments result to the one revealed; otherwise the key falls through to default
		// handling.
		if( keyCode == KeyEvent.KEYCODE_BACK && this.fragmentStack.size() > 1 ) {
			ServiceFragment fragment = this.fragmentStack.peek();
			Bundle arguments = fragment.buildArguments();
			this.popFragment( arguments );
			result = true;
		}
		else {
			result = super.onKeyDown( keyCode , event );
		}
		return result;
	}

}
