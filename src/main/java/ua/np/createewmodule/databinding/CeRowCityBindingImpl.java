/*
 * Shows a Settlement in the city row. setSettlement records the object and sets a dirty bit.
 * executeBindings then writes getMainDescription into the first text view and getPresent into the
 * second. The constructor maps a 4-slot view array, in which the root and the two text views come
 * from layout tags and the card from its id, then queues a first bind. Flags are read and cleared
 * under the object lock, so a setter called during a bind leads to another pass.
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
import ua.np.createewmodule.data.dictionary.address.Settlement;

public class CeRowCityBindingImpl extends CeRowCityBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the card is found by id; slots 0 to 2 come from tags on the views with bound text.
        sViewsWithIds.put(R.id.content, 3);
    }

    // views
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * Kept private because the parent class exposes only content; these text views are updated
     * only from executeBindings.
     */
    @NonNull
    private final TextView mboundView1;
    @NonNull
    private final TextView mboundView2;

    public CeRowCityBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count of 4 is one past the highest slot, 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private CeRowCityBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (androidx.cardview.widget.CardView) bindings[3]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The first bind runs with mSettlement null, so both text views start with null text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the full-rebind bit; one pass then refreshes both texts.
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
        // Returns false for any other id; a non-Settlement value for BR.settlement fails at the
        // cast.
        if (BR.settlement == variableId) {
            setSettlement((Settlement) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setSettlement(@Nullable Settlement Settlement) {
        this.mSettlement = Settlement;
        synchronized (this) {
            // Bit 0 marks that settlement changed; it is set under the same lock that
            // executeBindings uses to read the flags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.settlement);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are zero observed fields, so there is nothing to handle and the result is always
        // false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Settlement settlement = mSettlement;
        java.lang.String settlementPresent = null;
        java.lang.String settlementMainDescription = null;

        if ((dirtyFlags & 0x3L) != 0) {


            // A null settlement leaves both strings null, clearing the row text instead of keeping
            // the previous city.
            if (settlement != null) {
                // read settlement.present
                settlementPresent = settlement.getPresent();
                // read settlement.mainDescription
                settlementMainDescription = settlement.getMainDescription();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // For example, after setSettlement(s) the flags are 0x1 and 0x1 & 0x3 is nonzero, so
            // both texts are rewritten from s.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, settlementMainDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, settlementPresent);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): settlement
        flag 1 (0x2L): null
    flag mapping end*/
}
