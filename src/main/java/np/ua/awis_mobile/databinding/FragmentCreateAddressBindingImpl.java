/*
 * Concrete binding for the address form: it binds the address note to the comment EditText in both
 * directions and tracks pending work in a dirty-flag bitmask. setAddress sets bit 0x2 and
 * invalidateAll sets bit 0x4; both request a rebind. executeBindings later snapshots and clears
 * the mask and refreshes only the views those bits cover. Text typed into the comment field flows
 * back through an InverseBindingListener into the address note, while the presenter is stored but
 * read by no binding here.
 */
package np.ua.awis_mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.address.Address;
import np.ua.awis_mobile.ui.create_address.CreateAddressPresenter;
import np.ua.awis_mobile.util.auto_complete_text_view.AutoCompleteTextViewCustom;

public class FragmentCreateAddressBindingImpl extends FragmentCreateAddressBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slots 2 to 5 are found by id, while slot 0
     * (the root LinearLayout) and slot 1 (the comment field) are found by their tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 2);
        sViewsWithIds.put(R.id.ll_description, 3);
        sViewsWithIds.put(R.id.et_street, 4);
        sViewsWithIds.put(R.id.et_building, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentCreateAddressBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the comment field and the four views mapped by id.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentCreateAddressBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observed local fields; none are observed, which is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
            , (AutoCompleteTextViewCustom) bindings[5]
            , (android.widget.EditText) bindings[1]
            , (AutoCompleteTextViewCustom) bindings[4]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // The tag was only needed to find this view during mapping, so it is cleared.
        this.etComment.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root, so a later DataBindingUtil lookup on that view returns
        // it.
        setRootTag(root);
        // Schedules the first full pass, so the comment field shows the initial note and gets its
        // text watcher.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; it is assigned rather than OR-ed because a full
                // pass already covers any partial bits.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for ids this layout does not declare, telling the caller the variable was
        // ignored.
        boolean variableSet = true;
        // 6: presenter, 1: address
        if (6 == variableId) {
            setPresenter((CreateAddressPresenter) variable);
        }
        else if (1 == variableId) {
            setAddress((Address) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setPresenter(@Nullable CreateAddressPresenter Presenter) {
        // Only the field changes. No dirty bit or rebind follows, and executeBindings never reads
        // the presenter.
        this.mPresenter = Presenter;
    }

    @Override
    public void setAddress(@Nullable Address Address) {
        this.mAddress = Address;
        synchronized(this) {
            // Bit 0x2 marks the address as changed, so the next pass refreshes the comment text
            // without reattaching the watcher.
            mDirtyFlags |= 0x2L;
        }
        // Notifies listeners on property id 1, the same id that setVariable maps to address.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock: a setter that runs during this pass sets fresh bits
        // and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String addressNote = null;
        // address
        Address address = mAddress;

        // 0x6 covers an address change (0x2) or a full refresh (0x4). After setAddress alone,
        // dirtyFlags is 0x2, and 0x2 & 0x6 is non-zero, so the note is read.
        if ((dirtyFlags & 0x6L) != 0) {



                // A null address leaves addressNote null, so the comment field's text is set to
                // null.
                if (address != null) {
                    // read address.note
                    addressNote = address.getNote();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etComment, addressNote);
        }
        // The text watcher is attached only on a full refresh (0x4), so a plain address change
        // (0x2) does not re-register it.
        if ((dirtyFlags & 0x4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etComment, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, etCommentandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /**
     * Two-way binding: each text change in etComment is read back as a String and written into the
     * current address's note.
     */
    private androidx.databinding.InverseBindingListener etCommentandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of address.note
            //         is address.setNote((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etComment);
            // address
            Address address = mAddress;
            // address != null
            boolean addressJavaLangObjectNull = false;



            addressJavaLangObjectNull = (address) != (null);
            // With no address bound, the typed text is not stored anywhere.
            if (addressJavaLangObjectNull) {




                address.setNote(((java.lang.String) callbackArg_0));
            }
        }
    };
}
