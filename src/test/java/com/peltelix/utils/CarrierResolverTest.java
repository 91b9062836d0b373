package com.peltelix.utils;

import static org.junit.Assert.assertEquals;

import com.peltelix.card.TopupOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CarrierResolverTest {

    @Test
    public void simCodesNameTheCarrierThatTopUpsAndPricesUse() {
        assertEquals("VIETTEL", CarrierResolver.operatorNameFromNumeric("45208"));
        assertEquals(TopupOrder.TELCO_VINAPHONE, CarrierResolver.operatorCodeFor(452, 2));
        assertEquals("", CarrierResolver.operatorCodeFor(310, 2));
        assertEquals("MOBI", CarrierResolver.operatorNameFromCode(CarrierResolver.operatorCodeFor(452, 1)));
    }
}
