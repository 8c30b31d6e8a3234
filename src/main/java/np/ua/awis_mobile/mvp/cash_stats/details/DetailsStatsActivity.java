/*
 * Shows a per-document breakdown of cash statistics as a list. A caller packs the completed tasks,
 * the paid waybill entries and four precomputed totals into an Intent through startActivity.
 * onCreate unpacks them under the same keys and hands them to DetailsStatsAdapter, which uses the
 * two lists as rows and the totals for its final summary row, so the totals are never recomputed
 * here.
 */
package np.ua.awis_mobile.mvp.cash_stats.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import np.ua.awis_mobile.R;
import np.ua.awis_mobile.storage.model.CompletedTask;

public class DetailsStatsActivity extends AppCompatActivity
{
	@BindView(R.id.recycler_view_stash)
	RecyclerView         recyclerView;

	/**
	 * Extra keys are shared by startActivity and onCreate; a write and its read must use the same
	 * constant, or the read falls back to null or 0f.
	 */
	private static final String COMPLETED_LIST = "COMPLETED_LIST";
	private static final String PAID_EW_LIST = "PAID_EW_LIST";
	private static final String SERVICES = "SERVICES";
	private static final String GP = "GP";
	private static final String KO = "KO";
	private static final String ALL = "ALL";

	/**
	 * The lists are typed as ArrayList so that putExtra resolves to its Serializable overload,
	 * which getSerializableExtra reads back in onCreate.
	 */
	public static void startActivity(Activity activity, ArrayList<CompletedTask> list,
			ArrayList<EwNumberValue> paidEwNumberList, float sum,
			float moneyTransfer, float controlPay, float sumOfAllServices)
	{
		Intent intent = new Intent(activity, DetailsStatsActivity.class);
		intent.putExtra(COMPLETED_LIST, list);
		intent.putExtra(PAID_EW_LIST, paidEwNumberList);
		intent.putExtra(SERVICES, sum);
		intent.putExtra(GP, moneyTransfer);
		intent.putExtra(KO, controlPay);
		intent.putExtra(ALL, sumOfAllServices);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_stats);
		// Binding must follow setContentView because it looks up recycler_view_stash in the layout
		// just set; recyclerView is non-private so the binding class can assign it.
		ButterKnife.bind(this);
		// The cast is unchecked because getSerializableExtra returns a plain Serializable; a
		// missing extra gives null, and the adapter calls size() on both lists, so both must be
		// supplied.
		@SuppressWarnings("unchecked")
		List<CompletedTask> list = (List<CompletedTask>) getIntent()
				.getSerializableExtra(COMPLETED_LIST);
		@SuppressWarnings("unchecked")
		List<EwNumberValue> paidEwNumberList = (List<EwNumberValue>) getIntent().getSerializableExtra(PAID_EW_LIST);
		// Absent totals default to 0f, and the summary row then shows zeros.
		float sumOfServices = getIntent().getFloatExtra(SERVICES, 0f);
		float etValueOfMoneyTransfer = getIntent().getFloatExtra(
				GP, 0f
		);
		float etValueOfControlPay = getIntent().getFloatExtra(
				KO, 0f
		);
		float allSum = getIntent().getFloatExtra(ALL, 0f);
		DetailsStatsAdapter adapterDetails = new DetailsStatsAdapter(this, list, paidEwNumberList);
		// Totals are set before the adapter is attached, so the summary row never binds with its
		// default zeros.
		adapterDetails.setSumValues(sumOfServices, etValueOfMoneyTransfer, etValueOfControlPay, allSum);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapterDetails);
	}
}
