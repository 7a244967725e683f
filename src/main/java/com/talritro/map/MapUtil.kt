/*
 * Navigation in the map apps installed on the phone: whether each of the three is installed, and
 * opening its route planner from a start to a destination. Positions come from the Baidu location
 * service (BD-09 coordinates): the Baidu app takes them as they are, the Gaode and Tencent apps
 * take GCJ-02, so they are converted for those two.
 */
package com.talritro.map

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.talritro.UniversityApp
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object MapUtil {
    private const val GAODE_PACKAGE = "com.autonavi.minimap"
    private const val BAIDU_PACKAGE = "com.baidu.BaiduMap"
    private const val TENCENT_PACKAGE = "com.tencent.map"

    fun isGdMapInstalled(): Boolean = isInstalled(GAODE_PACKAGE)

    fun isBaiduMapInstalled(): Boolean = isInstalled(BAIDU_PACKAGE)

    fun isTencentMapInstalled(): Boolean = isInstalled(TENCENT_PACKAGE)

    private fun isInstalled(packageName: String): Boolean {
        return try {
            UniversityApp.appContext.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openGaoDeNavi(context: Context, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        val s = bd09ToGcj02(slat, slon)
        val d = bd09ToGcj02(dlat, dlon)
        open(context, GAODE_PACKAGE, "amapuri://route/plan/?sourceApplication=" + context.packageName +
                "&slat=" + s[0] + "&slon=" + s[1] + "&sname=" + Uri.encode(sname) +
                "&dlat=" + d[0] + "&dlon=" + d[1] + "&dname=" + Uri.encode(dname) + "&dev=0&t=0")
    }

    fun openBaiDuNavi(context: Context, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        open(context, BAIDU_PACKAGE, "baidumap://map/direction?origin=" + Uri.encode("latlng:$slat,$slon|name:$sname") +
                "&destination=" + Uri.encode("latlng:$dlat,$dlon|name:$dname") + "&coord_type=bd09ll&mode=driving&src=" + context.packageName)
    }

    fun openTencentMap(context: Context, slat: Double, slon: Double, sname: String, dlat: Double, dlon: Double, dname: String) {
        val s = bd09ToGcj02(slat, slon)
        val d = bd09ToGcj02(dlat, dlon)
        open(context, TENCENT_PACKAGE, "qqmap://map/routeplan?type=drive&from=" + Uri.encode(sname) + "&fromcoord=" + s[0] + "," + s[1] +
                "&to=" + Uri.encode(dname) + "&tocoord=" + d[0] + "," + d[1] + "&referer=" + context.packageName)
    }

    private fun open(context: Context, packageName: String, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(packageName)
        context.startActivity(intent)
    }

    /** BD-09 to GCJ-02: [lat, lng] */
    private fun bd09ToGcj02(lat: Double, lng: Double): DoubleArray {
        val xPi = Math.PI * 3000.0 / 180.0
        val x = lng - 0.0065
        val y = lat - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * xPi)
        val theta = atan2(y, x) - 0.000003 * cos(x * xPi)
        return doubleArrayOf(z * sin(theta), z * cos(theta))
    }
}
