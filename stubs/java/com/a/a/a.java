// Stand-in for the obfuscated animation library class com.a.a.a (an Animator); hands on to android.animation.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public abstract class a {
	final Animator x;

	a(Animator x) {
		this.x = x;
	}

	/** addListener: the listener hears the end. */
	public void a(final b listener) {
		x.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listener.a(a.this);
			}
		});
	}

	/** start */
	public void a() {
		x.start();
	}

	/** cancel */
	public void b() {
		x.cancel();
	}
}
