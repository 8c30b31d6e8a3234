/*
 * Turns a layout resource id and an inflated view into the matching binding class for the eight
 * layouts listed here. A layout id is first mapped to a small internal number, and the view's root
 * tag is then checked against the expected tag string before the binding is built. Layouts not in
 * the table yield null. Tag strings map back to layout ids, and numeric property ids map to names,
 * through two nested holder classes that are initialised on first use. The base adapters mapper is
 * reported as this mapper's single dependency.
 */
package ua.np.createewmodule;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ua.np.createewmodule.databinding.CeFragmentSenderRecipientBindingImpl;
import ua.np.createewmodule.databinding.CeRowCargoPlaceBindingImpl;
import ua.np.createewmodule.databinding.CeRowCityBindingImpl;
import ua.np.createewmodule.databinding.CeRowContactPersonBindingImpl;
import ua.np.createewmodule.databinding.CeRowNameBindingImpl;
import ua.np.createewmodule.databinding.CeRowServiceBindingImpl;
import ua.np.createewmodule.databinding.CeRowStreetBindingImpl;
import ua.np.createewmodule.databinding.CeRowWarehousePostOfficeBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
   * only mean an unknown layout.
   */
  private static final int LAYOUT_CEFRAGMENTSENDERRECIPIENT = 1;

  private static final int LAYOUT_CEROWCARGOPLACE = 2;

  private static final int LAYOUT_CEROWCITY = 3;

  private static final int LAYOUT_CEROWCONTACTPERSON = 4;

  private static final int LAYOUT_CEROWNAME = 5;

  private static final int LAYOUT_CEROWSERVICE = 6;

  private static final int LAYOUT_CEROWSTREET = 7;

  private static final int LAYOUT_CEROWWAREHOUSEPOSTOFFICE = 8;

  /**
   * Maps R.layout ids to the internal numbers above, sized for the eight entries put in the static
   * block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_fragment_sender_recipient, LAYOUT_CEFRAGMENTSENDERRECIPIENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_cargo_place, LAYOUT_CEROWCARGOPLACE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_city, LAYOUT_CEROWCITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_contact_person, LAYOUT_CEROWCONTACTPERSON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_name, LAYOUT_CEROWNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_service, LAYOUT_CEROWSERVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_street, LAYOUT_CEROWSTREET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(ua.np.createewmodule.R.layout.ce_row_warehouse_post_office, LAYOUT_CEROWWAREHOUSEPOSTOFFICE);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.ce_row_city gives 3, which selects the ce_row_city case below; a
    // layout not in the table gives 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout whose root view has no tag cannot be matched, so it fails at once instead
      // of returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CEFRAGMENTSENDERRECIPIENT: {
          // The tag must equal the layout name plus the _0 suffix exactly; calling equals on the
          // constant also copes with non-String tags, which simply fail the check.
          if("layout/ce_fragment_sender_recipient_0".equals(tag)) {
            return new CeFragmentSenderRecipientBindingImpl(component, view);
          }
          // A tagged view from a different layout ends up here and is rejected with the tag it
          // carried, so a mismatched inflation is easy to trace.
          throw new IllegalArgumentException("The tag for ce_fragment_sender_recipient is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWCARGOPLACE: {
          if("layout/ce_row_cargo_place_0".equals(tag)) {
            return new CeRowCargoPlaceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_cargo_place is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWCITY: {
          if("layout/ce_row_city_0".equals(tag)) {
            return new CeRowCityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_city is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWCONTACTPERSON: {
          if("layout/ce_row_contact_person_0".equals(tag)) {
            return new CeRowContactPersonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_contact_person is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWNAME: {
          if("layout/ce_row_name_0".equals(tag)) {
            return new CeRowNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_name is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWSERVICE: {
          if("layout/ce_row_service_0".equals(tag)) {
            return new CeRowServiceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_service is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWSTREET: {
          if("layout/ce_row_street_0".equals(tag)) {
            return new CeRowStreetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_street is invalid. Received: " + tag);
        }
        case  LAYOUT_CEROWWAREHOUSEPOSTOFFICE: {
          if("layout/ce_row_warehouse_post_office_0".equals(tag)) {
            return new CeRowWarehousePostOfficeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ce_row_warehouse_post_office is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids absent from the lookup table.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty view array yields null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked here.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null tags, and tags not in the table below, map to 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, so unknown ids come back as null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the base adapters mapper, sized for that single entry.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder, so the id-to-name table is built only when convertBrIdToString first touches
   * this class.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(9);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "cargoPlace");
      sKeys.put(2, "data");
      sKeys.put(3, "isSender");
      sKeys.put(4, "service");
      sKeys.put(5, "settlement");
      sKeys.put(6, "street");
      sKeys.put(7, "value");
      sKeys.put(8, "warehouse");
    }
  }

  /**
   * Reverse of the tag checks in getDataBinder: each tag string maps to the layout id whose case
   * expects that tag.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

    static {
      sKeys.put("layout/ce_fragment_sender_recipient_0", ua.np.createewmodule.R.layout.ce_fragment_sender_recipient);
      sKeys.put("layout/ce_row_cargo_place_0", ua.np.createewmodule.R.layout.ce_row_cargo_place);
      sKeys.put("layout/ce_row_city_0", ua.np.createewmodule.R.layout.ce_row_city);
      sKeys.put("layout/ce_row_contact_person_0", ua.np.createewmodule.R.layout.ce_row_contact_person);
      sKeys.put("layout/ce_row_name_0", ua.np.createewmodule.R.layout.ce_row_name);
      sKeys.put("layout/ce_row_service_0", ua.np.createewmodule.R.layout.ce_row_service);
      sKeys.put("layout/ce_row_street_0", ua.np.createewmodule.R.layout.ce_row_street);
      sKeys.put("layout/ce_row_warehouse_post_office_0", ua.np.createewmodule.R.layout.ce_row_warehouse_post_office);
    }
  }
}
