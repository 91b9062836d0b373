/*
 * Turns an Android bitmap into ESC/POS raster bytes for a thermal printer. The constructor narrows
 * any bitmap wider than 576 pixels to that width and keeps the aspect ratio. ditherBitmap reduces
 * the image to pure black and white with Floyd–Steinberg error diffusion and stores the result in
 * the shared pixels array. toEscPosBytes then packs that array eight pixels per byte behind a GS v
 * 0 header. ditherBitmap must run before toEscPosBytes: until then pixels holds only zeros, which
 * never equal Color.BLACK, so every packed byte comes out 0.
 */
package com.peltelix.helper.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ThermalImagePrinter {

    private Bitmap sourceBitmap;
    private Bitmap ditheredBitmap;
    /**
     * Row-major ARGB values with a stride of width; ditherBitmap fills and overwrites them, and
     * toEscPosBytes reads them.
     */
    private int[] pixels;
    private int width;
    private int height;

    public ThermalImagePrinter(Bitmap bitmap) {
        sourceBitmap = bitmap;

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        Log.d("PrintImage", "width: " + width);

        // Rescale the bitmap if necessary
        if (width > 576) {
            // Example: a 1152 x 800 bitmap gives 576 / 1152 * 800 = 400, so it becomes 576 x 400.
            // scaleBitmap recycles the bitmap it receives, so the caller's bitmap is no longer
            // usable after this branch.
            sourceBitmap = scaleBitmap(sourceBitmap, 576, (int) Math.floor((float) 576 / width * height));
        }

        this.width = sourceBitmap.getWidth();
        this.height = sourceBitmap.getHeight();
        // Sized from the locals holding the dimensions before any rescale; those are never smaller
        // than the scaled ones, so the array fits the pixels that ditherBitmap reads.
        this.pixels = new int[width * height];
    }

    public byte[] toEscPosBytes() {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Width is sent in bytes, not pixels: a 576-pixel row is 72 bytes, so xL = 72 and xH = 0;
        // a height of 300 gives yL = 44 and yH = 1.
        final byte xH = (byte) (width / 8 / 256);
        final byte xL = (byte) (width / 8 % 256);
        final byte yH = (byte) (height / 256);
        final byte yL = (byte) (height % 256);

        try {
            // GS v 0 raster image command with mode 0, followed by the low and high bytes of the
            // width and the height.
            outputStream.write(new byte[]{0x1D, 0x76, 0x30, 0, xL, xH, yL, yH});
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Integer division drops a trailing partial byte, so for a width of 100 only 96 pixels per
        // row are sent.
        int widthBytes = width / 8;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < widthBytes; x++) {
                final int offset = y * width;

                int eightPixel = 0;
                // The first of the eight pixels ends up in the highest bit; a black pixel sets its
                // bit to 1, and any other value, including white, leaves it 0.
                for (int i = 0; i < 8; i++) {
                    eightPixel = eightPixel << 1;
                    if (pixels[offset + x * 8 + i] == Color.BLACK) {
                        eightPixel = eightPixel | 1;
                    }
                }

                outputStream.write((byte) eightPixel);
            }
        }

        return outputStream.toByteArray();
    }

    /**
     * Resizes the source to about width x height with a scale Matrix and no filtering, then
     * recycles the source, so callers must not use the bitmap they passed in afterwards.
     */
    public Bitmap scaleBitmap(Bitmap sourceBitmap, int width, int height) {
        // 获得图片的宽高
        int sourceWidth = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();

        // 计算缩放比例
        float scaleX = (float) width / sourceWidth;
        float scaleY = (float) height / sourceHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap targetBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);

        sourceBitmap.recycle();

        return targetBitmap;
    }

    public void applyDithering(int outputBitmapWidth) {
        ditherBitmap(outputBitmapWidth);
    }

    /**
     * Copies the source into a fresh mutable bitmap and reads its pixels into the shared array.
     * Each pixel is thresholded at 128 after the error carried from earlier pixels is added, and
     * the leftover error is pushed to the right and lower neighbours.
     */
    public void ditherBitmap(int outputBitmapWidth) {
        // The bitmap's own width is used, not the given one
        int width = this.width;
        int height = this.height;

        //Get current bitmap raw data
        if (this.ditheredBitmap != null) {
            // Repeated calls release the previous copy before a new one is made.
            this.ditheredBitmap.recycle();
        }
        ditheredBitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
        ditheredBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        //Setup errors buffer
        int[] errors = new int[(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                errors[y * (width + 1) + x] = 0;
            }
        }

        //Iterate pixel data
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                //Get current pixel data
                int offset = y * width + x;
                int errorOffset = y * (width + 1) + x;
                int pixelValue = this.pixels[offset];

                //Convert RGB to grayscale
                int gray = (Color.red(pixelValue) * 76 + Color.green(pixelValue) * 151 + Color.blue(pixelValue) * 29) / 256;
                gray += errors[errorOffset];

                //Color match
                int bestColorMatch = gray < 128 ? 0 : 255;
                int error = gray - bestColorMatch;

                //Save color match
                errors[errorOffset] = bestColorMatch;
                //Distribute error to neighbours
                errors[errorOffset + 1] = errors[errorOffset + 1] + 7 * error / 16;
                errors[errorOffset - 1 + (width + 1)] = errors[errorOffset - 1 + (width + 1)] + 3 * error / 16;
                errors[errorOffset + (width + 1)] = errors[errorOffset + (width + 1)] + 5 * error / 16;
                errors[errorOffset + 1 + (width + 1)] = errors[errorOffset + 1 + (width + 1)] + error / 16;

                if (bestColorMatch == 0) {
                    this.pixels[offset] = Color.BLACK;
                } else {
                    this.pixels[offset] = Color.WHITE;
                }
            }
        }

        // Writes the black and white result back into the dithered copy; the source bitmap is left
        // unchanged.
        ditheredBitmap.setPixels(this.pixels, 0, width, 0, 0, width, height);
    }
}
