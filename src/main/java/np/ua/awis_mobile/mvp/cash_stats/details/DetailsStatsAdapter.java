/*
 * Feeds the cash-statistics list. Rows for completed tasks come first, then rows for paid waybill
 * entries, then one summary row that shows totals supplied from outside through setSumValues.
 * Per-row figures come from the model objects and are formatted with up to two decimals, while the
 * summary values are printed as given.
 */
package np.ua.awis_mobile.mvp.cash_stats.details;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.text.DecimalFormat;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.CompletedTask;

public class DetailsStatsAdapter extends RecyclerView.Adapter<DetailsStatsAdapter.DetailHolder> {

	private final List<CompletedTask> mCompletedTaskList;
	private final List<EwNumberValue> mEwNumberToSumList;
	private final Context mContext;
	/**
	 * Pattern #.## keeps at most two fraction digits and drops trailing zeros, so 12.70 prints as
	 * 12.7 and 5.0 as 5.
	 */
	private final DecimalFormat mDf;

	/**
	 * Totals for the summary row; they stay 0 until setSumValues is called.
	 */
	private float mSumServices;
	private float mSumGp;
	private float mSumKo;
	private float mSumAll;

	DetailsStatsAdapter(Context context,
			List<CompletedTask> list,
			List<EwNumberValue> paidEwNumberList) {
		mContext = context;
		mCompletedTaskList = list;
		mEwNumberToSumList = paidEwNumberList;
		mDf = new DecimalFormat("#.##");
	}

	void setSumValues(float sum, float gp, float ko, float allSum) {
		mSumServices = sum;
		mSumGp = gp;
		mSumKo = ko;
		mSumAll = allSum;
	}

	@Override
	public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new DetailHolder(parent);
	}

	@Override
	public void onBindViewHolder(DetailHolder holder, int position) {
		// Rows alternate by position, so even positions, including 0, are gray and odd ones are
		// white.
		if (position % 2 == 0) {
			holder.mLlMain.setBackgroundColor(mContext.getResources().getColor(R.color.gray_light));
		} else {
			holder.mLlMain.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		// The last row shows the totals
		if (position == getItemCount() - 1) {
			holder.mTvNumber.setText("Всього");
			holder.mTvService.setText(String.valueOf(mSumServices));
			holder.mTvMoneyTransfer.setText(String.valueOf(mSumGp));
			holder.mTvControlPay.setText(String.valueOf(mSumKo));
			holder.mTvOfAll.setText(String.valueOf(mSumAll));

			holder.mTvService.setTypeface(null, Typeface.BOLD);
			holder.mTvMoneyTransfer.setTypeface(null, Typeface.BOLD);
			holder.mTvControlPay.setTypeface(null, Typeface.BOLD);
			holder.mTvOfAll.setTypeface(null, Typeface.BOLD);
			
		} else {
			String ewNumber = "";
			float sum = 0;
			float storageSum = 0;
			float gp = 0;
			// Completed tasks come first, then the paid express waybills
			int paidEwArrayPosition = position - mCompletedTaskList.size();
			// With 3 tasks and 2 paid entries, positions 0 to 2 read tasks, positions 3 and 4 read
			// paid entries at indexes 0 and 1, and position 5 is the summary row;
			// paidEwArrayPosition is negative for task rows but is then never used.
			ewNumber = position < mCompletedTaskList.size() ? mCompletedTaskList.get(position).getDocumentNumber(): mEwNumberToSumList.get(paidEwArrayPosition).getNumber();
			sum = position < mCompletedTaskList.size() ? mCompletedTaskList.get(position).getServiceSum(): mEwNumberToSumList.get(paidEwArrayPosition).getValue();
			// Storage, GP and KO sums exist only on completed tasks, so paid waybill rows
			// contribute 0 to them.
			storageSum = position < mCompletedTaskList.size() ? mCompletedTaskList.get(position).getStorageSum() : 0;
			gp = position < mCompletedTaskList.size() ? mCompletedTaskList.get(position).getOtherSumGp() : 0;
			float ko = position < mCompletedTaskList.size() ? mCompletedTaskList.get(position).getOtherSumKo() : 0;
			holder.mTvNumber.setText(ewNumber);
			// The service column shows service plus storage without rounding.
			holder.mTvService.setText(String.valueOf(mDf.format(sum + storageSum)));
			holder.mTvMoneyTransfer.setText(String.valueOf(mDf.format(gp)));
			holder.mTvControlPay.setText(String.valueOf(mDf.format(ko)));
			// Typefaces are reset because a recycled holder may last have shown the bold summary
			// row.
			holder.mTvNumber.setTypeface(null, Typeface.NORMAL);
			holder.mTvService.setTypeface(null, Typeface.NORMAL);
			holder.mTvMoneyTransfer.setTypeface(null, Typeface.NORMAL);
			holder.mTvControlPay.setTypeface(null, Typeface.NORMAL);

			// The total column rounds service plus storage to a whole number before adding GP and
			// KO: service 10.4 and storage 2.3 show 12.7 in the service column, and with GP 5 and
			// KO 1.5 the total is 13 + 5 + 1.5 = 19.5.
			sum += storageSum;
			sum = Math.round(sum);
			float all = sum + gp + ko;
			holder.mTvOfAll.setText(String.valueOf(mDf.format(all)));
			holder.mTvOfAll.setTypeface(null, Typeface.NORMAL);
		}
	}

	@Override
	public int getItemCount() {
		// Two empty lists give no rows at all, not even the summary; otherwise the count is tasks
		// + paid entries + 1, for example 3 + 2 + 1 = 6. Both lists must be non-null because
		// size() is called on each.
		return (mCompletedTaskList.size() == 0 && mEwNumberToSumList.size() ==0) ? 0 : mCompletedTaskList.size() + mEwNumberToSumList.size() + 1;
	}

	class DetailHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.main_container)
		LinearLayout mLlMain;
		@BindView(R.id.tv_number_en)
		TextView     mTvNumber;
		@BindView(R.id.tv_services)
		TextView     mTvService;
		@BindView(R.id.tv_money_transfer)
		TextView     mTvMoneyTransfer;
		@BindView(R.id.tv_control_pay)
		TextView     mTvControlPay;
		@BindView(R.id.tv_off_all)
		TextView     mTvOfAll;

		/**
		 * Inflates the row with the parent for layout params but without attaching it, since
		 * RecyclerView attaches it itself, then binds the annotated fields on the row view.
		 */
		DetailHolder(ViewGroup viewGroup) {
			super(LayoutInflater.from(viewGroup.getContext())
					.inflate(R.layout.item_detail_order_cash, viewGroup, false));
			ButterKnife.bind(this, itemView);
		}
	}
}
