/*
 * Holds seven resource id constants, three as fixed literals and four copied from R.integer, all
 * set once when the class loads.
 */
package app.resources3;

import com.c2s.quickconnect.R;

/**
 * Additional resource id constants.
 */
public final class ExtraResourceIds {
	public static final int resa;
	public static final int resb;
	public static final int resc;
	public static final int default_brush_size;
	public static final int large_size;
	public static final int medium_size;
	public static final int small_size;

	static {
		// Literals one apart, unlike the R-copied ids below.
		resa = 2131361800;
		resb = 2131361801;
		resc = 2131361802;
		// Being assigned in a static block, these are not compile-time constants, so they cannot
		// serve as switch case labels.
		default_brush_size = R.integer.default_brush_size;
		large_size = R.integer.large_size;
		medium_size = R.integer.medium_size;
		small_size = R.integer.small_size;
	}
}
