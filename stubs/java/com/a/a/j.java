// Stand-in for the obfuscated animation library class com.a.a.j (an ObjectAnimator); hands on to android.animation.ObjectAnimator.
package com.a.a;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public final class j extends a {
	private j(ObjectAnimator x) {
		super(x);
	}

	/** ofFloat */
	public static j a(Object target, String property, float... values) {
		return new j(ObjectAnimator.ofFloat(target, property, values));
	}

	/** ofInt */
	public static j a(Object target, String property, int... values) {
		return new j(ObjectAnimator.ofInt(target, property, values));
	}

	/** setDuration */
	public void a(long millis) {
		x.setDuration(millis);
	}

	/** setStartDelay */
	public void a(int millis) {
		x.setStartDelay(millis);
	}

	/** start */
	public void f() {
		x.start();
	}

	/** repeat without end */
	public void g() {
		((ValueAnimator) x).setRepeatCount(ValueAnimator.INFINITE);
	}

	/** repeat from the start */
	public void h() {
		((ValueAnimator) x).setRepeatMode(ValueAnimator.RESTART);
	}
}
