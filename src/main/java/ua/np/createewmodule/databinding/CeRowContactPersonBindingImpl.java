/*
 * Fills the contact-person row. setData stores the ContactPerson and sets a dirty bit. The next
 * pass of executeBindings copies the counterparty description, contact name and city description
 * into three text views. The dirty bits in mDirtyFlags are shared between the setters and the pass
 * under a lock on this. The constructor maps all five views in one walk and schedules the first
 * pass through invalidateAll.
 */
package ua.np.createewmodule.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ua.np.createewmodule.BR;
import ua.np.createewmodule.R;
import ua.np.createewmodule.data.dictionary.ContactPerson;

/**
 * Shows a ContactPerson's counterparty, contact name and city in three text views inside a card.
 */
public class CeRowContactPersonBindingImpl extends CeRowContactPersonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // R.id.content takes slot 4 of the bindings array, after the root and the three text views
        // in slots 0 to 3; the constructor reads it back as bindings[4].
        sViewsWithIds.put(R.id.content, 4);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;

    public CeRowContactPersonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns 5 views indexed as the slots above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private CeRowContactPersonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means the row observes nothing, which is why onFieldChange has no
        // cases.
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[4]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        // Ties the root view to this binding, so the binding can later be looked up from the view.
        setRootTag(root);
        // The first pass runs with mData still null, so the three texts start empty until setData
        // arrives.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The value is assigned, not ORed: bit 0x2 already forces a full reload, so older bits
            // need not be kept.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from a setter or invalidateAll until the next executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // This is the route for generic calls that know only the variable id. Any other id returns
        // false and changes nothing, and a value of the wrong type throws ClassCastException.
        if (BR.data == variableId) {
            setData((ContactPerson) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setData(@Nullable ContactPerson Data) {
        this.mData = Data;
        synchronized (this) {
            // Order matters: the value is stored first, then bit 0 is set, observers of the data
            // property are told, and finally a rebind is requested.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, every callback reports no change.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing the flags in one locked step means a setData arriving during
            // the pass sets a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ContactPerson data = mData;
        java.lang.String dataCounterPartyDescription = null;
        java.lang.String dataContactName = null;
        java.lang.String dataCityDescription = null;

        // Worked example: after setData, 0x1 & 0x3 = 0x1; after invalidateAll, 0x2 & 0x3 = 0x2.
        // Either result is non-zero, so all three texts are read again.
        if ((dirtyFlags & 0x3L) != 0) {


            // With null data all three strings stay null and the views are blanked, so
            // setData(null) clears the row.
            if (data != null) {
                // read data.counterPartyDescription
                dataCounterPartyDescription = data.getCounterPartyDescription();
                // read data.contactName
                dataContactName = data.getContactName();
                // read data.cityDescription
                dataCityDescription = data.getCityDescription();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // TextViewBindingAdapter.setText skips the call when the new text equals the current
            // text, so an unchanged contact does not reset the view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, dataCounterPartyDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, dataContactName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, dataCityDescription);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data
        flag 1 (0x2L): null
    flag mapping end*/
}
