/*
 * Holds one photo file path with a selection flag and a delivery-confirmation flag. The photo
 * starts out selected, and the confirmation flag is fixed when the object is built. A resized
 * Bitmap is decoded from the file each time one is requested.
 */
package np.ua.awis_mobile.mvp.route.photo;

import android.graphics.Bitmap;

import java.io.File;

import np.ua.awis_mobile.util.UtilsKt;

public class PhotoData {

    private boolean selected;
    private final String filePath;
    private final boolean deliveryConfirmation;

    public PhotoData(String filePath, boolean deliveryConfirmation) {
        this.filePath = filePath;
        // Every new photo starts selected, so it is included until the user toggles it off.
        selected = true;
        this.deliveryConfirmation = deliveryConfirmation;
    }

    void changeSelect() {
        selected = !selected;
    }

    public boolean isDeliveryConfirmation() {
        return deliveryConfirmation;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getFilePath() {
        return filePath;
    }

    public Bitmap getBitmapFromFile() {
        return UtilsKt.INSTANCE.resizeImageToBitmap(new File(filePath));

    }
}
