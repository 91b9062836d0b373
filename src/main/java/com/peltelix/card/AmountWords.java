package com.peltelix.card;

/**
 * An amount of money in Vietnamese words, lower case, for the line under an amount field:
 * toWords(1250000, " đồng") gives "một triệu hai trăm năm mươi nghìn đồng". Callers capitalise
 * the first letter themselves, so the result is never empty (0 gives "không").
 */
public class AmountWords {

    private static final String[] DIGITS = {
            "không", "một", "hai", "ba", "bốn", "năm", "sáu", "bảy", "tám", "chín"
    };

    /** Names of the groups of three digits, from the lowest. */
    private static final String[] GROUPS = {
            "", "nghìn", "triệu", "tỷ", "nghìn tỷ", "triệu tỷ", "tỷ tỷ"
    };

    private AmountWords() {
    }

    public static String toWords(long amount, String suffix) {
        String words;
        if (amount == 0) {
            words = DIGITS[0];
        } else if (amount < 0) {
            words = "âm " + positiveWords(-amount);
        } else {
            words = positiveWords(amount);
        }
        return suffix == null ? words : words + suffix;
    }

    private static String positiveWords(long amount) {
        int[] groups = new int[GROUPS.length];
        int count = 0;
        while (amount > 0) {
            groups[count++] = (int) (amount % 1000);
            amount /= 1000;
        }
        StringBuilder out = new StringBuilder();
        for (int i = count - 1; i >= 0; i--) {
            if (groups[i] == 0) continue;
            if (out.length() > 0) out.append(' ');
            // Only the leading group is read without its zero hundreds ("năm nghìn", but
            // "một nghìn không trăm năm mươi").
            out.append(groupWords(groups[i], i == count - 1));
            if (!GROUPS[i].isEmpty()) out.append(' ').append(GROUPS[i]);
        }
        return out.toString();
    }

    /** Reads 1..999; a leading group leaves out the zero hundreds and the "lẻ" before a unit. */
    private static String groupWords(int number, boolean leading) {
        int hundreds = number / 100;
        int tens = number / 10 % 10;
        int units = number % 10;
        StringBuilder out = new StringBuilder();
        boolean full = !leading || hundreds > 0;
        if (full) {
            out.append(DIGITS[hundreds]).append(" trăm");
        }
        if (tens == 0) {
            if (units > 0) {
                if (full) out.append(" lẻ ");
                out.append(DIGITS[units]);
            }
            return out.toString();
        }
        if (out.length() > 0) out.append(' ');
        if (tens == 1) {
            out.append("mười");
        } else {
            out.append(DIGITS[tens]).append(" mươi");
        }
        if (units == 1 && tens > 1) {
            out.append(" mốt");
        } else if (units == 5) {
            out.append(" lăm");
        } else if (units > 0) {
            out.append(' ').append(DIGITS[units]);
        }
        return out.toString();
    }
}
