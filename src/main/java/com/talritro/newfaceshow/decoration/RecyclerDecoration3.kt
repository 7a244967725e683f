/*
 * Gaps of one spacing between the cells of a two-column grid of single cells (a row of up to four
 * small pictures): a gap left of every odd position and above every position after the first two.
 */
package com.talritro.newfaceshow.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerDecoration3(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        outRect.left = if (position % 2 == 1) space else 0
        outRect.top = if (position >= 2) space else 0
    }
}
