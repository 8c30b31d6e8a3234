/*
 * Each lifecycle callback runs the DialogFragment step first and then the matching step of a Mosby
 * delegate, and that delegate sets the presenter and view state through the getters and setters
 * here. onCreate orders three steps: it builds the helper view on the host activity, lets the
 * subclass set up its component, then starts the delegate. The forwarded view methods use that
 * helper, so they work only after onCreate has run.
 */
package np.ua.awis_mobile.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.hannesdorfmann.mosby.mvp.delegate.BaseMvpViewStateDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.FragmentMvpViewStateDelegateImpl;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import np.ua.awis_mobile.Application;
import np.ua.awis_mobile.di.component.AppComponent;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpView;
import np.ua.awis_mobile.ui.base.mvp.BaseMvpViewImpl;
import np.ua.awis_mobile.ui.presenter.BaseMvpPresenter;

/**
 * DialogFragment counterpart of BaseViewStateMvpFragment: Mosby presenter and view state through
 * the fragment delegate, BaseMvpView calls forwarded to a BaseMvpViewImpl.
 */
public abstract class BaseViewStateMvpDialogFragment<V extends BaseMvpView, P extends BaseMvpPresenter<V>>
        extends DialogFragment implements BaseMvpViewStateDelegateCallback<V, P>, BaseMvpView {

    /**
     * Filled through setPresenter and setViewState; nothing in this class assigns them directly.
     */
    protected P presenter;
    protected ViewState<V> viewState;
    /**
     * Set through setRestoringViewState while a view state is being applied, so subclasses can
     * tell restored state from fresh input via isRestoringViewState.
     */
    private boolean mRestoringViewState;
    private FragmentMvpDelegate<V, P> mMvpDelegate;
    private BaseMvpView mBaseMvpView;

    protected abstract void setupFragmentComponent(AppComponent appComponent);

    /**
     * Created on first use and then reused, so every lifecycle call reaches the same delegate and,
     * through it, the same presenter.
     */
    protected FragmentMvpDelegate<V, P> getMvpDelegate() {
        if (mMvpDelegate == null) {
            mMvpDelegate = new FragmentMvpViewStateDelegateImpl<>(this);
        }
        return mMvpDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be an AppCompatActivity; any other host fails here with a
        // ClassCastException.
        mBaseMvpView = new BaseMvpViewImpl((AppCompatActivity) getActivity());
        // The component is set up before the delegate creates the presenter in onViewCreated.
        setupFragmentComponent(((Application) getActivity().getApplication()).getAppComponent());
        getMvpDelegate().onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMvpDelegate().onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getMvpDelegate().onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        getMvpDelegate().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getMvpDelegate().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        getMvpDelegate().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        getMvpDelegate().onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMvpDelegate().onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getMvpDelegate().onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getMvpDelegate().onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super so the delegate can add its view state to the same bundle that
        // onCreate and onViewCreated receive later.
        getMvpDelegate().onSaveInstanceState(outState);
    }

    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getMvpView() {
        // Because of erasure this cast never fails here; if a subclass does not implement V, the
        // error shows up later, where the presenter uses the view.
        return (V) this;
    }

    @Override
    public boolean isRetainInstance() {
        // Reports the fragment's own retain flag, set with setRetainInstance.
        return getRetainInstance();
    }

    @Override
    public boolean shouldInstanceBeRetained() {
        // Cases: retain on while the activity rotates gives true; retain off, an activity that is
        // finishing rather than changing configuration, or no activity at all gives false.
        return getRetainInstance() && getActivity() != null && getActivity().isChangingConfigurations();
    }

    @Override
    public ViewState<V> getViewState() {
        return viewState;
    }

    @Override
    public void setViewState(ViewState<V> viewState) {
        this.viewState = viewState;
    }

    @Override
    public void setRestoringViewState(boolean restoringViewState) {
        mRestoringViewState = restoringViewState;
    }

    @Override
    public boolean isRestoringViewState() {
        return mRestoringViewState;
    }

    @Override
    public void onViewStateInstanceRestored(boolean instanceStateRetained) {
    }

    @Override public void showLoginDialog() {
        // These forwards dereference mBaseMvpView, which is null until onCreate.
        mBaseMvpView.showLoginDialog();
    }

    @Override public void showProgressDialog(boolean show) {
        mBaseMvpView.showProgressDialog(show);
    }

    @Override public void dismissProgressDialog() {
        mBaseMvpView.dismissProgressDialog();
    }

    @Override public void showError(String msg) {
        mBaseMvpView.showError(msg);
    }

    @Override public void showError(int resId) {
        mBaseMvpView.showError(resId);
    }

    @Override public void showSuccessMessage(String msg) {
        mBaseMvpView.showSuccessMessage(msg);
    }

    @Override public void showSuccessMessage(int resId) {
        mBaseMvpView.showSuccessMessage(resId);
    }

    @Override
    public void sendErrorToLogException(int userId, String specifyError) {
        // Like the other forwards, this passes its arguments unchanged to the helper built in
        // onCreate.
        mBaseMvpView.sendErrorToLogException(userId, specifyError);
    }
}
