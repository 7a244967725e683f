/*
 * Opens MapDialog as a non-draggable bottom popup that is destroyed on dismiss. The start point is
 * MainActivity's stored mLat, mLng and addressName, and the destination comes from the arguments.
 */
package com.talritro.map

import android.content.Context
import com.lxj.xpopup.XPopup
import com.talritro.MainActivity

object MapDialogUtil {
    /**
     * Omitted destination arguments default to 0.0 and an empty name.
     */
    fun dialog(context: Context, dlat: Double = 0.0, dlon: Double = 0.0, dname: String = "") {
        XPopup.Builder(context).isDestroyOnDismiss(true).enableDrag(false)
            .asCustom(MapDialog(context,
                MainActivity.mLat,
                MainActivity.mLng,
                MainActivity.addressName,
                dlat,
                dlon,
                dname))
            .show()
    }
}
