/*
 * Keeps a launcher icon badge count as an integer in shared preferences and shows it on the
 * launcher icon. autoNumber adds one to the stored count and displays it. reduceNumber subtracts
 * from the count and then either displays what remains or clears the badge. setBadgerNum chooses a
 * vendor-specific EquipmentBadger call by device manufacturer and falls back to ShortcutBadger.
 * Both public methods save the count with commit, which writes synchronously, after the badge has
 * been updated.
 */
package com.talritro.badger

import android.content.SharedPreferences
import android.os.Build
import com.talritro.UniversityApp
import com.cynora.thinkchatsdk.SharedStorage
import me.leolin.shortcutbadger.ShortcutBadger
import java.util.Locale

object BadgerUtil {
    //获取shareference实例
    private val sharedPreferences: SharedPreferences by lazy {
        SharedStorage.getCoreSharedPreferences(UniversityApp.appContext)
    }
    //角标手动减少推送数量
    fun reduceNumber(number: Int) {
        val editor = sharedPreferences.edit()
        if (number > 0) {
            // Example: stored 5, number 2 gives 3, which is stored and shown; number 7 gives -2,
            // which takes the else branch, storing 0 and removing the badge.
            val nowNumber = sharedPreferences.getInt("badger_number_key", 0)
                .minus(number)
            if (nowNumber > 0) {
                editor.putInt("badger_number_key", nowNumber)
                // On Xiaomi a reduced nonzero count is stored but not pushed to the launcher; only
                // increments and full clears reach it there.
                if (Build.MANUFACTURER.uppercase(Locale.ROOT) != "XIAOMI") {
                    setBadgerNum(nowNumber)
                }
            } else {
                editor.putInt("badger_number_key", 0)
                removeCount()
            }
        } else  {
            editor.putInt("badger_number_key", 0)
            removeCount()
        }
        editor.commit()
    }
    //角标在自己的app中自动增加
    fun autoNumber() {
        val number = sharedPreferences.getInt("badger_number_key", 0)
            .plus(1)
        val editor = sharedPreferences.edit()
        editor.putInt("badger_number_key", number)
        setBadgerNum(number)
        editor.commit()
    }
    //根据手机厂商，得到不同的角标设置
    private fun setBadgerNum(lastNumber: Int) {
        // Negative counts return without touching the badge, so only zero or positive values reach
        // a vendor call.
        if (lastNumber < 0) {
            return
        }
        when (Build.MANUFACTURER.uppercase(Locale.ROOT)) {
            "SAMSUNG" -> EquipmentBadger.setSamsungBadge(lastNumber, UniversityApp.appContext)
            "OPPO" -> EquipmentBadger.setBadgeNumber(lastNumber, UniversityApp.appContext)
            "VIVO" -> EquipmentBadger.setVBadge(lastNumber, UniversityApp.appContext)
            "HUAWEI" -> EquipmentBadger.setHuaweiBadge(lastNumber, UniversityApp.appContext)
            "XIAOMI" -> EquipmentBadger.setNotificationBadge(lastNumber, UniversityApp.appContext)
            else -> ShortcutBadger.applyCount(UniversityApp.appContext, lastNumber)
        }
    }
    //移除所有角标
    private fun removeCount() {
        // Clears through the vendor-specific path with 0, then also through ShortcutBadger.
        setBadgerNum(0)
        ShortcutBadger.removeCount(UniversityApp.appContext)
    }


}
