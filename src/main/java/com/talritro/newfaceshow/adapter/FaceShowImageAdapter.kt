/*
 * Binds one image cell of a nested two-column grid, sizing its container from the width and
 * spacing passed in and showing a count badge from the item's new data.
 */
package com.talritro.newfaceshow.adapter

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talritro.R
import com.talritro.newfaceshow.entity.ImageData

class FaceShowImageAdapter(data: MutableList<ImageData>, private val itemWidth: Int, private val dp: Int) :
    BaseQuickAdapter<ImageData, BaseViewHolder>(R.layout.item_image_view, data) {

    /**
     * Half of the cell width minus one spacing, computed once on first use; for example itemWidth
     * 346 and dp 10 give (346 - 10) / 2 = 168.
     */
    private val itemHeight by lazy {
        (itemWidth-dp)/2
    }

    override fun convert(helper: BaseViewHolder, item: ImageData) {
        val layout = helper.getView<ConstraintLayout>(R.id.itemLayout)
        val iv = helper.getView<ImageView>(R.id.iv)
        Glide.with(context).load(item.picture).placeholder(R.drawable.normal)
            .error(R.drawable.normal).into(iv)
        val layoutParams = layout.layoutParams
        // Size 2 cells set only the height, to the full itemWidth, and keep the layout's width;
        // every other cell becomes an itemHeight square.
        if(item.size==2){
            layoutParams.height = itemWidth
        }else{
            layoutParams.height = itemHeight
            layoutParams.width = itemHeight
        }
        layout.layoutParams=layoutParams
        val tvNum = helper.getView<AppCompatTextView>(R.id.tv_num)
        // The badge shows only when total() is positive; a null new or a zero total sets it GONE,
        // so a recycled view drops an old number.
        if(item?.new!=null){
            if(item.new.total()>0){
                tvNum.visibility = View.VISIBLE
                tvNum.text="${item.new.total()}"
            }else{
                tvNum.visibility = View.GONE
            }
        }else{
            tvNum.visibility = View.GONE
        }
    }
}
