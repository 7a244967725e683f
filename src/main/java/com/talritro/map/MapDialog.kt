/*
 * Bottom sheet that offers navigation from a start point to a destination in one of three map
 * apps. The coordinates and names sit in public fields set by the secondary constructor. onCreate
 * labels each option, adding "(未安装)" for apps that are missing, and wires each click to the
 * matching MapUtil opener. After launching, the sheet dismisses 500 ms later. Clicking the row of
 * an app that isn't installed does nothing, and cancel only dismisses.
 */
package com.talritro.map

import android.content.Context
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.lxj.xpopup.core.BottomPopupView
import com.talritro.R

class MapDialog(context: Context) : BottomPopupView(context) {

    /**
     * 开始地点的 经纬度 名称
     */
    var slat: Double = 0.0
    /**
     * Stays at 0.0, like the other fields' 0.0 or "" defaults, when the dialog is built with only
     * a context.
     */
    var slon: Double = 0.0
    var sname: String = ""

    /**
     * 结束地点的 经纬度 名称
     */
    var dlat: Double = 0.0
    var dlon: Double = 0.0
    var dname: String = ""

    /**
     * Lazy so findViewById runs after the layout is inflated; the first access is in onCreate,
     * after super.onCreate.
     */
    private val gdMapTv by lazy { findViewById<AppCompatTextView>(R.id.gdMapTv) }
    private val baiduMapTv by lazy { findViewById<AppCompatTextView>(R.id.baiduMapTv) }
    private val tencentMapTv by lazy { findViewById<AppCompatTextView>(R.id.tencentMapTv) }
    private val cancelTv by lazy { findViewById<AppCompatTextView>(R.id.cancelTv) }


    constructor(
        context: Context,
        slat: Double = 0.0,
        slon: Double = 0.0,
        sname: String = "",
        dlat: Double = 0.0,
        dlon: Double = 0.0,
        dname: String = "",
    ) : this(context) {
        // Logs the incoming start and end points before they are stored.
        Log.i("=======开始：",
            "lat : " + slat + "  lng : " + slon + "  address : " + sname)

        Log.i("=======结束：",
            "goLat : " + dlat + "  goLng : " + dlon + "  goAddress : " + dname)
        this.slat = slat
        this.slon = slon
        this.sname = sname
        this.dlat = dlat
        this.dlon = dlon
        this.dname = dname
    }

    override fun onCreate() {
        super.onCreate()
        // Installation is checked here for the labels and again on each click, so an app's state
        // is read at both moments.
        gdMapTv.text = if (MapUtil.isGdMapInstalled()) "高德地图" else "高德地图(未安装)"
        baiduMapTv.text = if (MapUtil.isBaiduMapInstalled()) "百度地图" else "百度地图(未安装)"
        tencentMapTv.text = if (MapUtil.isTencentMapInstalled()) "腾讯地图" else "腾讯地图(未安装)"

        gdMapTv.setOnClickListener {
            if (MapUtil.isGdMapInstalled()) {
                MapUtil.openGaoDeNavi(context, slat, slon, sname, dlat, dlon, dname)
                // Dismisses after 500 ms rather than at once, once the map app has been asked to
                // open.
                delayDismiss(500)
            }
        }
        baiduMapTv.setOnClickListener {
            if (MapUtil.isBaiduMapInstalled()) {
                MapUtil.openBaiDuNavi(context, slat, slon, sname, dlat, dlon, dname)
                delayDismiss(500)
            }
        }
        tencentMapTv.setOnClickListener {
            if (MapUtil.isTencentMapInstalled()) {
                MapUtil.openTencentMap(context, slat, slon, sname, dlat, dlon, dname)
                delayDismiss(500)
            }
        }
        cancelTv.setOnClickListener { dismiss() }
    }

    override fun getImplLayoutId(): Int = R.layout.map_layout

}
