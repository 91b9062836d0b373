/*
 * Base class whose toString returns the runtime subclass's simple name.
 */
package com.peltelix.charge.promotion;

public class ChargeBase {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
