/*
 * Strips every character except digits and '+', then inserts dashes at positions 5 and 9 when the
 * raw input starts with "01", and at 4 and 8 otherwise.
 */
package com.peltelix.card;

public class PhoneNumberFormatter {

    static int[] defaultDashPositions = new int[]{4, 8};
    static int[] mobileDashPositions = new int[]{5, 9};

    public static String format(String number) {

        if (number == null || number.equals(""))
            return "";

        int[] dashPositions;
        if(number.startsWith("01"))
            dashPositions = mobileDashPositions;
        else
            dashPositions = defaultDashPositions;

        number = number.replaceAll("[^\\d+]", "");

        StringBuilder stringBuilder = new StringBuilder(number);
        // Each dash shifts later text, so "0123456789" becomes "01234-567-89".
        for (int p : dashPositions)
            if (p < stringBuilder.length())
                stringBuilder.insert(p, '-');

        return stringBuilder.toString();
    }
}
