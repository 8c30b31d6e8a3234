/*
 * Binds the views of one place row to the fields of a DescriptionVh holder. The constructor looks
 * up each view in the source by id. Utils.findRequiredView and findRequiredViewAsType fail if an
 * id is missing or has the wrong type, and the quoted field name identifies the failing field.
 * unbind clears every field assigned in the constructor, and it can run only once.
 */
package np.ua.awis_mobile.mvp.ew_create.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class EwCreateDescriptionFragment$DescriptionAdapter$DescriptionVh_ViewBinding implements Unbinder {
  private EwCreateDescriptionFragment.DescriptionAdapter.DescriptionVh target;

  public EwCreateDescriptionFragment$DescriptionAdapter$DescriptionVh_ViewBinding(EwCreateDescriptionFragment.DescriptionAdapter.DescriptionVh target,
      View source) {
    this.target = target;

    target.mNumber = Utils.findRequiredViewAsType(source, R.id.number, "field 'mNumber'", TextView.class);
    target.mWeightVolumetric = Utils.findRequiredViewAsType(source, R.id.weight_volumetric, "field 'mWeightVolumetric'", TextView.class);
    // The two buttons are plain Views, so no type cast is checked for them.
    target.mRemoveBtn = Utils.findRequiredView(source, R.id.btn_remove, "field 'mRemoveBtn'");
    target.mCopyBtn = Utils.findRequiredView(source, R.id.btn_copy, "field 'mCopyBtn'");
    target.mEtPackageDescription = Utils.findRequiredViewAsType(source, R.id.et_package_description, "field 'mEtPackageDescription'", EditText.class);
    target.mEtDescribedCost = Utils.findRequiredViewAsType(source, R.id.et_described_cost, "field 'mEtDescribedCost'", EditText.class);
    target.mEtWeightReal = Utils.findRequiredViewAsType(source, R.id.et_weight_real, "field 'mEtWeightReal'", EditText.class);
    target.mEtVolumetricWidth = Utils.findRequiredViewAsType(source, R.id.et_volumetric_width, "field 'mEtVolumetricWidth'", EditText.class);
    target.mEtVolumetricLength = Utils.findRequiredViewAsType(source, R.id.et_volumetric_length, "field 'mEtVolumetricLength'", EditText.class);
    target.mEtVolumetricHeight = Utils.findRequiredViewAsType(source, R.id.et_volumetric_height, "field 'mEtVolumetricHeight'", EditText.class);
  }

  @Override
  public void unbind() {
    EwCreateDescriptionFragment.DescriptionAdapter.DescriptionVh target = this.target;
    // target is set to null on the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNumber = null;
    target.mWeightVolumetric = null;
    target.mRemoveBtn = null;
    target.mCopyBtn = null;
    target.mEtPackageDescription = null;
    target.mEtDescribedCost = null;
    target.mEtWeightReal = null;
    target.mEtVolumetricWidth = null;
    target.mEtVolumetricLength = null;
    target.mEtVolumetricHeight = null;
  }
}
