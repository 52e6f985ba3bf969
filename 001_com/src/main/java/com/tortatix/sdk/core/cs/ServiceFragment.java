package com.tortatix.sdk.core.cs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tortatix.sdk.core.cs.activity.CustomServiceActivity;

public abstract class ServiceFragment extends Fragment {

	protected CustomServiceActivity activity;

	public abstract Bundle buildArguments();

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// The cast fails with ClassCastException if this fragment is hosted by any other activity
		// type.
		this.activity = (CustomServiceActivity) this.getActivity();
	}

	/**
	 * get resource id that self contains
	 * 
	 * @param name
	 *            the resource name
	 * @param type
	 *            the resource type , such as anim , color , drawable , string ,
	 *            id , layout
	 * 
	 * @return the resource id
	 */
	public final int getResourceId( String name , String type ) {
		Resources resources = this.activity.getResources();
		String packageName = this.activity.getPackageName();
		// Looks up by name in the host package; returns 0 when no resource matches.
		int resourceId = resources.getIdentifier( name , type , packageName );
		return resourceId;
	}
	/**
	 * get string
	 * @param name resource key
	 * @return string
	 */
	public final String getStringResource( String name ) {
		int resourceId = this.getResourceId( name , "string" );
		// A missing name yields id 0, which makes getString throw Resources.NotFoundException.
		return this.activity.getResources().getString( resourceId );
	}

	/**
	 * go back , remove the current Fragment and display the one below it
	 */
	protected final void goBack() {
		// Pops without passing arguments, unlike the back key, which passes buildArguments of the
		// current fragment.
		this.activity.popFragment( null );
	}
}
