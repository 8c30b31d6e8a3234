/*
 * Fills a service row. setService stores the AvailableService and sets a dirty bit.
 * executeBindings then writes its description and shows or hides the payer radio group. The dirty
 * bits are shared under a lock on this. The constructor maps all seven views, hands the four id
 * views to the base class and schedules the first pass.
 */
package ua.np.createewmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ua.np.createewmodule.BR;
import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.service.AvailableService;

/**
 * Shows an AvailableService's description and, for services with a payer choice, the payer radio group. The value and payer
 * views are read and listened to by the services screen, not bound.
 */
public class CeRowServiceBindingImpl extends CeRowServiceBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 3 to 6 hold the views with ids; slots 0 to 2 are the root, the description text
        // and the radio group.
        sViewsWithIds.put(R.id.btnRemove, 3);
        sViewsWithIds.put(R.id.valueEt, 4);
        sViewsWithIds.put(R.id.servicePayerSender, 5);
        sViewsWithIds.put(R.id.servicePayerRecipient, 6);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final RadioGroup mboundView2;

    public CeRowServiceBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One walk of the view tree fills the 7-slot array indexed as above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CeRowServiceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Recipient comes from slot 6 and sender from slot 5, to match the base constructor's
        // parameter order.
        super(bindingComponent, root, 0, (android.widget.ImageView) bindings[3], (android.widget.RadioButton) bindings[6], (android.widget.RadioButton) bindings[5], (com.google.android.material.textfield.TextInputEditText) bindings[4]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.RadioGroup) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The first pass runs with no service, so the description is empty and the payer group is
        // GONE.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x2 discards other bits safely, because 0x2 already reloads everything.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false, and a value of the wrong type throws ClassCastException.
        if (BR.service == variableId) {
            setService((AvailableService) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setService(@Nullable AvailableService Service) {
        // The service is stored before the dirty bit is set, so the pass reads the new service.
        this.mService = Service;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.service);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so every callback reports no change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copy and clear happen under one lock, so a setService arriving during the pass gets
            // a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        AvailableService service = mService;
        java.lang.String serviceDescription = null;
        // The false default means a null service hides the payer group.
        boolean serviceIsPayerVisible = false;
        int serviceIsPayerVisibleViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3L) != 0) {


            // Both values are read from the same service, so text and visibility never come from
            // different objects.
            if (service != null) {
                // read service.description
                serviceDescription = service.getDescription();
                // read service.isPayerVisible
                serviceIsPayerVisible = service.isPayerVisible();
            }
            // GONE rather than INVISIBLE, so a hidden payer group takes no space and the row
            // shrinks.
            serviceIsPayerVisibleViewVISIBLEViewGONE = ((serviceIsPayerVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, serviceDescription);
            // Only the group's visibility is set here; which radio button is checked is left to
            // the screen.
            this.mboundView2.setVisibility(serviceIsPayerVisibleViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): service
        flag 1 (0x2L): null
    flag mapping end*/
}
