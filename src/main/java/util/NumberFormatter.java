package util;

import java.text.DecimalFormat;

public final class NumberFormatter {

    /**
     * The shared DecimalFormat instances are not synchronized, so concurrent calls must not
     * overlap.
     */
    private static final DecimalFormat twoDecimalsFormat = new DecimalFormat("0.00");
    private static final DecimalFormat flexibleFormat = new DecimalFormat("##0.####");

    /**
     * Formats the given double value as 0.00
     * @param value Double value to format.
     * @return Formatted value.
     */
    public static String formatTwoDecimals( double value){
        return twoDecimalsFormat.format( value );
    }

    /**
     * Formats double value as ##0.####
     * @param value Double value to format.
     * @return Formatted value.
     */
    public static String formatFlexible( double value) {
       return flexibleFormat.format( value );
    }
}
