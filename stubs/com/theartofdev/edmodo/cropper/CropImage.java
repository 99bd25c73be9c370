// Stand-in for com.theartofdev.edmodo.cropper.CropImage of an image-cropping view library that no
// registry serves: only its oval helper, which the crop screen applies to the cropped image.
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class CropImage {

    private CropImage() {
    }

    /**
     * Returns a copy of the bitmap, the same size, in which every pixel whose centre lies outside
     * the oval inscribed in the bitmap is fully transparent. The given bitmap is left as it is.
     */
    public static Bitmap toOvalBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        float radiusX = width / 2f;
        float radiusY = height / 2f;
        for (int y = 0; y < height; y++) {
            float dy = (y + 0.5f - radiusY) / radiusY;
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f - radiusX) / radiusX;
                if (dx * dx + dy * dy > 1f)
                    pixels[y * width + x] = Color.TRANSPARENT;
            }
        }

        Bitmap oval = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        oval.setPixels(pixels, 0, width, 0, 0, width, height);
        return oval;
    }
}
