/*
 * Connects DetailsStatsActivity to its RecyclerView by writing the view straight into the activity
 * field, and clears that field again in unbind, which may succeed only once.
 */
package np.ua.awis_mobile.mvp.cash_stats.details;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import np.ua.awis_mobile.R;

public class DetailsStatsActivity_ViewBinding implements Unbinder
{
	private DetailsStatsActivity target;

	public DetailsStatsActivity_ViewBinding(DetailsStatsActivity target)
	{
		// Without an explicit root, the window's whole decor view is searched.
		this(target, target.getWindow().getDecorView());
	}

	public DetailsStatsActivity_ViewBinding(DetailsStatsActivity target, View source)
	{
		this.target = target;

		// The lookup fails with an exception if the layout lacks recycler_view_stash or that view
		// is not a RecyclerView.
		target.recyclerView = Utils
				.findRequiredViewAsType(source, R.id.recycler_view_stash, "field 'recyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind()
	{
		DetailsStatsActivity target = this.target;
		if (target == null)
		{ throw new IllegalStateException("Bindings already cleared."); }
		this.target = null;

		target.recyclerView = null;
	}
}
