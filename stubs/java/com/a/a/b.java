// Stand-in for the obfuscated animation library class com.a.a.b (an AnimatorListener adapter):
// a(animator) is called when the animation ends.
package com.a.a;

public abstract class b {
	public void a(a animator) {
	}
}
