/*
 * Concrete binding for the counterparty form. It hands most view work to two nested bindings: the
 * counterparty goes into both, and the presenter goes into rlCounterpartyData. A dirty-flag
 * bitmask records what changed: 0x1 and 0x2 for nested-binding changes, 0x4 for the counterparty,
 * 0x8 for the presenter and 0x10 for a full refresh. executeBindings forwards only the dirty
 * values and then runs each nested binding's pending work. invalidateAll, hasPendingBindings and
 * setLifecycleOwner are also passed on to both nested bindings.
 */
package np.ua.awis_mobile.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.network.model.catalog.counterparty.Counterparty;
import np.ua.awis_mobile.ui.creat_counterparty.CreateCounterPartyPresenter;

public class FragmentCreateCounterpartyBindingImpl extends FragmentCreateCounterpartyBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five slots in all. At slot 1, the RelativeLayout, two layouts are included, and their
        // bindings go to slots 2 and 3 in the order listed.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(1, 
            new String[] {"partial_counter_party", "partial_fio"},
            new int[] {2, 3},
            new int[] {R.layout.partial_counter_party,
                R.layout.partial_fio});
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the title is found by view id, in slot 4.
        sViewsWithIds.put(R.id.tv_title, 4);
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;

    public FragmentCreateCounterpartyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentCreateCounterpartyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: the two nested bindings are watched, so their changes reach
        // onFieldChange as ids 0 and 1.
        super(bindingComponent, root, 2
            , (np.ua.awis_mobile.databinding.PartialFioBinding) bindings[3]
            , (np.ua.awis_mobile.databinding.PartialCounterPartyBinding) bindings[2]
            , (android.widget.TextView) bindings[4]
            );
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Registers each nested binding as a child of this one.
        setContainedBinding(this.incFio);
        setContainedBinding(this.rlCounterpartyData);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-refresh bit. The nested bindings are invalidated as well,
                // because this pass only sets their variables and they refresh their own views.
                mDirtyFlags = 0x10L;
        }
        rlCounterpartyData.invalidateAll();
        incFio.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Also reports pending work if either nested binding still has some, because
        // executeBindings runs theirs too.
        if (rlCounterpartyData.hasPendingBindings()) {
            return true;
        }
        if (incFio.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 3: counterParty, 6: presenter
        if (3 == variableId) {
            setCounterParty((Counterparty) variable);
        }
        else if (6 == variableId) {
            setPresenter((CreateCounterPartyPresenter) variable);
        }
        else {
            // Unknown variable ids return false.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCounterParty(@Nullable Counterparty CounterParty) {
        this.mCounterParty = CounterParty;
        synchronized(this) {
            // Bit 0x4 marks the counterparty as changed.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void setPresenter(@Nullable CreateCounterPartyPresenter Presenter) {
        this.mPresenter = Presenter;
        synchronized(this) {
            // Bit 0x8 marks the presenter as changed.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The nested bindings get the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        this.rlCounterpartyData.setLifecycleOwner(lifecycleOwner);
        this.incFio.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by local field id: 0 is rlCounterpartyData and 1 is incFio. Any other id
        // returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeRlCounterpartyData((np.ua.awis_mobile.databinding.PartialCounterPartyBinding) object, fieldId);
            case 1 :
                return onChangeIncFio((np.ua.awis_mobile.databinding.PartialFioBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-object change (fieldId 0) sets bit 0x1; any other property id returns false.
     */
    private boolean onChangeRlCounterpartyData(np.ua.awis_mobile.databinding.PartialCounterPartyBinding RlCounterpartyData, int fieldId) {
        // 0: any property changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as onChangeRlCounterpartyData, setting bit 0x2 for incFio.
     */
    private boolean onChangeIncFio(np.ua.awis_mobile.databinding.PartialFioBinding IncFio, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a change that arrives during the pass schedules a
        // new pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // counterParty
        Counterparty counterParty = mCounterParty;
        // presenter
        CreateCounterPartyPresenter presenter = mPresenter;



        // 0x14 is the counterparty bit (0x4) or the full refresh (0x10). For example, setPresenter
        // alone leaves 0x8, and 0x8 & 0x14 is 0, so the counterparty is not sent again.
        if ((dirtyFlags & 0x14L) != 0) {
                if (rlCounterpartyData != null) {
                    rlCounterpartyData.setCounterParty(counterParty);
                }
                if (incFio != null) {
                    incFio.setCounterParty(counterParty);
                }
        }
        // 0x18 is the presenter bit (0x8) or the full refresh (0x10); only rlCounterpartyData
        // receives a presenter.
        if ((dirtyFlags & 0x18L) != 0) {
                if (rlCounterpartyData != null) {
                    rlCounterpartyData.setPresenter(presenter);
                }
        }
        // Runs the nested bindings' pending work in this same pass, after they have received their
        // new variables.
        executeBindingsOn(rlCounterpartyData);
        executeBindingsOn(incFio);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
