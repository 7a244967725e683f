/*
 * Base fragment that has the camera save a photo to the DCIM folder on external storage and passes
 * the saved file's path to a subclass. getPicCamera builds a date-and-time file name, keeps its
 * full path in filePath and mCurPhotoFile, and starts the capture activity with an output URI. On
 * a successful result for request code 292, onActivityResult takes the path from mCurPhotoFile and
 * calls startPhotoZoom, which hands a non-empty path to reDirect. These path fields carry state
 * from launch to result, so getPicCamera must run before a result is handled; filePath is kept
 * in the saved instance state, so a fragment recreated meanwhile still has both.
 */
package com.talritro.fragment

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.util.Calendar
import java.util.Locale

abstract class BasePhotoFragment : BaseFragment1() {
    /**
     * Request code matched in onActivityResult to pick out this fragment's camera result.
     */
    private val OPEN_RESULT2 = 292
    private var mPictureFile: String? = null
    private var filePath: String? = null
    private var mCurPhotoFile: File? = null
    private val KEY_FILE_PATH = "photo_file_path"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString(KEY_FILE_PATH)
            mCurPhotoFile = filePath?.let { File(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_FILE_PATH, filePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OPEN_RESULT2 && resultCode == Activity.RESULT_OK) {
            val imageUri: Uri?
            imageUri = if (Build.VERSION.SDK_INT >= 24) {
                FileProvider.getUriForFile(activity!!, activity!!.packageName + ".provider",
                    File(filePath))
            } else {
                Uri.fromFile(File(filePath))
            }
            // mCurPhotoFile was built from the same path in getPicCamera, so this yields that
            // file's absolute path.
            filePath = mCurPhotoFile!!.absolutePath
            startPhotoZoom(imageUri)
        }
    }

    private fun startPhotoZoom(imageUri: Uri?) {
        // An empty or null path ends here without calling reDirect.
        if (!TextUtils.isEmpty(filePath)) {
            reDirect(filePath!!)
            return
        }
    }

    /**
     * 调用相机拍照，照片保存到 DCIM 目录
     */
    fun getPicCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // The name is the current date and time, formatted in the China locale, plus ".jpg".
        mPictureFile = DateFormat.format("yyyyMMdd_HHmmss",
            Calendar.getInstance(
                Locale.CHINA)).toString() + ".jpg"
        filePath = getPhotoPath() + mPictureFile!!
        mCurPhotoFile = getPhotoFile()
        val currentapiVersion = Build.VERSION.SDK_INT
        Log.e("jrq", "currentapiVersion====>$currentapiVersion")
        // Below API 24 a file URI goes straight to the camera. From API 24 onward a MediaStore row
        // is inserted with DATA set to filePath, and the returned content URI is passed as the
        // output.
        if (currentapiVersion < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(filePath!!)))
            startActivityForResult(intent, OPEN_RESULT2)
        } else {
            val contentValues = ContentValues(1)
            contentValues.put(MediaStore.Images.Media.DATA, filePath)
            val uri = activity!!.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent, OPEN_RESULT2)
        }
    }

    private fun getPhotoFile(): File {
        return File(filePath)
    }

    fun getPhotoPath(): String {
        return Environment.getExternalStorageDirectory().toString() + "/DCIM/"
    }

    /**
     * Receives the absolute path of the captured photo; what happens next is up to the subclass.
     */
    abstract fun reDirect(path: String)
}
