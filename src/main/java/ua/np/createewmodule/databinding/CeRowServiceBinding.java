/*
 * Abstract binding for one service row. It exposes the remove button, the two payer radio buttons
 * and the value field by id, and holds the AvailableService variable. The subclass binds the
 * description and the visibility of the payer group. The inflate methods build the row from
 * R.layout.ce_row_service, and the bind methods wrap an existing view of it. Overloads without a
 * component pass DataBindingUtil's default component.
 */
package ua.np.createewmodule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;

import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.service.AvailableService;

/**
 * Base type for the ce_row_service layout. It exposes the views with ids and holds the service variable.
 */
public abstract class CeRowServiceBinding extends ViewDataBinding {
    /**
     * Remove icon; public and final so the screen can reach it directly.
     */
    @NonNull
    public final ImageView btnRemove;
    /**
     * Recipient choice of the payer pair; the subclass fills it from bindings slot 6.
     */
    @NonNull
    public final RadioButton servicePayerRecipient;
    /**
     * Sender choice of the payer pair; the subclass fills it from bindings slot 5.
     */
    @NonNull
    public final RadioButton servicePayerSender;
    /**
     * Text field for the service value, filled from slot 4; nothing is bound into it.
     */
    @NonNull
    public final TextInputEditText valueEt;
    /**
     * Null until setService is called. The getter returns it unchanged.
     */
    @Bindable
    protected AvailableService mService;

    /**
     * The view parameters follow field name order, recipient before sender, so a subclass must
     * pass the radio buttons in that order.
     */
    protected CeRowServiceBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView btnRemove
        , RadioButton servicePayerRecipient
        , RadioButton servicePayerSender
        , TextInputEditText valueEt
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnRemove = btnRemove;
        this.servicePayerRecipient = servicePayerRecipient;
        this.servicePayerSender = servicePayerSender;
        this.valueEt = valueEt;
    }

    /**
     * The shown implementation only records the service and defers the view update to the next
     * binding pass.
     */
    public abstract void setService(@Nullable AvailableService service);

    @Nullable
    public AvailableService getService() {
        return mService;
    }

    /**
     * attachToRoot false lets root supply layout params without adding the row, as list rows need.
     */
    @NonNull
    public static CeRowServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The runtime inflates R.layout.ce_row_service and returns its matching binding class.
        return ViewDataBinding.<CeRowServiceBinding>inflateInternal(inflater, R.layout.ce_row_service, root, attachToRoot, component);
    }
    @NonNull
    public static CeRowServiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static CeRowServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Built without a parent, the row root gets no container layout params.
        return ViewDataBinding.<CeRowServiceBinding>inflateInternal(inflater, R.layout.ce_row_service, null, false, component);
    }
    public static CeRowServiceBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must be a ce_row_service root, or the cast fails.
     */
    @Deprecated
    public static CeRowServiceBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        return (CeRowServiceBinding)bind(component, view, R.layout.ce_row_service);
    }
}
