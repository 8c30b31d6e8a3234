/*
 * Binds TaskDetailsFragment's fields to views found under a supplied root and routes taps on three
 * of them to the fragment's handler methods. The constructor fills twenty-four fields, and unbind
 * nulls the same twenty-four. unbind also detaches the three listeners this object kept track of.
 * unbind may run only once per instance.
 */
package np.ua.awis_mobile.mvp.route.task_details;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import np.ua.awis_mobile.R;

/**
 * target is non-null from construction until unbind, which uses it as the already-cleared flag.
 */
public class TaskDetailsFragment_ViewBinding implements Unbinder {
  private TaskDetailsFragment target;

  /**
   * Only the three clickable views are kept here, so unbind can detach their listeners; the other
   * views need no teardown beyond nulling the fragment's fields.
   */
  private View attachedPhotosLayoutView;
  private View postOfficeProblemView;
  private View postOfficeOpenView;

  /**
   * There is no one-argument form: the caller must pass the root to search, and every id below
   * must exist under it.
   */
  public TaskDetailsFragment_ViewBinding(final TaskDetailsFragment target, View source) {
    this.target = target;

    View view;
    // Typed lookups throw if the view is missing or has a different class; for example,
    // img_btn_phone must be a FloatingActionButton. Untyped lookups, such as
    // additional_service_title, accept any View.
    target.mImgBtnPhone = Utils.findRequiredViewAsType(source, R.id.img_btn_phone, "field 'mImgBtnPhone'", FloatingActionButton.class);
    target.mAdditionalServiceTitle = Utils.findRequiredView(source, R.id.additional_service_title, "field 'mAdditionalServiceTitle'");
    target.mAdditionalServicesLayout = Utils.findRequiredViewAsType(source, R.id.additional_services_layout, "field 'mAdditionalServicesLayout'", LinearLayout.class);
    target.mAdditionalPaymentsLayout = Utils.findRequiredViewAsType(source, R.id.additional_payments_layout, "field 'mAdditionalPaymentsLayout'", LinearLayout.class);
    target.mRvLinkedDocuments = Utils.findRequiredViewAsType(source, R.id.rv_linked_documents, "field 'mRvLinkedDocuments'", RecyclerView.class);
    target.mBtnAddLinkedDocument = Utils.findRequiredViewAsType(source, R.id.btn_add_linkedDocument, "field 'mBtnAddLinkedDocument'", Button.class);
    // attachedPhotosLayout is both a field and a tap target, so the same view is stored twice and
    // gets a listener.
    view = Utils.findRequiredView(source, R.id.attached_photos_layout, "field 'attachedPhotosLayout' and method 'onAttachedPhotosLayoutClick'");
    target.attachedPhotosLayout = view;
    attachedPhotosLayoutView = view;
    // Taps go through the debouncer, so a burst of taps on this layout calls
    // onAttachedPhotosLayoutClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachedPhotosLayoutClick();
      }
    });
    target.noteText = Utils.findRequiredViewAsType(source, R.id.tv_task_note, "field 'noteText'", TextView.class);
    target.deliveryConfirmation = Utils.findRequiredView(source, R.id.delivery_confirmation, "field 'deliveryConfirmation'");
    // postOfficeProblemBtn and postOfficeOpenBtn are typed as plain View, so any widget class in
    // the layout is accepted.
    view = Utils.findRequiredView(source, R.id.post_office_problem, "field 'postOfficeProblemBtn' and method 'onPostOfficeProblem'");
    target.postOfficeProblemBtn = view;
    postOfficeProblemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostOfficeProblem();
      }
    });
    view = Utils.findRequiredView(source, R.id.post_office_open, "field 'postOfficeOpenBtn' and method 'onPostOfficeOpen'");
    target.postOfficeOpenBtn = view;
    postOfficeOpenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onPostOfficeOpen();
      }
    });
    // From here on, views are only stored; they get no listeners in this class.
    target.edLayout = Utils.findRequiredView(source, R.id.ed_layout, "field 'edLayout'");
    target.edByHand = Utils.findRequiredView(source, R.id.ed_by_hand, "field 'edByHand'");
    target.tvCarCall = Utils.findRequiredViewAsType(source, R.id.tv_car_call, "field 'tvCarCall'", TextView.class);
    target.tvEwRemain = Utils.findRequiredViewAsType(source, R.id.tv_ew_remain, "field 'tvEwRemain'", TextView.class);
    target.tvTakeFromClient = Utils.findRequiredViewAsType(source, R.id.tv_take_from_client, "field 'tvTakeFromClient'", TextView.class);
    target.tvWeightSeats = Utils.findRequiredViewAsType(source, R.id.tv_weight_seats, "field 'tvWeightSeats'", TextView.class);
    target.tvDateDelivery = Utils.findRequiredViewAsType(source, R.id.tv_date_delivery, "field 'tvDateDelivery'", TextView.class);
    target.mLlOnlinePay = Utils.findRequiredViewAsType(source, R.id.container_online_pay, "field 'mLlOnlinePay'", LinearLayout.class);
    target.mBtnDoOnlinePay = Utils.findRequiredViewAsType(source, R.id.do_pay_online, "field 'mBtnDoOnlinePay'", Button.class);
    target.mBtnCancelOnlinePay = Utils.findRequiredViewAsType(source, R.id.cancel_pay_online, "field 'mBtnCancelOnlinePay'", Button.class);
    target.tvPaymentForAfterPayment = Utils.findRequiredViewAsType(source, R.id.tvPaymentForAfterPayment, "field 'tvPaymentForAfterPayment'", TextView.class);
    target.tvPaymentForService = Utils.findRequiredViewAsType(source, R.id.tvPaymentForService, "field 'tvPaymentForService'", TextView.class);
    target.tvPostomatLog = Utils.findRequiredViewAsType(source, R.id.tvPostomatLog, "field 'tvPostomatLog'", TextView.class);
  }

  @Override
  public void unbind() {
    TaskDetailsFragment target = this.target;
    // Guards against a double unbind; the check and the clearing of this.target both happen before
    // any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the bound views, even while the fragment object itself
    // stays alive.
    target.mImgBtnPhone = null;
    target.mAdditionalServiceTitle = null;
    target.mAdditionalServicesLayout = null;
    target.mAdditionalPaymentsLayout = null;
    target.mRvLinkedDocuments = null;
    target.mBtnAddLinkedDocument = null;
    target.attachedPhotosLayout = null;
    target.noteText = null;
    target.deliveryConfirmation = null;
    target.postOfficeProblemBtn = null;
    target.postOfficeOpenBtn = null;
    target.edLayout = null;
    target.edByHand = null;
    target.tvCarCall = null;
    target.tvEwRemain = null;
    target.tvTakeFromClient = null;
    target.tvWeightSeats = null;
    target.tvDateDelivery = null;
    target.mLlOnlinePay = null;
    target.mBtnDoOnlinePay = null;
    target.mBtnCancelOnlinePay = null;
    target.tvPaymentForAfterPayment = null;
    target.tvPaymentForService = null;
    target.tvPostomatLog = null;

    // Each listener captured the fragment, so clearing them removes the views' path back to it.
    attachedPhotosLayoutView.setOnClickListener(null);
    attachedPhotosLayoutView = null;
    postOfficeProblemView.setOnClickListener(null);
    postOfficeProblemView = null;
    postOfficeOpenView.setOnClickListener(null);
    postOfficeOpenView = null;
  }
}
