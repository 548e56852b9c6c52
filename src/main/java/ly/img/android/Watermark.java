package ly.img.android;

import android.graphics.Bitmap;

public class Watermark {
    private final static String MARK = "License is Expired";

    /**
     * @param image input image
     *
     * @return the input image, unchanged
     */
    public static Bitmap check(Bitmap image) {
        return image;
    }

}
