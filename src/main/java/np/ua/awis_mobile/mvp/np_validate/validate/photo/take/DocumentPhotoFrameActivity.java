/*
 * Captures a document photo with the rear camera, crops it to the on-screen outline for the
 * document type, saves it as a JPEG and returns the file path as the activity result. onCreate
 * picks a layout by orientation and builds the camera and overlay. setPattern lines up a cleared
 * rectangle with the outline once both views are measured. The capture button runs takePicture,
 * which rotates, crops and saves on a worker thread, then posts back to the main thread to stop
 * the camera and finish.
 */
package np.ua.awis_mobile.mvp.np_validate.validate.photo.take;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.stanko.tools.ImageUtils;
import com.stanko.tools.ViewSizeHelper;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.AspectRatioSelectorsKt;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.mvp.np_validate.validate.photo.ValidatePhotosVm;

public class DocumentPhotoFrameActivity extends AppCompatActivity {

    public static final String DOCUMENT_REF = "DOCUMENT_REF";
    public static final String FILE_NAME = "FILE_NAME";

    private CameraView mCameraView;
    private RectangleClearView mRectangleClearView;
    private ImageView mPattern;
    private Fotoapparat mRearFotoapparat;
    /**
     * Created with the activity on the main thread, so posts from the capture worker thread run on
     * the UI thread.
     */
    private Handler mHandler = new Handler();
    private File mTemporaryFile;
    /**
     * Pixel inset applied to the cleared overlay rectangle; cropToPattern uses the same dimension,
     * so the crop matches the overlay.
     */
    private int mPadding = 0;
    private String mRef = "";
    /**
     * Shared by the two size callbacks in setPattern; it holds the outline bounds and is then
     * inset in place by setClearRect.
     */
    private RectF cutRect = new RectF();
    private boolean cameraIsStarted = false;

    public static void startActivityForResult(Activity a, String ref, int requestCode) {
        Intent i = new Intent(a, DocumentPhotoFrameActivity.class);
        i.putExtra(DOCUMENT_REF, ref);
        a.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPadding = (int) getResources().getDimension(R.dimen.padding_20);
        mRef = getIntent().getStringExtra(DOCUMENT_REF);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_document_photo_frame_vertical);
        } else {
            setContentView(R.layout.activity_document_photo_frame_horizontal);
        }
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopCamera();
    }

    @Override
    public void finish() {
        super.finish();
        stopCamera();
    }

    private void initUI() {
        mCameraView = findViewById(R.id.camera_view);
        mRectangleClearView = findViewById(R.id.rcw);
        mPattern = findViewById(R.id.iv_pattern);
        // With no camera the activity closes; stopCamera tolerates the null camera that finish
        // then meets.
        if (!initCameras()) {
            finish();
            return;
        }
        // The camera is started here and again from onResume; the second call returns early
        // because cameraIsStarted is set.
        startCamera();
        findViewById(R.id.iv_capture).setOnClickListener(view -> takePicture());
        setPattern();
    }

    private void setPattern() {

        // A ref not listed below leaves pattern null and the image view blank, while the cleared
        // rectangle still follows the view's layout bounds.
        Drawable pattern = null;
        // document type refs mapped to their camera overlay
        switch (mRef) {
            case "61fc3eee-3cc4-49c6-9699-3319d88046f4": {
                pattern = getResources().getDrawable(R.drawable.ic_camera_old_passport_1_page);
                break;
            }
            case "f0ace80a-e5f8-45b3-adc0-4740fcc18833": {
                pattern = getResources().getDrawable(R.drawable.ic_camera_old_passport_2_3_page);
                break;
            }
            case "c719fe5a-c765-4e5a-89c2-bb6a914517ca":
            case "0311cde2-98de-4e9c-9c1e-543ae37770ff":
            case "b4a1bd08-9de9-4793-8d12-6a32f0e17b03":
            case "c942ab27-8185-4acb-8366-b39e8540ede8": {
                pattern = getResources().getDrawable(R.drawable.ic_camera_old_passport_4_page);
                break;
            }
            case "503617d7-8a20-40da-a3b3-bf53c2209ec8": {
                pattern = getResources().getDrawable(R.drawable.ic_camera_place_of_residence);
                break;
            }
            case "65142b4c-019c-49b2-9483-da2f3dc022eb": {
                pattern = getResources().getDrawable(R.drawable.ic_camera_id);
                break;
            }
            case "3403b502-1f74-4ec3-b329-cdd084b43ec8": {
                pattern = getResources().getDrawable(R.drawable.ic_camera_id_return_of_the_card);
                break;
            }
        }
        mPattern.setImageDrawable(pattern);

        // Counts down the two size callbacks, so setClearRect runs only after both the outline and
        // the camera view have sizes, whichever answers last.
        AtomicInteger count = new AtomicInteger(2);
        ViewSizeHelper.requestViewSize(mPattern, (view, newSize) -> {
            // The bounds are copied before the countdown, so cutRect is filled even when this
            // callback fires first.
            cutRect.left = mPattern.getLeft();
            cutRect.right = mPattern.getRight();
            cutRect.top = mPattern.getTop();
            cutRect.bottom = mPattern.getBottom();

            if (count.decrementAndGet() == 0) {
                setClearRect(cutRect);
            }
        });
        ViewSizeHelper.requestViewSize(mCameraView, (view, newSize) -> {
            if (count.decrementAndGet() == 0) {
                setClearRect(cutRect);
            }
        });
    }

    private boolean initCameras() {
        boolean composed = false;
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // The preview tries a wide aspect ratio at its highest resolution first and falls back
            // to a standard ratio; photos use the highest resolution.
            FotoapparatBuilder fotoapparatBuilder = Fotoapparat.with(this)
                    .into(mCameraView)
                    .previewScaleType(ScaleType.CenterInside)
                    .previewResolution(SelectorsKt.firstAvailable(
                            AspectRatioSelectorsKt.wideRatio(ResolutionSelectorsKt.highestResolution()),
                            AspectRatioSelectorsKt.standardRatio(ResolutionSelectorsKt.highestResolution())
                    ))
                    .photoResolution(ResolutionSelectorsKt.highestResolution())
                    .lensPosition(LensPositionSelectorsKt.back());

            // Flash and focus are configured only when the device reports the feature; focus
            // prefers continuous picture mode and falls back to auto.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                fotoapparatBuilder.flash(SelectorsKt.firstAvailable(
                        FlashSelectorsKt.autoFlash()
                ));
            }

            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
                fotoapparatBuilder.focusMode(SelectorsKt.firstAvailable(
                        FocusModeSelectorsKt.continuousFocusPicture(),
                        FocusModeSelectorsKt.autoFocus()
                ));
            }

            mRearFotoapparat = fotoapparatBuilder.build();
            composed = true;
        }
        return composed;
    }

    private void takePicture() {
        PhotoResult photoResult = mRearFotoapparat.takePicture();
        // The callback runs once the bitmap is ready. Rotating, cropping and writing the JPEG
        // happen on a new thread, and the Kotlin callback must return Unit.
        photoResult.toBitmap().whenAvailable(bitmap -> {
            new Thread(() -> {
                try {
                    // Undoes the reported rotationDegrees, except in landscape at 270, where
                    // nothing is rotated. For example, portrait at 90 rotates by -90, and
                    // landscape at 270 rotates by 0.
                    int rotation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && bitmap.rotationDegrees == 270 ? 0 : -bitmap.rotationDegrees;
                    // mTemporaryFile is assigned while the arguments are evaluated, before the
                    // save runs, so the posted block reads the same file; JPEG quality is 100.
                    ImageUtils.saveBitmapToJPEGFile(rotateAndCropBitmap(bitmap.bitmap, rotation),
                            mTemporaryFile = ValidatePhotosVm.createImageFile(this), 100);
                    mHandler.post(() -> {
                        stopCamera();
                        Intent i = new Intent();
                        i.putExtra(FILE_NAME, mTemporaryFile.getAbsolutePath());
                        setResult(Activity.RESULT_OK, i);
                        finish();
                    });

                } catch (Exception e) {
                    // Any failure, including a crop outside the bitmap, is only printed; the
                    // activity stays open with the camera running, so another capture is possible.
                    e.printStackTrace();
                }
            }).start();
            return Unit.INSTANCE;
        });
    }

    private Bitmap rotateAndCropBitmap(Bitmap bitmap, float rotate) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return cropToPattern(bitmap);
    }

    private Bitmap cropToPattern(Bitmap bitmap) {
        int orientation = getResources().getConfiguration().orientation;

        int cameraViewHeight = mCameraView.getHeight();
        int cameraViewWidth = mCameraView.getWidth();
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();

        float padding = getResources().getDimension(R.dimen.padding_20);

        int x;
        int y;

        // In portrait the image fills the view's width and is letterboxed vertically by offsetY.
        // Example: view 1080x1920 and image 3024x4032 give scale 2.8, scaled height 1440 and
        // offsetY 240. An outline at x 0, y 400 with padding 60 gives x 168 and y = (400 + 60 -
        // 240) * 2.8 = 616.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            float scale = imageWidth / cameraViewWidth;
            int offsetY = (cameraViewHeight - (int) (imageHeight / scale)) / 2;

            x = (int) ((mPattern.getX() + padding) * scale);
            y = (int) ((mPattern.getY() + padding - offsetY) * scale);
        } else {
            // Landscape mirrors this: it scales by height and subtracts the horizontal letterbox
            // offsetX from x.
            float scale = imageHeight / cameraViewHeight;
            int offsetX = (cameraViewWidth - (int) (imageWidth / scale)) / 2;
            x = (int) ((mPattern.getX() + padding - offsetX) * scale);
            y = (int) ((mPattern.getY() + padding) * scale);

        }

        // The same margins are cut from both sides, so the crop stays centered; in the example
        // 2688 by 2800 pixels remain. A negative margin or a non-positive size makes createBitmap
        // throw.
        bitmap = Bitmap.createBitmap(bitmap, x, y, (int) imageWidth - x * 2, (int) imageHeight - y * 2);
        return bitmap;
    }

    private void setClearRect(RectF rect) {
        // Insets every side by mPadding and changes the passed rectangle, which the overlay keeps
        // by reference. Example: bounds 0, 300, 1080, 1000 with an inset of 60 become 60, 360,
        // 1020, 940.
        rect.left += (float) mPadding;
        rect.right -= (float) mPadding;
        rect.top += (float) mPadding;
        rect.bottom -= (float) mPadding;

        mRectangleClearView.setClearRect(rect);
    }

    private void startCamera() {
        if (cameraIsStarted) {
            return;
        }
        mRearFotoapparat.start();
        cameraIsStarted = true;
    }

    private void stopCamera() {
        // Requires a built camera, an available back lens and a started camera, so calls from
        // onStop and finish after a failed setup or an earlier stop do nothing.
        if (mRearFotoapparat != null &&
                mRearFotoapparat.isAvailable(LensPositionSelectorsKt.back()) &&
                cameraIsStarted) {
            mRearFotoapparat.stop();
            cameraIsStarted = false;
        }
    }
}
