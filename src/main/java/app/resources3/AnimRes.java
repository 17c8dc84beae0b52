/*
 * Animation resource ids of the generated R class under local names; SHAKE, shake and
 * shakeAnimation point to three different resources.
 */
package app.resources3;

import com.c2s.quickconnect.R;

/**
 * Animation resource ids.
 */
public final class AnimRes {
	public static final int a = R.anim.a;
	public static final int field_highlight = R.anim.field_highlight;
	public static final int INVALID_FIELD = R.anim.invalid_field;
	public static final int SHAKE = R.anim.shake_2;
	public static final int shake = R.anim.shake;
	public static final int shakeAnimation = R.anim.shake_animation;
}
