/*
 * A subclass implements onMore and onFirst; onFirst hears on every scroll whether the first row is
 * at the top. After onMore fires, nothing more is asked until the caller calls setLoading(false)
 * and the list leaves and re-enters the end zone.
 */
package com.dortanex.wkla.objects;

import android.widget.AbsListView;

/* Asks for more rows once when the end of the list comes within the threshold */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {

	private int visibleThreshold;
	private boolean loading = false;
	private boolean near = false;

	public ListScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		onFirst(firstVisibleItem == 0);
		boolean wasNear = near;
		// E.g. 20 rows, 8 visible from row 10, threshold 2: 10 + 8 + 2 = 20 reaches the total.
		near = totalItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount;
		if (near && !wasNear && !loading) {
			loading = true;
			onMore(totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public abstract void onMore(int totalItemCount);

	public abstract void onFirst(boolean yes);

}
