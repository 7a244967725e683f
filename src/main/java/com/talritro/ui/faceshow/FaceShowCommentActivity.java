/*
 * A comment screen shared by three sources: a face-show picture, a moving/bulletin post and a
 * vote. Each launch helper stores a "from" code and the source's ids in the intent. getCommentList
 * and sendComment branch on from, and for posts also on mType, to pick the list and send APIs.
 * Replies pass through onHttpListener into the adapter, and setUI plus the LocationUserData event
 * mark commenters who are nearby. The input area switches between the soft keyboard and an emoji
 * grid whose picks insert "[name]" image spans. currentCommentBean holds the comment being replied
 * to until a send succeeds.
 */
package com.talritro.ui.faceshow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.KeyboardUtils;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.GetRequest;
import com.hq.http.HttpData;
import com.hq.http.api.BannerCommentListApi;
import com.hq.http.api.BannerCommentSendApi;
import com.hq.http.api.BullCommentListApi;
import com.hq.http.api.BullCommentSendApi;
import com.hq.http.api.FaceShowCommentListApi;
import com.hq.http.api.FaceShowCommentSendApi;
import com.hq.http.api.VoteCommentListApi;
import com.hq.http.api.VoteCommentSendApi;
import com.talritro.GalleryDetailActivity;
import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.base.BaseBindingActivity;
import com.talritro.databinding.ActivityFaceShowCommentBinding;
import com.talritro.newfaceshow.entity.LocationUserData;
import com.talritro.newfaceshow.utils.EmojiUtil;
import com.talritro.newfaceshow.utils.LocationUserId;
import com.talritro.ui.faceshow.adapter.EmojiAdapter;
import com.talritro.ui.faceshow.adapter.FaceShowCommentAdapter;
import com.talritro.ui.faceshow.bean.FaceShowCommentBean;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FaceShowCommentActivity extends BaseBindingActivity<ActivityFaceShowCommentBinding> implements View.OnTouchListener {

  //评论来源 1:脸秀列表 2:广场 3:投票
  private static final int TYPE_FACESHOW = 1;
  private static final int TYPE_MOVING = 2;
  private static final int TYPE_VOTE = 3;

  private FaceShowCommentAdapter adapter;
  /**
   * Null means a top-level comment. Tapping a comment's text or time sets it, a successful send
   * clears it, and its user's uid becomes the reply target.
   */
  private FaceShowCommentBean currentCommentBean;
  private String picID;
  /**
   * Holds one of the TYPE_ codes. It is 0 when the extra is missing, in which case no branch in
   * getCommentList matches.
   */
  private int from;

  /**
   * Used only for the moving source: 0 selects the Banner APIs and any other value selects the
   * Bull APIs.
   */
  private int mType;
  private int mBulletinid;
  private String mGroupId;
  private int mVoteid;
  private String mMessageid;

  private EmojiAdapter emojiAdapter;
  /**
   * Mirrors whether emojiLayout is visible; only showEmoji and hideEmoji change it.
   */
  private boolean isEmoji = false;

  public static void launchFromFaceShow(Context context, String picID){
    Intent intent = new Intent(context, FaceShowCommentActivity.class);
    intent.putExtra("picID", picID);
    intent.putExtra("from", TYPE_FACESHOW);
    context.startActivity(intent);
  }

  /**
   * type is forwarded so the comment calls can choose between the Banner and Bull endpoints.
   */
  public static void launchFromMovingDetail(Context context, int bulletinid, String groupId, int type){
    Intent intent = new Intent(context, FaceShowCommentActivity.class);
    intent.putExtra("bulletinid", bulletinid);
    intent.putExtra("group_id", groupId);
    intent.putExtra("from", TYPE_MOVING);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  public static void launchFromVote(Context context, int voteid, String messageid, int type){
    Intent intent = new Intent(context, FaceShowCommentActivity.class);
    intent.putExtra("voteid", voteid);
    intent.putExtra("messageid", messageid);
    intent.putExtra("from", TYPE_VOTE);
    intent.putExtra("type", type);
    context.startActivity(intent);
  }

  @Override
  public int initContentView(Bundle savedInstanceState) {
    return R.layout.activity_face_show_comment;
  }

  @Override
  public void initView() {
    initToolbar(binding.toolbar, "评论");
    // Registered without a guard and unregistered in onDestroy; this is needed to receive
    // LocationUserData events.
    EventBus.getDefault().register(this);
    picID = getIntent().getStringExtra("picID");
    // Extras that don't belong to the launching source default to 0 or null.
    mBulletinid = getIntent().getIntExtra("bulletinid", 0);
    mGroupId = getIntent().getStringExtra("group_id");
    mType = getIntent().getIntExtra("type", 0);
    mVoteid = getIntent().getIntExtra("voteid", 0);
    mMessageid = getIntent().getStringExtra("messageid");
    from = getIntent().getIntExtra("from", 0);

    // The face-show list request sends no page and always replaces the list, so load-more would
    // only fetch the same data again.
    if(from == TYPE_FACESHOW){
      binding.refresh.setEnableLoadMore(false);
    }

    emojiAdapter = new EmojiAdapter();
    binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 8));
    binding.recyclerView.setAdapter(emojiAdapter);
    emojiAdapter.setNewInstance(EmojiUtil.getEmojiList());

    // Sends an empty uid for a top-level comment, or the uid of the user being replied to.
    binding.commentBtn.setOnClickListener((View view) -> {
      if (currentCommentBean == null) {
        this.sendComment("");
      } else {
        this.sendComment(currentCommentBean.getUser().getUid());
      }
    });

    binding.refresh.setOnTouchListener(this);
    binding.commentEditBox.setOnClickListener(sendTextClickListener);
    binding.commentEditBox.setOnFocusChangeListener(sendTextFocusChangeListener);
    binding.emojiIv.setOnClickListener(v -> {
      // When the panel is open, the icon closes it and brings the keyboard back; otherwise it
      // opens the panel, which hides the keyboard.
      if (isEmoji) {
        hideEmoji();
        //显示出键盘
        KeyboardUtils.showSoftInput(this);
      } else {
        showEmoji();
      }
    });
    emojiAdapter.setOnItemClickListener((adapter, view, position) -> {
      ImageView imageView = view.findViewById(R.id.emotion);
      if (imageView == null) {
        return;
      }

      Drawable emotionDrawable = imageView.getDrawable();
      // Only bitmap drawables are inserted; a tap on any other kind of drawable is ignored.
      if (emotionDrawable instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) emotionDrawable).getBitmap();

        String emotionName = emojiAdapter.getData().get(position);

        final Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        int emojiSize = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
        // A non-positive dimension gives zero bounds, so the span would draw at zero size.
        int width = emojiSize > 0 ? emojiSize : 0;
        int height = emojiSize > 0 ? emojiSize : 0;
        drawable.setBounds(/*left*/0, /*top*/0, /*right*/width, /*bottom*/height);
        ImageSpan imageSpan = new ImageSpan(drawable);
        SpannableString spannableString = new SpannableString("[" + emotionName + "]");
        // The span covers the whole bracketed text, so the box shows the image while getText still
        // holds "[name]". That is the text sendComment sends and the unit delIconIv deletes.
        spannableString.setSpan(imageSpan, /*start*/0, /*end*/spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int cursor = binding.commentEditBox.getSelectionStart();
        Editable editable = binding.commentEditBox.getEditableText();
        editable.insert(cursor, spannableString);
      }
    });

    //监听刷新
    binding.refresh.setOnRefreshListener(new OnRefreshLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The loading indicator is closed at once, before the request returns; page has already
        // advanced, and a failed request steps it back.
        getCommentList(false);
        refreshLayout.finishLoadMore();
      }

      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        getCommentList(true);
        refreshLayout.finishRefresh();
      }
    });

    adapter = new FaceShowCommentAdapter();
    binding.rvContent.setAdapter(adapter);
    binding.rvContent.setLayoutManager(new LinearLayoutManager(this));

    // Only these child views get click callbacks; the content and time start a reply, and the
    // avatar and name open the profile.
    adapter.addChildClickViewIds(R.id.tv_content,R.id.iv_avatar,R.id.tv_name,R.id.tv_time);
    adapter.setOnItemChildClickListener(((adapter, view, position) -> {
      // The adapter holds BaseNode items, so each one is cast back to the comment bean.
      FaceShowCommentBean item = (FaceShowCommentBean) this.adapter.getItem(position);
      if(view.getId() == R.id.tv_content || view.getId() == R.id.tv_time){
        //显示出键盘
        KeyboardUtils.showSoftInput(this);

        currentCommentBean = item;
        binding.commentEditBox.setHint("回复" + item.getUser().getName() + ":");
        binding.commentEditBox.setFocusable(true);
        binding.commentEditBox.setFocusableInTouchMode(true);
        binding.commentEditBox.requestFocus();
      }else if(view.getId() == R.id.iv_avatar || view.getId() == R.id.tv_name){
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("fuid", item.getUser().getUid());
        startActivity(intent);
      }
      // Any child click closes the emoji panel.
      hideEmoji();
    }));

    binding.delIconIv.setOnClickListener(v -> {
      int cursor = binding.commentEditBox.getSelectionStart();
      String textContent = binding.commentEditBox.getText().toString();
      // Deletes one emoji as a unit. If the character before the cursor is "]" and a "[" comes at
      // or before it, everything from that "[" to the cursor is removed. For example, "hi[smile]"
      // with the cursor at 9 finds "[" at 2 and leaves "hi". Otherwise one character is deleted.
      if (cursor > 0) {
        //取光标前一个字符
        String lastWords = textContent.substring(cursor - 1, cursor);
        //找到光标前最后一个[
        int chartAt = textContent.lastIndexOf("[", cursor - 1);
        if ("]".equals(lastWords) && chartAt >= 0) {
          binding.commentEditBox.getText().delete(chartAt, cursor);
        } else {
          binding.commentEditBox.getText().delete(cursor - 1, cursor);
        }
      }
    });

    getCommentList(true);
  }

  /**
   * Focusing the edit box closes the emoji panel so that the panel and the keyboard never show
   * together.
   */
  private View.OnFocusChangeListener sendTextFocusChangeListener = (v, hasFocus) -> {
    if (hasFocus) {
      hideEmoji();
    }
  };


  private View.OnClickListener sendTextClickListener = v -> {
    hideEmoji();
  };

  /**
   * hideEmoji changes state only when the panel is visible, so calling it again does nothing.
   */
  private void hideEmoji() {
    ConstraintLayout emojiLayout = binding.emojiLayout;
    if (emojiLayout.getVisibility() == View.VISIBLE) {
      emojiLayout.setVisibility(View.GONE);
      isEmoji = false;
      binding.emojiIv.setSelected(false);
    }
  }

  private void showEmoji() {
    // The keyboard is hidden first so the panel takes its place.
    hideSoftKeyboard();

    ConstraintLayout emojiLayout = binding.emojiLayout;
    if (emojiLayout.getVisibility() == View.GONE) {
      emojiLayout.setVisibility(View.VISIBLE);
      isEmoji = true;
      binding.emojiIv.setSelected(true);
    }
  }

  /**
   * The current page, shared by refresh and load-more. A refresh resets it to 1 and each load-more
   * adds one, so the second load-more requests page 3.
   */
  private int page = 1;
  private void getCommentList(boolean refresh){
    if (refresh) {
      page = 1;
    } else {
      page++;
    }

    if(from == TYPE_FACESHOW){
      FaceShowCommentListApi facesHowCommentListApi = new FaceShowCommentListApi();
      facesHowCommentListApi.setGalleryid(picID);
      EasyHttp.get(this)
          .api(facesHowCommentListApi)
          .request(onHttpListener(true));
    }else if(from == TYPE_VOTE){
      VoteCommentListApi voteCommentListApi =new VoteCommentListApi(mMessageid, String.valueOf(mVoteid), String.valueOf(page));

      EasyHttp.get(this)
          .api(voteCommentListApi)
          .request(onHttpListener(refresh));
    }else if(from == TYPE_MOVING){
      // As in sendComment, mType 0 chooses the Banner APIs and any other value chooses the Bull
      // APIs.
      if (mType == 0) {
        BannerCommentListApi bannerCommentListApi = new BannerCommentListApi(mBulletinid, page, mType, mGroupId);
        EasyHttp.get(this)
            .api(bannerCommentListApi)
            .request(onHttpListener(refresh));
      } else {
        BullCommentListApi bullCommentListApi = new BullCommentListApi(mBulletinid, page, mType, mGroupId);
        EasyHttp.get(this)
            .api(bullCommentListApi)
            .request(onHttpListener(refresh));
      }
    }
  }

  /**
   * refresh decides whether results replace the list or are appended. A null or empty result
   * leaves the list untouched, so a refresh that returns nothing keeps the old items. A failed
   * load-more steps page back so the same page is requested again.
   */
  private OnHttpListener<HttpData<List<FaceShowCommentBean>>> onHttpListener(boolean refresh){
    return new OnHttpListener<HttpData<List<FaceShowCommentBean>>>() {
      @Override
      public void onSucceed(HttpData<List<FaceShowCommentBean>> result) {
        if(result.getData() != null && result.getData().size() > 0){
          // Nearby flags are set before the items reach the adapter, so rows bind with them
          // already in place.
          setUI(result.getData());
          if(refresh){
            adapter.setList(result.getData());
          }else{
            adapter.addData(result.getData());
          }
        }
      }

      @Override
      public void onFail(Exception e) {
        if (!refresh) {
          page--;
        }
      }
    };
  }

  /**
   * Marks each comment as nearby when its uid is in LocationUserId.userList. When that list is
   * empty, the flags are left as they were parsed.
   */
  private void setUI(List<FaceShowCommentBean> faceShowCommentBeans){
    for (int i = 0; i < faceShowCommentBeans.size(); i++) {
      FaceShowCommentBean app = faceShowCommentBeans.get(i);
      if (LocationUserId.userList.size() > 0) {
        app.setNearby(LocationUserId.userList.contains(app.getUid()));
      }
    }
  }

  /**
   * Delivered on the main thread. It recomputes the nearby flag for every loaded comment from the
   * event's list and redraws the rows.
   */
  public void onEventMainThread(LocationUserData locationUserData) {
    Log.i("++++++++++", "在场用户2 ：" + locationUserData.toString());
    List<BaseNode> list = adapter.getData();
    for (int i = 0; i < list.size(); i++) {
      FaceShowCommentBean app = (FaceShowCommentBean) list.get(i);
      app.setNearby(locationUserData.getList().contains(app.getUid()));
      adapter.notifyDataSetChanged();
    }

  }

  private void sendComment(String uid){
    String content = binding.commentEditBox.getText().toString();
    // Only a completely empty box is rejected; whitespace-only text is sent.
    if(TextUtils.isEmpty(content)){
      showToast("评论内容不能为空");
      return;
    }

    // The API is chosen from from and mType in the same way as in getCommentList, with the reply
    // target added only when uid is not empty.
    GetRequest getRequest = null;
    if(from == TYPE_FACESHOW){
      FaceShowCommentSendApi facesHowCommentSendApi = new FaceShowCommentSendApi();
      facesHowCommentSendApi.setContent(content);
      facesHowCommentSendApi.setGalleryid(picID);
      if (!TextUtils.isEmpty(uid)) {
        facesHowCommentSendApi.setToUid(uid);
      }
      getRequest = EasyHttp.get(this).api(facesHowCommentSendApi);
    }else if(from == TYPE_VOTE){
      VoteCommentSendApi voteCommentSendApi = new VoteCommentSendApi(mMessageid, String.valueOf(mVoteid), content);
      if (!TextUtils.isEmpty(uid)) {
        voteCommentSendApi.setToUid(uid);
      }
      getRequest = EasyHttp.get(this).api(voteCommentSendApi);
    }else if(from == TYPE_MOVING){
      if(mType == 0){
        BannerCommentSendApi bannerCommentSendApi = new BannerCommentSendApi(mBulletinid, content);
        if (!TextUtils.isEmpty(uid)) {
          bannerCommentSendApi.setToUid(uid);
        }
        getRequest = EasyHttp.get(this).api(bannerCommentSendApi);
      }else{
        BullCommentSendApi bullCommentSendApi = new BullCommentSendApi(mBulletinid, content);
        if (!TextUtils.isEmpty(uid)) {
          bullCommentSendApi.setToUid(uid);
        }
        getRequest = EasyHttp.get(this).api(bullCommentSendApi);
      }
    }

    // On success the box, hint and reply target are reset, the keyboard is hidden and page 1 is
    // reloaded so the new comment appears.
    getRequest.request(new OnHttpListener<HttpData<Object>>() {
      @Override
      public void onSucceed(HttpData<Object> result) {
        showToast("评论成功");

        //清空输入框
        binding.commentEditBox.setHint(getString(R.string.write_your_comment));
        binding.commentEditBox.setText("");
        //清空当前的评论对象
        currentCommentBean = null;

        //隐藏键盘
        KeyboardUtils.hideSoftInput(FaceShowCommentActivity.this);
        //刷新评论列表
        getCommentList(true);
        if (from == TYPE_FACESHOW) {
          sendBroadcast(new Intent(GalleryDetailActivity.ACTION_COMMENT_SUCCESS));
        }

        if(isEmoji){
          hideEmoji();
        }
      }

      @Override
      public void onFail(Exception e) {
        showToast("评论失败");
      }
    });

  }

  /**
   * Does nothing when no view has focus, since there is no window token to hide the keyboard from.
   */
  public void hideSoftKeyboard(View currentFocus) {
    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (null != currentFocus) {
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }
  }

  /**
   * 隐藏输入法
   */
  public void hideSoftKeyboard() {
    hideSoftKeyboard(getCurrentFocus());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Matches the unconditional register in initView.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // A touch starting on the list area closes the emoji panel and the keyboard.
    if (v.getId() == binding.refresh.getId()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        if (binding.emojiLayout.getVisibility() == View.VISIBLE) {
          isEmoji = false;
          hideEmoji();
        }
        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
          InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
      }
    }
    // Returning false lets the refresh layout still handle the touch, so scrolling and
    // pull-to-refresh keep working.
    return false;
  }
}
