/*
 * Holds public integer constants and integer arrays, all static and final, for other code to read.
 */
package app.resources;

public final class StyleableAttrs {
    public static final int indexZero = 0;
    public static final int indexOne = 1;
    public static final int indexTwo = 2;
    /**
     * Values restart here, so indexThree holds 0 and indexFour holds 1, matching indexZero and
     * indexOne.
     */
    public static final int indexThree = 0;
    public static final int indexFour = 1;
    /**
     * Final fixes only the array reference, so any caller can still change these elements.
     */
    public static final int[] attrsBase = new int[] { 16843173, 16843551, 16844359, 2130968618, 2130969106 };
    public static final int[] attrsExtra = new int[] { 2130969011, 2130969012, 2130969013, 2130969014, 2130969015,
            2130969016, 2130969017 };
    public static final int[] attrsLayout = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969009,
            2130969018, 2130969019, 2130969020, 2130969633 };
    public static final int[] attrsCompact = new int[] { 16842755, 16842960, 16842961 };
    /**
     * Holds the first and third entries of attrsCompact, in the same order.
     */
    public static final int[] attrsShort = new int[] { 16842755, 16842961 };
    public static final int[] attrsFull = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static final int[] attrsPair = new int[] { 16843173, 16844052 };
}
