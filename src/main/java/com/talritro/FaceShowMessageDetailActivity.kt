/*
 * Shows one group's notice messages in a vertical list and lets the user clear them. The group id
 * arrives as an Intent extra set by the companion launcher. onCreate inflates the layout, and
 * initComponent then wires the title, the list, and the back and clear controls before fetching
 * the messages for the logged-in uid. Clearing asks for confirmation first. It then calls the
 * clear endpoint with the same group and uid, and on success empties the adapter and closes the
 * screen.
 */
package com.talritro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.hq.http.HttpData
import com.hq.http.api.FaceShowMessageClearApi
import com.hq.http.api.FaceShowNoticeMessageApi
import com.talritro.dialog.DialogUtils
import com.talritro.global.Common
import com.talritro.global.Strings
import com.talritro.newfaceshow.adapter.FaceShowMessageAdapter
import com.talritro.newfaceshow.entity.FaceShowMessageData
import android.widget.RelativeLayout
import android.widget.TextView

class FaceShowMessageDetailActivity : BaseActivity(){
    companion object {
        /**
         * Starts this screen for one group, storing the id under the "groupId" extra that groupId
         * reads back.
         */
        fun message(context: Context,groupId:String) {
            val intent = Intent(context, FaceShowMessageDetailActivity::class.java)
            intent.putExtra("groupId",groupId)
            context.startActivity(intent)
        }
    }
    /**
     * Read once on first use. A missing extra becomes an empty string, which is then sent as is to
     * both the list and the clear requests.
     */
    private val groupId:String by lazy {
        intent.getStringExtra("groupId")?:""
    }
    private val messageAdapter:FaceShowMessageAdapter by lazy {
        FaceShowMessageAdapter()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_show_message_detail)
        initComponent()
    }

    override fun initComponent() {
        findViewById<TextView>(R.id.titleTv).text = getString(R.string.message)
        findViewById<TextView>(R.id.clearTv).text = getString(R.string.clear_text)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = messageAdapter
        // The fetch starts only after the adapter is attached, so the loaded items appear directly
        // in the visible list.
        getMessageList()
        findViewById<RelativeLayout>(R.id.leftlayout).setOnClickListener { finish() }
        // clear runs only after the user confirms the hint dialog, so the list is never cleared by
        // a single tap.
        findViewById<RelativeLayout>(R.id.rightlayout).setOnClickListener { DialogUtils.dialogHint(this, Strings.getString(R.string.hint_clear_message)) { clear() } }
    }
    private fun getMessageList(){
        val uid = Common.getLoginResult(mContext).uid
        val faceShowNoticeMessageApi = FaceShowNoticeMessageApi()
        faceShowNoticeMessageApi.setGroupid(groupId)
        faceShowNoticeMessageApi.setUid(uid)
        EasyHttp.get(this)
            .api(faceShowNoticeMessageApi)
            .request(object : OnHttpListener<HttpData<List<FaceShowMessageData>>> {
                override fun onSucceed(data: HttpData<List<FaceShowMessageData>>) {
                    Log.i("++++++++++",data.toString())
                    if (data.isRequestSucceed) {
                        // A failed or empty response leaves the current list untouched; on first
                        // load that list is empty.
                        if (data.data.isNotEmpty()) {
                            messageAdapter.setList(data.data)
                        }
                    }
                }
                // Network failures are ignored, so the list simply stays as it was.
                override fun onFail(e: Exception?) {

                }
            })
    }
    internal fun clear(){
        val uid = Common.getLoginResult(mContext).uid
        val faceShowMessageClearApi = FaceShowMessageClearApi()
        faceShowMessageClearApi.setGroupid(groupId)
        faceShowMessageClearApi.setUid(uid)
        EasyHttp.get(this)
            .api(faceShowMessageClearApi)
            .request(object : OnHttpListener<HttpData<Any>> {
                override fun onSucceed(data: HttpData<Any>) {
                    // The list is emptied and the screen closed only when the server reports
                    // success; otherwise the screen stays open with its messages.
                    if (data.isRequestSucceed) {
                        messageAdapter.setNewInstance(ArrayList())
                        finish()
                    }
                }
                override fun onFail(e: Exception?) {

                }
            })
    }
}
