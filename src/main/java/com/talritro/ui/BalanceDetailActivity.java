/*
 * Shows the user's balance transactions in a list. initView sets up the toolbar and adapter, then
 * getBalanceDetails fetches the raw response on a background thread. The response is handed
 * through a Message bundle under the key "data" to handler. handler parses the JSON into
 * BalanceDetailsBean and replaces the adapter's list on the main thread. The adapter must exist
 * before the fetch starts, because handler uses it without a null check.
 */
package com.talritro.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talritro.R;
import com.talritro.base.BaseBindingActivity;
import com.talritro.databinding.ActivityBalanceDetailBinding;
import com.talritro.entity.BalanceDetailsBean;
import com.talritro.global.Common;
import com.talritro.net.UniversityException;

public class BalanceDetailActivity extends BaseBindingActivity<ActivityBalanceDetailBinding> {
  private BalanceDetailAdapter adapter;
  /**
   * A Handler built with no Looper argument is bound to the thread that creates it, here the main
   * thread, so setList runs on the UI thread. If parsing gives null or the bean has no data list,
   * the list is left as it is.
   */
  private Handler handler = new Handler(){
    @Override
    public void handleMessage(@NonNull Message msg) {
      super.handleMessage(msg);
      BalanceDetailsBean balanceDetailsBean = GsonUtils.fromJson(msg.getData().getString("data"), BalanceDetailsBean.class);
      if(balanceDetailsBean != null && balanceDetailsBean.getData() != null){
        adapter.setList(balanceDetailsBean.getData());
      }
    }
  };

  @Override
  public int initContentView(Bundle savedInstanceState) {
    return R.layout.activity_balance_detail;
  }

  @Override
  public void initView() {
    initToolbar(binding.toolbar, "交易明细");
    adapter = new BalanceDetailAdapter();
    binding.rvContent.setAdapter(adapter);

    // This must come after the adapter is assigned, since the reply can arrive as soon as the
    // thread starts.
    getBalanceDetails();
  }

  private void getBalanceDetails(){
    new Thread() {
      @Override
      public void run() {
        // With no network the thread just ends and the list stays empty; a UniversityException is
        // printed and a short failure message is shown to the user.
        boolean isNetWorkConnected = Common.verifyNetwork(mContext);
        if (isNetWorkConnected) {
          try {
            String response = Common.getUniversityInfo().getBalanceDetails();
            /* 设置handler对象并且发送message对象的handler */
            Message msg = new Message();
            Bundle data = new Bundle();
            // The key "data" must match the key read in handler.handleMessage.
            data.putString("data", response);
            msg.setData(data);
            handler.sendMessage(msg);
          } catch (UniversityException ex) {
            ex.printStackTrace();
            ToastUtils.showShort("获取交易明细失败");
          }
        }
      }
    }.start();
  }

  /**
   * Binds one transaction row: the content text, the creation time and the signed amount.
   */
  public static class BalanceDetailAdapter extends BaseQuickAdapter<BalanceDetailsBean.DataBean, BaseViewHolder>{

    public BalanceDetailAdapter() {
      super(R.layout.item_balance_details);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BalanceDetailsBean.DataBean dataBean) {
      helper.setText(R.id.tv_name,dataBean.getContent());
      // createtime is a string of seconds; it is parsed to long and multiplied by 1000 to give the
      // milliseconds millis2String expects, e.g. "120" becomes 120000 ms.
      helper.setText(R.id.tv_time,TimeUtils.millis2String(Long.valueOf(dataBean.getCreatetime())*1000));
      // The type string is put in front of the amount, so type "-" with money "5.00" shows
      // "-5.00".
      helper.setText(R.id.tv_balance,dataBean.getType()+dataBean.getMoney());
      // Only an exact "-" type gets the highlight colour; every other type is shown in black.
      if(dataBean.getType().equals("-")){
        helper.setTextColor(R.id.tv_balance, Color.parseColor("#F32424"));
      }else{
        helper.setTextColor(R.id.tv_balance, Color.parseColor("#000000"));
      }
    }
  }
}
