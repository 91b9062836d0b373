package com.peltelix.helper.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.peltelix.host.HostedTest;

import org.junit.Test;

public class ThermalImagePrinterTest extends HostedTest {

    /** The one byte of dots that an 8x1 image of the colour prints (1 = black). */
    private static int dots(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ThermalImagePrinter printer = new ThermalImagePrinter(bitmap);
        printer.applyDithering(0);
        byte[] bytes = printer.toEscPosBytes();
        // GS v 0, mode, 1 byte wide, 1 dot high, then the dots.
        assertEquals(9, bytes.length);
        return bytes[8] & 0xFF;
    }

    @Test
    public void greyFollowsTheEyeGreenLightBlueDark() {
        // Green weighs most in the grey of a pixel, blue least: pure blue prints black, pure green
        // at most half its dots, white none.
        assertEquals(0xFF, dots(Color.BLUE));
        int green = Integer.bitCount(dots(Color.GREEN));
        assertTrue(green > 0 && green <= 4);
        assertEquals(0, dots(Color.WHITE));
    }
}
