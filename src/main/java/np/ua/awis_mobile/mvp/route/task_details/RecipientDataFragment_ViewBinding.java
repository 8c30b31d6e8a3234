/*
 * Connects the fragment's six annotated view fields to views found in the inflated layout, and
 * clears them again on unbind.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class RecipientDataFragment_ViewBinding implements Unbinder {
  private RecipientDataFragment target;

  public RecipientDataFragment_ViewBinding(RecipientDataFragment target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is absent from the layout. For
    // the typed lookups it also throws when the view is of another type.
    target.mCheckBox25Percent = Utils.findRequiredViewAsType(source, R.id.btn_25_percent, "field 'mCheckBox25Percent'", CheckBox.class);
    target.mCheckBox50Percent = Utils.findRequiredViewAsType(source, R.id.btn_50_percent, "field 'mCheckBox50Percent'", CheckBox.class);
    target.mCheckBox100Percent = Utils.findRequiredViewAsType(source, R.id.btn_100_percent, "field 'mCheckBox100Percent'", CheckBox.class);
    target.mSearchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'mSearchView'", SearchView.class);
    target.mCameraSearch = Utils.findRequiredView(source, R.id.icSearchCamera, "field 'mCameraSearch'");
    target.mPercentLayout = Utils.findRequiredView(source, R.id.percentLayout, "field 'mPercentLayout'");
  }

  @Override
  public void unbind() {
    RecipientDataFragment target = this.target;
    // The target is cleared before the fields, so a second unbind throws instead of repeating the
    // work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCheckBox25Percent = null;
    target.mCheckBox50Percent = null;
    target.mCheckBox100Percent = null;
    target.mSearchView = null;
    target.mCameraSearch = null;
    target.mPercentLayout = null;
  }
}
