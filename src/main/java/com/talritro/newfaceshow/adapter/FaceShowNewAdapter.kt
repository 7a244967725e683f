/*
 * Builds a sectioned image wall in which headers show a title and each body entry is either one
 * large image cell or a nested two-column grid rendered by FaceShowImageAdapter. Cell and row
 * sizes all derive from the screen width minus four spacings, split into thirds, so nested grids
 * line up with single cells. A tap anywhere, on a single cell or inside a nested grid, reaches the
 * same ItemImageListener with the tapped ImageData. The listener must be set before taps occur,
 * since a null listener makes taps do nothing.
 */
package com.talritro.newfaceshow.adapter

import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.talritro.R
import com.talritro.newfaceshow.decoration.RecyclerDecoration2
import com.talritro.newfaceshow.decoration.RecyclerDecoration3
import com.talritro.newfaceshow.entity.ImageData
import com.talritro.newfaceshow.entity.ImageMapEntity

/**
 * Headers use item_face_show_title, and body entries are dispatched by item type in convert.
 */
class FaceShowNewAdapter(data: MutableList<ImageMapEntity>) :
    BaseSectionQuickAdapter<ImageMapEntity, BaseViewHolder>(R.layout.item_face_show_title, data) {

    /**
     * 子Item显示相应的布局
     */
    init {
        // Type 1 is a single image cell; types 2 and 3 both host a RecyclerView and differ only in
        // how their height is chosen.
        addItemType(1, R.layout.item_image_view)
        addItemType(2, R.layout.item_image_lv)
        addItemType(3, R.layout.item_image_lv)
    }

    private val dp by lazy {
        context.resources.getDimensionPixelSize(R.dimen.dp0)
    }

    private val widthPixel by lazy {
        context.resources.displayMetrics.widthPixels
    }
    /**
     * The usable width leaves four spacings. For example, widthPixels 1080 and dp 10 give width
     * 1040, width1x 346 and width2x 346 * 2 + 10 = 702, so a double cell covers two columns plus
     * the gap between them.
     */
    private val width by lazy {
        widthPixel - dp * 4
    }

    private val width1x by lazy {
        width / 3
    }

    private val width2x by lazy {
        width1x * 2 + dp
    }

    /**
     * Shared by every single cell and nested grid bound here; while it is null, taps are ignored.
     */
    private var itemImageListener: ItemImageListener?=null

    fun setItemImageListener(listener: ItemImageListener){
        itemImageListener =listener
    }

    override fun convert(helper: BaseViewHolder, item: ImageMapEntity) {

        // The view type selects the layout registered in init, so each branch only looks up views
        // that its layout contains.
        when (helper?.itemViewType) {
            1 -> {
                // Type 1 entries without imageData are left unbound.
                item?.imageData?.let {
                    val layout = helper.getView<ConstraintLayout>(R.id.itemLayout)
                    val iv = helper.getView<ImageView>(R.id.iv)
                    Glide.with(context).load(item.imageData?.picture).placeholder(R.drawable.normal).error(
                        R.drawable.normal
                    ).into(iv)
                    Log.i("==========","$width1x")
                        val layoutParams = layout.layoutParams
                        // Size 3 images get the double height width2x, and everything else gets
                        // one column height.
                        if(it.size==3){
                            layoutParams.height = width2x
                        }else{
                            layoutParams.height = width1x
                        }
                        layout.layoutParams=layoutParams
                        val tvNum = helper.getView<AppCompatTextView>(R.id.tv_num)
                        if(it?.new!=null){
                            if(it.new.total()>0){
                                tvNum.visibility = View.VISIBLE
                                tvNum.text="${it.new.total()}"
                            }else{
                                tvNum.visibility = View.GONE
                            }
                        }else{
                            tvNum.visibility = View.GONE
                        }
                    // The lambda captures this entry's ImageData, so a rebinding replaces the
                    // listener along with the content.
                    layout.setOnClickListener { _ ->
                        itemImageListener?.itemImage(it)
                    }
                }
            }
            2->{
                val recycler = helper.getView<RecyclerView>(R.id.recycler_view)
                val layoutParams = recycler.layoutParams
                // Type 2 rows always take the double height, e.g. 702 px in the example above.
                layoutParams.height = width2x
                recycler.layoutParams=layoutParams
                val mAdapter = FaceShowImageAdapter(item.list, width1x, dp)
                val decoration = RecyclerDecoration2(dp)
                // A decoration is added only when the recycler has none, so rebinding a recycled
                // view does not stack extra spacing.
                if (recycler.itemDecorationCount == 0) {
                    recycler.addItemDecoration(decoration)
                } else {
                    recycler.removeItemDecoration(decoration)
                }
                // The grid has two spans; entries of size 2 fill both spans, and all others fill
                // one.
                val layoutManager = GridLayoutManager(context, 2)
                //设置某个位置图片占2格
                mAdapter.setGridSpanSizeLookup(GridSpanSizeLookup { gridLayoutManager, viewType, position ->
                    if (item.list[position].size != 2) 1 else 2
                })
                recycler.layoutManager=layoutManager
                recycler.adapter=mAdapter
                // Taps inside the grid map the position back to the child adapter's data.
                mAdapter.setOnItemClickListener { _, _, position ->
                    val imageData = mAdapter.data[position]
                    itemImageListener?.itemImage(imageData)
                }
            }
            3->{
                val list = item.list
                val recycler = helper.getView<RecyclerView>(R.id.recycler_view)
                val layoutParams = recycler.layoutParams
                // Type 3 height follows the content. A lone size 2 image takes width1x and a lone
                // other image takes half-height ((346 - 10) / 2 = 168). Two entries give 168, and
                // three or more give width1x.
                if(list.size==1){
                    if(list[0].size==2){
                        layoutParams.height = width1x
                    }else{
                        layoutParams.height = (width1x - dp) / 2
                    }
                }else{
                    layoutParams.height = if(list.size<3) (width1x - dp) / 2 else width1x
                }
                recycler.layoutParams=layoutParams
                val decoration = RecyclerDecoration3(dp)
                if (recycler.itemDecorationCount == 0) {
                    recycler.addItemDecoration(decoration)
                } else {
                    recycler.removeItemDecoration(decoration)
                }
                val mAdapter = FaceShowImageAdapter(list, width1x, dp)
                val layoutManager = GridLayoutManager(context,2)
                //设置某个位置图片占2格
                mAdapter.setGridSpanSizeLookup(GridSpanSizeLookup { gridLayoutManager, viewType, position ->
                    if (item.list[position].size != 2) 1 else 2
                })
                recycler.layoutManager=layoutManager
                recycler.adapter=mAdapter
                mAdapter.setOnItemClickListener { _, _, position ->
                    val imageData = mAdapter.data[position]
                    itemImageListener?.itemImage(imageData)
                }
            }
        }
    }

    /**
     * Header entries only set the section title.
     */
    override fun convertHeader(helper: BaseViewHolder, item: ImageMapEntity) {
        helper.setText(R.id.tv_title,item.title)
    }

    /**
     * Receives the ImageData of any tapped image, whether it comes from a single cell or a nested
     * grid.
     */
    interface ItemImageListener{
        fun itemImage(item: ImageData)
    }
}
