package app.resources3;

/**
 * Additional resource id constants.
 */
public final class ExtraResourceIds {
	/**
	 * These names match fields in ResourceIds but hold other values, so static imports of both
	 * make them ambiguous.
	 */
	public static final int resa;
	public static final int resb;
	public static final int resc;

	static {
		// The values are consecutive: 2131361800, 2131361801 and 2131361802.
		resa = 2131361800;
		resb = 2131361801;
		resc = 2131361802;
	}
}
