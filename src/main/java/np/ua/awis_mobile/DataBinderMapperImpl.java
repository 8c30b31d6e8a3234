/*
 * Maps the four data-binding layouts to their binding classes. getDataBinder turns an R.layout id
 * into a local code from 1 to 4, then checks the root view's tag before creating the binding. The
 * other methods do the reverse lookups, tag to layout id and BR id to name, and list the mappers
 * of the base adapters and the create-EW module as dependencies.
 */
package np.ua.awis_mobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import np.ua.awis_mobile.databinding.FragmentCreateAddressBindingImpl;
import np.ua.awis_mobile.databinding.FragmentCreateCounterpartyBindingImpl;
import np.ua.awis_mobile.databinding.PartialCounterPartyBindingImpl;
import np.ua.awis_mobile.databinding.PartialFioBindingImpl;

/**
 * DataBinder mapper for DataBinder classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_FRAGMENTCREATEADDRESS = 1;

  private static final int LAYOUT_FRAGMENTCREATECOUNTERPARTY = 2;

  private static final int LAYOUT_PARTIALCOUNTERPARTY = 3;

  private static final int LAYOUT_PARTIALFIO = 4;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local codes start at 1 and 0 means the
   * layout is unknown.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_address, LAYOUT_FRAGMENTCREATEADDRESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_create_counterparty, LAYOUT_FRAGMENTCREATECOUNTERPARTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.partial_counter_party, LAYOUT_PARTIALCOUNTERPARTY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.partial_fio, LAYOUT_PARTIALFIO);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // An unknown layout skips the tag check and falls through to null.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root view has no tag is a hard failure and is never just skipped.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTCREATEADDRESS: {
          // The tag has to match exactly; a known layout whose tag differs throws, it does not
          // return null.
          if ("layout/fragment_create_address_0".equals(tag)) {
            return new FragmentCreateAddressBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_address is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCREATECOUNTERPARTY: {
          if ("layout/fragment_create_counterparty_0".equals(tag)) {
            return new FragmentCreateCounterpartyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_create_counterparty is invalid. Received: " + tag);
        }
        case  LAYOUT_PARTIALCOUNTERPARTY: {
          if ("layout/partial_counter_party_0".equals(tag)) {
            return new PartialCounterPartyBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for partial_counter_party is invalid. Received: " + tag);
        }
        case  LAYOUT_PARTIALFIO: {
          if ("layout/partial_fio_0".equals(tag)) {
            return new PartialFioBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for partial_fio is invalid. Received: " + tag);
        }
      }
    }
    // Null means this mapper has no binding for the layout id.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array gives null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. None of the four layouts builds a binding from
      // several views, so a known layout that has a tag still ends in null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Turns a root tag such as "layout/partial_fio_0" back into its R.layout id; an unknown tag
    // gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0 through 11 give null, because SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns two mappers, the base-adapters mapper and the create-EW module's mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new ua.np.createewmodule.DataBinderMapperImpl());
    return result;
  }

  private static class InnerBrLookup {
    /**
     * Its twelve entries match the BR constants one for one.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(12);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "address");
      sKeys.put(2, "cargoPlace");
      sKeys.put(3, "counterParty");
      sKeys.put(4, "data");
      sKeys.put(5, "isSender");
      sKeys.put(6, "presenter");
      sKeys.put(7, "service");
      sKeys.put(8, "settlement");
      sKeys.put(9, "street");
      sKeys.put(10, "value");
      sKeys.put(11, "warehouse");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * Holds the same four tag strings that getDataBinder checks.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_create_address_0", R.layout.fragment_create_address);
      sKeys.put("layout/fragment_create_counterparty_0", R.layout.fragment_create_counterparty);
      sKeys.put("layout/partial_counter_party_0", R.layout.partial_counter_party);
      sKeys.put("layout/partial_fio_0", R.layout.partial_fio);
    }
  }
}
