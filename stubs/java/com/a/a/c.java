// Stand-in for the obfuscated animation library class com.a.a.c (an AnimatorSet); hands on to android.animation.AnimatorSet.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

public final class c extends a {
	public c() {
		super(new AnimatorSet());
	}

	/** playTogether */
	public void a(a... items) {
		Animator[] list = new Animator[items.length];
		for (int i = 0; i < items.length; i++) {
			list[i] = items[i].x;
		}
		((AnimatorSet) x).playTogether(list);
	}

	/** play(item), then .a(other) = with(other) */
	public Builder a(a item) {
		return new Builder(((AnimatorSet) x).play(item.x));
	}

	public static final class Builder {
		private final AnimatorSet.Builder builder;

		Builder(AnimatorSet.Builder builder) {
			this.builder = builder;
		}

		public Builder a(a item) {
			builder.with(item.x);
			return this;
		}
	}
}
