/*
 * Turns the signature bitmap into a PNG file and uploads it through CommonRepository, reporting
 * the outcome to a SignatureView. Client uploads join the task ref ids, each followed by the
 * document ref ids of its additional task costs from the database, into one string; courier
 * uploads send the file alone. The activity must inject the presenter and set the ids, delivery
 * flag and listener before calling an upload. Requests run on the io scheduler with results on the
 * main thread, and after success the file path is saved in shared preferences. Each kind of
 * signature is written to one fixed file name, so a new one replaces the last.
 */
package np.ua.awis_mobile.mvp.signature;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import np.ua.awis_mobile.mvp.route.base.RouteBasePresenter;
import np.ua.awis_mobile.network.api.CommonRepository;
import np.ua.awis_mobile.storage.db.DataBaseRepository;
import np.ua.awis_mobile.storage.model.TaskCost;
import np.ua.awis_mobile.util.UtilsKt;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SignaturePresenter {

    private String mTaskRefId;
    private ArrayList<String> mTaskRefIdList;
    private String mUniqueId = "";
    private boolean mIsDelivery = false;
    /**
     * True when no single id was set; decided anew on each startUploadSignatureClient call.
     */
    private boolean mListUploadMode;
    private SignatureView mListener;
    public static String CLIENT_PATH = "tSignature";
    public static String COURIER_PATH = "tsCourier";
    /**
     * Package-visible so the activity can write it; true from the done tap until success or error.
     */
    boolean isLoading = false;

    @Inject
    CommonRepository mCommonRepository;
    @Inject
    DataBaseRepository mDb;
    @Inject
    SharedPreferences mSharedPreferences;

    void setTaskRefId(String taskRefId) {
        mTaskRefId = taskRefId;
    }

    void setTaskRefIdList(ArrayList<String> taskRefIdList) {
        mTaskRefIdList = taskRefIdList;
    }

    void startUploadSignatureClient(Bitmap bitmap, Context context) {
        //if taskRefId is empty we upload the signature for the task list
        mListUploadMode = TextUtils.isEmpty(mTaskRefId);
        uploadSignatureClient(bitmap, context);
    }


    void setPickingData(String uniqueId) {
        mUniqueId = uniqueId;
    }

    void setIsDelivery(boolean isDelivery) {
        mIsDelivery = isDelivery;
    }

    void setListener(SignatureView listener) {
        mListener = listener;
    }

    void uploadSignatureCourier(Bitmap bitmap, Context context) {
        File file = resizeImage(bitmap, true, context);
        // The saved and reported path is empty when no file could be written.
        String absolutePath = file != null ? file.getAbsolutePath() : "";
        mCommonRepository.uploadCourierSignature(file)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // The path is stored only after the server accepts the upload, under the same
                    // key the remove call clears.
                    mSharedPreferences.edit().remove("COURIER_SIGNATURE_FILE_PATH__").putString("COURIER_SIGNATURE_FILE_PATH__", absolutePath).apply();
                    if (mListener != null)
                        mListener.onFileUploadSuccess(absolutePath);
                }, throwable -> {
                    if (mListener != null) {
                        String errorMessage = RouteBasePresenter.getErrorMessageFromThrowable(throwable);
                        mListener.dismissProgressDialog();
                        mListener.showError(errorMessage);
                    }
                });
    }

    private void uploadSignatureClient(Bitmap bitmap, Context context) {
        File file = resizeImage(bitmap, false, context);
        // Order is each task id followed by its cost document ids: tasks A and B, where A has
        // documents D1 and D2, give A, D1, D2, B.
        List<String> listRefIdes = new ArrayList<>();
        if(mListUploadMode){
            for(String taskRefId : mTaskRefIdList){
                listRefIdes.add(taskRefId);
                // This database read runs on the caller's thread, which is the toolbar click
                // handler, before any request starts.
                List<TaskCost> tasks = mDb.getAdditionalTaskCostListByPrimaryRefId(taskRefId);
                for(TaskCost task: tasks){
                    // Costs with a null or empty document ref id are left out.
                    if(!TextUtils.isEmpty(task.getDocumentRefId()))
                        listRefIdes.add(task.getDocumentRefId());
                }
            }
        } else {
            listRefIdes.add(mTaskRefId);
            List<TaskCost> tasks = mDb.getAdditionalTaskCostListByPrimaryRefId(mTaskRefId);
            for(TaskCost task: tasks){
                if(!TextUtils.isEmpty(task.getDocumentRefId()))
                    listRefIdes.add(task.getDocumentRefId());
            }
        }
        // If no file was produced, no request is made and the listener is shown an error.
        if (file != null) {
            StringBuilder builder = new StringBuilder();
            // Joins with ";" and no trailing separator, so the example above becomes "A;D1;D2;B"
            // and a single id stays as is.
            for(int index = 0; index < listRefIdes.size(); index++){
                builder.append(listRefIdes.get(index));
                if(index < listRefIdes.size() - 1)
                    builder.append(";");
            }
            String refIdes = builder.toString();
            String absolutePath = file.getAbsolutePath();
            mCommonRepository.uploadImageSignature(refIdes, file, mIsDelivery)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list -> {
                        // Same remove-then-put pattern as the courier path, under the client key.
                        mSharedPreferences.edit().remove("CLIENT_SIGNATURE_FILE_PATH").putString("CLIENT_SIGNATURE_FILE_PATH", absolutePath).apply();
                        if (mListener != null)
                            mListener.onFileUploadSuccess(file.getAbsolutePath());
                    }, throwable -> {
                        if (mListener != null) {
                            String errorMessage = RouteBasePresenter.getErrorMessageFromThrowable(throwable);
                            mListener.dismissProgressDialog();
                            mListener.showError(errorMessage);
                        }
                    });
        } else if (mListener != null) {
            mListener.dismissProgressDialog();
            // A null message shows the screen's generic unknown_error text.
            mListener.showError(null);
        }
    }

    private File resizeImage(Bitmap imageBitmap, boolean isCourierSignature, Context context) {
        // Every signature is scaled to a fixed width of 640 px.
        float drRatio = 640.0f;
        int width = imageBitmap.getWidth();
        int height = imageBitmap.getHeight();
        int targetWidth, targetHeight;
        float scale;
        // scale the image to a width of 640 keeping the aspect ratio
        scale = width / drRatio;
        targetWidth = (int) (width / scale);
        targetHeight = (int) (height / scale);
        Log.d("uploadImage", "targetWidth:" + targetWidth);
        Log.d("uploadImage", "targetHeight:" + targetHeight);
        Bitmap newBmp = Bitmap.createScaledBitmap(imageBitmap, targetWidth, targetHeight, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        newBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);

        File file = null;
        try {
            UtilsKt util = UtilsKt.INSTANCE;
            // Both kinds of signature share this folder and differ only by file name.
            String path = util.getFilesRootFolder(context) + "/MK-SignatureCourier";
            File folder = new File(path);
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            // If the folder cannot be created, file stays null and the method returns null.
            if (success) {
                String name = isCourierSignature ? "SignatureCourier" : "SignatureClient";
                String imagePath = folder.getAbsolutePath() + "/" + name + ".png";
                File fileCheck = new File(imagePath);
                // The old file is removed before being written again at the same path.
                if (fileCheck.exists()) {
                    boolean del = fileCheck.delete();
                    Log.d("resizeImage", "delete:" + del);
                }
                file = new File(imagePath);
                Log.d("resizeImage", "path:" + file.getAbsolutePath());
            }
            if (file != null) {
                // try-with-resources closes the stream even if write throws.
                try (FileOutputStream fo = new FileOutputStream(file)) {
                    fo.write(stream.toByteArray());
                    fo.flush();
                }
            }
        } catch (Exception e) {
            // Any failure while making the folder or writing gives null; uploadSignatureClient
            // then skips the request and reports an error.
            e.printStackTrace();
            file = null;
        }

        return file;
    }
}
