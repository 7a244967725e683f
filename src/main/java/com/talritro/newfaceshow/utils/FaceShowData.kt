/*
 * Turns a flat list of ImageData into ImageMapEntity rows for a grid, whose spanSize and imgLv
 * values come from the constants in FaceShowDataKt. Images are grouped by dataTime(), and each
 * group opens with a title-only row. Within a group, images are split by their size field. At most
 * one size-3 image takes the wide span, size-2 images (and any further size-3 ones) follow it, and
 * size-1 images are packed into rows of eight or four by the private helpers. Every helper appends to the same mutable list it
 * is handed, so the output order is the order of the calls.
 */
package com.talritro.newfaceshow.utils

import com.talritro.newfaceshow.entity.ImageData
import com.talritro.newfaceshow.entity.ImageMapEntity

object FaceShowData {

    /**
     * 处理为分组数据
     */
    fun getList(dataList: List<ImageData>): MutableList<ImageMapEntity> {
        // Shared output list that every helper appends to; the caller receives it as is.
        val list = mutableListOf<ImageMapEntity>()
        val headerMap = dataList.groupBy { it.dataTime() }
        // groupBy keeps keys in the order each dataTime() value first appears, so groups come out
        // in that order rather than sorted.
        headerMap.forEach { map ->
            list.add(ImageMapEntity(title = map.key))
            val imageList = map.value
            // The first size-3 image takes the wide span; any further size-3 image is laid out
            // with the size-2 images.
            val bigSpanImage = imageList.firstOrNull { it.size == 3 }
            val bigImageList = imageList.filter { it.size == 2 || it.size == 3 && it !== bigSpanImage }
            // Images whose size is not 1, 2 or 3 land in none of these lists and produce no row.
            val smallImageList = imageList.filter { it.size == 1 }

            if (bigSpanImage != null) {
                list.add(
                        ImageMapEntity(
                                spanSize = IMG_BIG_SPAN_SIZE,
                                imgLv = IMG,
                                imageData = bigSpanImage
                        )
                )
                // The count of size-2 images picks the layout. With none, up to eight small images
                // go in one right-hand row. With one, that image shares a right-hand row with up
                // to four small images. With two or more, the first two form one right-hand row
                // and the rest stand alone, with the small images going in fours.
                when(bigImageList.size){
                    0-> set8List(list,smallImageList)
                    1->{
                        setList4R(list,
                                mutableListOf<ImageData>().apply {
                                    this.addAll(bigImageList)
                                },smallImageList)
                    }
                    else->{
                        // Example: three size-2 images give one IMG_RIGHT_LV row holding the first
                        // two, then one IMG row holding the third.
                        val newImageList = bigImageList.take(2).toMutableList()
                        list.add(
                                ImageMapEntity(
                                        spanSize = IMG_IN_SPAN_SIZE,
                                        imgLv = IMG_RIGHT_LV,
                                        imageList = newImageList)
                        )
                        bigImageList.drop(2).forEach {
                            list.add(
                                    ImageMapEntity(
                                            spanSize = IMG_IN_SPAN_SIZE,
                                            imgLv = IMG,
                                            imageData = it
                                    )
                            )
                        }
                        setList4(list, smallImageList)
                    }
                }
            } else {
                // When a group has no single wide image, each size-2 image becomes its own IMG row
                // and size-1 images go in rows of four.
                if (bigImageList.isNotEmpty()) {
                    bigImageList.forEach {
                        list.add(
                                ImageMapEntity(
                                        spanSize = IMG_IN_SPAN_SIZE,
                                        imgLv = IMG,
                                        imageData = it
                                )
                        )
                    }
                }
                if (smallImageList.isNotEmpty()) {
                    setList4(list, smallImageList)
                }
            }
        }
        return list
    }

    /**
     * 最多8个
     */
    private fun set8List(list: MutableList<ImageMapEntity>, imageList: List<ImageData>) {
        // Example: ten images give one IMG_RIGHT_LV row of the first eight, then the remaining two
        // go through setList4 as one IMG_OTHER_LV row.
        if (imageList.size > 8) {
            //列表大于8所以取前8位显示
            val newImageList = imageList.take(8).toMutableList()
            list.add(
                    ImageMapEntity(
                            spanSize = IMG_IN_SPAN_SIZE,
                            imgLv = IMG_RIGHT_LV,
                            imageList = newImageList)
            )
            //8位后的数剩余的数
            val leftImgList = imageList.drop(8)
            if (leftImgList.isNotEmpty()) {
                //剩余大于4位，在分组为4位
                setList4(list, leftImgList)
            }
        }else if (imageList.isNotEmpty()){
            // For one to eight images, take(8) copies the whole list into a single row; an empty
            // list adds nothing.
            list.add(
                    ImageMapEntity(
                            spanSize = IMG_IN_SPAN_SIZE,
                            imgLv = IMG_RIGHT_LV,
                            imageList = imageList.take(8).toMutableList()
                    )
            )
        }
    }

    /**
     * 4个为一组
     */
    private fun setList4(list: MutableList<ImageMapEntity>, imageList: List<ImageData>) {
        // Example: six images are chunked into rows of 4 and 2. Four or fewer go in one row, all
        // at IMG_OTHER_LV.
        if (imageList.size > 4) {
            //对列表重新分组
            val newList = imageList.chunked(4)
            newList.forEach {
                list.add(
                        ImageMapEntity(
                                spanSize = IMG_IN_SPAN_SIZE, imageList = it.toMutableList(),
                                imgLv = IMG_OTHER_LV,
                        )
                )
            }
        } else if (imageList.isNotEmpty()) {
            //少于4时直接一起列出来
            list.add(
                    ImageMapEntity(
                            spanSize = IMG_IN_SPAN_SIZE,
                            imgLv = IMG_OTHER_LV,
                            imageList = imageList.toMutableList()
                    )
            )
        }
    }

    /**
     * dataList already holds the one size-2 image, and up to four small images are appended to it
     * before it becomes the row itself. Example: with seven small images the rows are [big,
     * s1..s4] and then [s5..s7]. If imageList is empty, the size-2 image forms the row on its
     * own.
     */
    private fun setList4R(list: MutableList<ImageMapEntity>, dataList:MutableList<ImageData>, imageList: List<ImageData>){
        if (imageList.size > 4) {
            //如果有图片数多于4，只取前4张，其他的列入下一Item
            dataList.addAll(imageList.take(4))
            list.add(
                    ImageMapEntity(
                            spanSize = IMG_IN_SPAN_SIZE,
                            imgLv = IMG_RIGHT_LV,
                            imageList = dataList
                    )
            )

            //取出前4张后，剩下的按同样解法列入
            setList4(list,imageList.drop(4))
        } else {
            //少于4时直接一起列出来放在同一Item
            dataList.addAll(imageList)
            list.add(
                    ImageMapEntity(
                            spanSize = IMG_IN_SPAN_SIZE,
                            imgLv = IMG_RIGHT_LV,
                            imageList = dataList
                    )
            )
        }
    }
}
