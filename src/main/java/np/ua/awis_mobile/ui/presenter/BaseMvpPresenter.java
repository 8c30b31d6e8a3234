/*
 * Base presenter that keeps a direct reference to the attached view and turns failures from
 * network calls into messages on that view. attachView and detachView keep mView in step with the
 * Mosby attachment, so mView is null between a detach and the next attach. handleError sorts a
 * Throwable by type. A missing host gets a fixed message. HTTP 401 opens a login dialog, except in
 * a class named LoginPresenter. Other HTTP errors read the error field from a JSON body parsed as
 * RegisterResponse, and anything else uses the exception's own message. formatListToView pairs
 * items with display labels for list views.
 */
package np.ua.awis_mobile.ui.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.network.model.model_util.RegisterResponse;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.util.auto_complete_text_view.ViewPresentation;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class BaseMvpPresenter<V extends BaseMvpView> extends MvpBasePresenter<V> {
    protected V mView;

    public static final String TAG = "BaseMvpPresenter";

    /**
     * Builds one ViewPresentation per item, in the list's order, each with the label the callback
     * produces for it; an empty list gives an empty result.
     */
    public <T> List<ViewPresentation<T>> formatListToView(List<T> list, CallablePresentation<String, T> paramClass) {
        List<ViewPresentation<T>> result = new ArrayList<>();
        for (T item : list) {
            result.add(new ViewPresentation<>(item, paramClass.call(item)));
        }
        return result;
    }

    @Override
    public void attachView(V view) {
        super.attachView(view);
        // Kept alongside the base class's own reference so subclasses can call mView directly;
        // detachView clears it again.
        this.mView = view;
    }

    /**
     * Returns an empty string unless the error is an HttpException whose body parses as
     * RegisterResponse; read failures are logged and also leave the empty string.
     */
    protected String getErrorMessage(Throwable error) {
        String errorMessage = "";
        if (error instanceof HttpException) {
            Response<?> response = ((HttpException) error).response();
            Gson gsonInstance = new Gson();
            TypeAdapter<RegisterResponse> adapter = gsonInstance.getAdapter(RegisterResponse.class);
            try {
                if (response.errorBody() != null)
                    errorMessage = adapter.fromJson(response.errorBody().string()).getError();
            } catch (IOException e) {
                e.printStackTrace();
                android.util.Log.e(TAG, "handleError: ", e);
            }
        }

        return errorMessage;
    }

    public void handleError(Throwable error) {
        error.printStackTrace();
        String message = "";

        // Without a view nothing can be shown, so the progress dialog is left as is and the
        // message is dropped.
        if (mView == null)
            return;
        mView.dismissProgressDialog();
        if (error instanceof UnknownHostException) {
            message = "Відсутнє з'єднання з мережею інтернет";
        } else {
            if (error instanceof HttpException) {
                HttpException responseError = (HttpException) error;
                Response response = responseError.response();
                int statusCode = response.code();
                if (response.code() == 401) {
                    // The check goes by simple class name. Any presenter not named LoginPresenter
                    // treats 401 as a reason to ask for login instead of showing an error, while
                    // the login screen itself shows a fixed wrong-credentials message.
                    if (!this.getClass().getSimpleName().equals("LoginPresenter")) {
                        if (mView != null) {
                            mView.showLoginDialog();
                        }
                        return;
                    } else {
                        message = "Невірне ім'я користувача або пароль";
                    }

                } else {
                    // Other status codes, for example 400 or 500, take the message from the error
                    // field of the JSON body; with no body it stays empty.
                    Log.d(TAG, "onResponse - Status : " + statusCode);
                    Gson gsonInstance = new Gson();
                    TypeAdapter<RegisterResponse> adapter = gsonInstance.getAdapter(RegisterResponse.class);
                    try {
                        if (response.errorBody() != null)
                            message = adapter.fromJson(response.errorBody().string()).getError();
                    } catch (IOException e) {
                        android.util.Log.e(TAG, "handleError: ", e);
                    }
                }
            } else {

                // May be null, which showErrorMessage then ignores.
                message = error.getMessage();
            }
        }

        showErrorMessage(message);
    }

    private void showErrorMessage(String message) {
        // Messages containing Permission Denial are still logged but never shown to the user.
        if (isViewAttached() && message != null) {
            if (!message.contains("Permission Denial")) {
                mView.showError(message);
            }
            Log.e(TAG, message);
        }
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        mView = null;
    }
}
