/*
 * Fills the six view fields of a DetailsStatsAdapter row holder from its inflated row view and
 * releases them on unbind. The holder fields are package-private so they can be assigned here, and
 * each id must exist in the row layout or construction fails.
 */
package np.ua.awis_mobile.mvp.cash_stats.details;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class DetailsStatsAdapter$DetailHolder_ViewBinding implements Unbinder
{
	private DetailsStatsAdapter.DetailHolder target;

	public DetailsStatsAdapter$DetailHolder_ViewBinding(DetailsStatsAdapter.DetailHolder target, View source)
	{
		this.target = target;

		// main_container is the row background the adapter stripes; the five text views hold the
		// document number and the four sum columns.
		target.mLlMain = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'mLlMain'", LinearLayout.class);
		target.mTvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number_en, "field 'mTvNumber'", TextView.class);
		target.mTvService = Utils.findRequiredViewAsType(source, R.id.tv_services, "field 'mTvService'", TextView.class);
		target.mTvMoneyTransfer = Utils.findRequiredViewAsType(source, R.id.tv_money_transfer, "field 'mTvMoneyTransfer'", TextView.class);
		target.mTvControlPay = Utils.findRequiredViewAsType(source, R.id.tv_control_pay, "field 'mTvControlPay'", TextView.class);
		target.mTvOfAll = Utils.findRequiredViewAsType(source, R.id.tv_off_all, "field 'mTvOfAll'", TextView.class);
	}

	@Override
	public void unbind()
	{
		DetailsStatsAdapter.DetailHolder target = this.target;
		// A second unbind throws, because target is nulled on the first call.
		if (target == null)
		{ throw new IllegalStateException("Bindings already cleared."); }
		this.target = null;

		target.mLlMain = null;
		target.mTvNumber = null;
		target.mTvService = null;
		target.mTvMoneyTransfer = null;
		target.mTvControlPay = null;
		target.mTvOfAll = null;
	}
}
