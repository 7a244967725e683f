/*
 * Gaps of one spacing between the cells of a two-column grid whose cells may span both columns
 * (the picture block beside a wide picture): a gap left of the second column and above every
 * row but the first, read from the grid's span lookup.
 */
package com.talritro.newfaceshow.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class RecyclerDecoration2(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val manager = parent.layoutManager as? GridLayoutManager ?: return
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val lookup = manager.spanSizeLookup
        outRect.left = if (lookup.getSpanIndex(position, manager.spanCount) > 0) space else 0
        outRect.top = if (lookup.getSpanGroupIndex(position, manager.spanCount) > 0) space else 0
    }
}
