/*
 * Sizes a list or grid that sits inside a scrolling page or a dialog to the height of all its
 * rows (and the gaps between them), so the page scrolls and every row shows. A grid row is as
 * tall as its tallest cell.
 */
package com.talritro.global;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtlis {

	public static void setListViewHeightBasedOnChildren(AbsListView listView) {
		ListAdapter adapter = (ListAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = 1;
		int gap = 0;
		if (listView instanceof GridView) {
			columns = Math.max(((GridView) listView).getNumColumns(), 1);
			gap = ((GridView) listView).getVerticalSpacing();
		} else if (listView instanceof ListView) {
			gap = ((ListView) listView).getDividerHeight();
		}
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() / columns, View.MeasureSpec.AT_MOST);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int rows = 0;
		for (int row = 0; row * columns < adapter.getCount(); row++) {
			int rowHeight = 0;
			for (int i = row * columns; i < Math.min((row + 1) * columns, adapter.getCount()); i++) {
				View item = adapter.getView(i, null, listView);
				item.measure(listView.getWidth() > 0 ? width : unspecified, unspecified);
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
			rows++;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + gap * Math.max(rows - 1, 0) + listView.getPaddingTop()
				+ listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}
}
