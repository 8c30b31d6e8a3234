/*
 * Gets one photo from the camera or from the image gallery and passes its file path to a listener.
 * The host activity calls fromCamera or fromGallery, which start another activity with a request
 * code. It must then forward its own onActivityResult to this same instance, because the camera
 * file path and the delivery-confirmation flag are kept in fields between the two calls. Results
 * with other request codes, or with a result code other than RESULT_OK, are ignored and reach no
 * listener method.
 */
package np.ua.awis_mobile.util.photo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosVm;
import np.ua.awis_mobile.util.UtilsKt;

public class PhotoGalleryHelper {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result, so
     * the host activity must not reuse them for its own requests.
     */
    public final static int CAMERA_REQUEST_CODE = 40;
    public final static int GALLERY_REQUEST_CODE = 41;

    private final String TAG = PhotoGalleryHelper.class.getSimpleName();
    private final OnGettingPhotoListener mListener;
    private Uri mImageUri;
    private String mImageFilePath;
    /**
     * Set on each launch and handed back unchanged with a successful path, so the listener knows
     * which kind of photo it received.
     */
    private boolean mIsDeliveryConfirmation;

    public interface OnGettingPhotoListener {
        void onGettingPhotoSuccess(String filePath, boolean isDeliveryConfirmation);
        void onGettingPhotoError();
    }

    public PhotoGalleryHelper(OnGettingPhotoListener listener) {
        this.mListener = listener;
    }

    public void fromCamera(Activity activity, boolean isDeliveryConfirmation) {
        mIsDeliveryConfirmation = isDeliveryConfirmation;
        File photoFile = null;
        try {
            // The target file is created before the camera starts; if creation fails, the error is
            // reported at once and no camera is launched.
            photoFile = ValidatePhotosVm.createImageFile(activity);
        } catch (IOException ex) {
            ex.printStackTrace();
            mListener.onGettingPhotoError();
            return;
        }

        // The authority must match a FileProvider declared in the app manifest, otherwise
        // getUriForFile throws.
        mImageUri = FileProvider.getUriForFile(activity, "np.ua.awis_mobile.fileprovider", photoFile);
        // The path is kept because the camera writes into the EXTRA_OUTPUT file, and
        // onActivityResult reports this path instead of reading the returned intent.
        mImageFilePath = photoFile.getAbsolutePath();

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(i, CAMERA_REQUEST_CODE);
    }

    public void fromGallery(Activity activity, boolean isDeliveryConfirmation) {
        mIsDeliveryConfirmation = isDeliveryConfirmation;
        if (isReadStoragePermissionGranted(activity)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(i, GALLERY_REQUEST_CODE);
            } else {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(i, GALLERY_REQUEST_CODE);
            }
        } else {
            // Without the permission no picker is started: only the permission request with code 0
            // is made, and nothing here retries the pick after the user answers.
            List<String> permissionRequests = new ArrayList<>();
            permissionRequests.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(activity, permissionRequests.toArray(new String[permissionRequests.size()]), 0);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (mImageFilePath != null) {
                mListener.onGettingPhotoSuccess(mImageFilePath, mIsDeliveryConfirmation);
            } else {
                Log.e(TAG, "Error:Camera Empty uri");
                mListener.onGettingPhotoError();
            }
        } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A gallery result carries the chosen image as the intent's data URI, which is then
            // resolved to a file path; a missing intent, URI or path each ends in
            // onGettingPhotoError.
            if (data != null) {
                mImageUri = data.getData();
            } else {
                Log.e(TAG, "Error:Gallery empty data");
                mListener.onGettingPhotoError();
                return;
            }
            if (mImageUri != null) {
                String imageUriFilePath = UtilsKt.INSTANCE.getFilePathFromUri(activity, mImageUri);
                if (imageUriFilePath != null) {
                    mListener.onGettingPhotoSuccess(imageUriFilePath, mIsDeliveryConfirmation);
                } else {
                    Log.e(TAG, "Error:Gallery empty imageUriFilePath");
                    mListener.onGettingPhotoError();
                }
            } else {
                Log.e(TAG, "Error:Gallery empty uri");
                mListener.onGettingPhotoError();
            }
        }
    }

    private static boolean isReadStoragePermissionGranted(Context context) {
        // Below Android M permissions are granted at install time, so the runtime check is skipped
        // and true is returned.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
    }
}
