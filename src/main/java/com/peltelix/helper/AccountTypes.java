/*
 * Holds one mutable static string naming the personal account type.
 */
package com.peltelix.helper;

public class AccountTypes {
    public static final class Types {
        public static String personalType = "PERSONAL";
    }
}
