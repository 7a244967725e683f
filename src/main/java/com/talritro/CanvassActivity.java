/*
 * Screen for spreading a vote or a shared message. With the "jump" extra at 0 it shows canvass
 * hint steps; with 1 it acts as a plain share page. onCreate reads the extras and builds the UI,
 * and building the UI already opens the share dialog. At the same time a background thread fetches
 * a vote code or a share code into mVoteCode or mShareCode. The share callback builds its link
 * from whichever code has arrived by then. A grid of menu items, four per row, reopens the dialog
 * or starts the friend, group and phone-contact screens, passing them the same extras.
 */
package com.talritro;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.dialog.GridViewMenuItem;
import com.talritro.entity.AppState;
import com.talritro.entity.AppStateNew;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.LogUtil;
import com.talritro.global.ScreenUtils;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.share.ShareDialogUtil;
import com.talritro.share.ShareRequest;
import com.talritro.share.ShareUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class CanvassActivity extends BaseActivity {
	private LinearLayout mControlLayout;
	/**
	 * Sets both the width of each grid item and where rows break in initControl.
	 */
	final int columCount = 4;
	/**
	 * Taken from the "message" extra. getShareCode reads its sender id and message id, and the
	 * picker screens receive it in their bundles.
	 */
	private TCMessage mMessage = null;
	private String mGroupId;
	private String mGroupName;
	private TextView mHintTextView;
	private TextView mFirstTitleTextView;
	private TextView mSecondTitleTextView;
	private TextView mThirdTitleTextView;
	private LinearLayout hintLayout;
	private String mShareContent;
	private String mVoteCode;
	/**
	 * Both codes start empty and are filled later by the fetch threads, so a link built before a
	 * reply uses the empty value.
	 */
	private String mShareCode;
	/**
	 * Selects the title, whether the hint steps are visible, which code is fetched, and the jump
	 * type passed on to saving and sharing.
	 */
	private int mJumpType;
	private int mVoteId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initComponent and the fetch threads, which all read mContext.
		mContext = this;
		setContentView(R.layout.canvass_view);
		mGroupId = getIntent().getStringExtra("groupid");
		mGroupName = getIntent().getStringExtra("groupname");
		mMessage = (TCMessage) getIntent().getSerializableExtra("message");
		mVoteId = getIntent().getIntExtra("voteid", 0);
		mJumpType = getIntent().getIntExtra("jump", 0);// 有0拉票，1是分享
		mShareContent = getIntent().getStringExtra("share_content");
		picUrl = getIntent().getStringExtra("picUrl");
		mShareCode = "";
		mVoteCode = "";
		// initComponent ends by calling share(), so the dialog appears before the code request
		// below has been started.
		initComponent();

		if (mJumpType == 1) {
			getShareCode();
		} else {
			getVoteCode();
		}
	}

	/**
	 * With no network, posts 11306 to mBaseHandler and returns. Otherwise it calls voteGetCode on
	 * a new thread. A null reply, code 1 or an exception leaves mVoteCode empty and shows a
	 * load-error toast, or the timeout text for a UniversityException.
	 */
	private void getVoteCode() {
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					AppState result = Common.getUniversityInfo().voteGetCode(mVoteId);

					if (result == null || result.code == 1) {
						Common.sendMsg(mBaseHandler, 11113, Strings.getString(R.string.load_error));
					} else {
						// Concatenating with "" turns voteCode into the string that is later
						// appended to the share link.
						mVoteCode = "" + result.voteCode;
						LogUtil.e("生成的拉票邀请码是：" + mVoteCode);
					}

				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11113, Strings.getString(R.string.load_error));
				} catch (UniversityException e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					Common.sendMsg(mBaseHandler, 11113, Strings.getString(R.string.load_error));
				}
			}
		}.start();
	}

	@Override
	void initComponent() {
		setTitleContent(R.drawable.back_btn, 0,
				mJumpType == 1 ? Strings.getString(R.string.share) : Strings.getString(R.string.canvass_title));
		mLeftBtn.setOnClickListener(this);

		mControlLayout = (LinearLayout) findViewById(R.id.control);
		hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
		mHintTextView = (TextView) findViewById(R.id.hint_txt);
		mHintTextView.setText(Strings.getString(R.string.canvass_hint));

		if (mJumpType == 1) {
			mHintTextView.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
		} else {
			mHintTextView.setVisibility(View.VISIBLE);
			hintLayout.setVisibility(View.VISIBLE);
			mFirstTitleTextView = (TextView) findViewById(R.id.first_title);
			mSecondTitleTextView = (TextView) findViewById(R.id.second_title);
			mThirdTitleTextView = (TextView) findViewById(R.id.thread_title);
			mFirstTitleTextView.setText(Html.fromHtml(Strings.getString(R.string.first_step_title)));
			mSecondTitleTextView.setText(Strings.getString(R.string.second_step_title));
			mThirdTitleTextView.setText(Strings.getString(R.string.thred_step_title));
		}
		initControl();

		share();
	}

	/**
	 * Unlike getVoteCode, it returns silently when there is no network. It sends the logged-in
	 * uid, group id, share content and the message's sender and id, and stores result.data. A
	 * UniversityException posts 11307 with the timeout text; any other exception posts 11113.
	 */
	private void getShareCode() {
		if (!Common.getNetWorkState()) {
			return;
		}

		new Thread() {
			@Override
			public void run() {
				try {
					AppStateNew result = Common.getUniversityInfo().getShareCode(
							Common.getLoginResult(mContext).uid, mGroupId, mShareContent, mMessage.getFromId(),
							mMessage.getMessageID());

					if (result == null || result.code == 1) {

					} else {
						mShareCode = result.data;
						LogUtil.e("生成的邀请码是：" + mShareCode);
					}

				} catch (UniversityException e) {
					e.printStackTrace();

					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				} catch (Exception e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				}
			}
		}.start();
	}

	/**
	 * Builds the menu from two parallel string arrays. The loop runs over the icon array's length,
	 * so the title array must be at least that long.
	 */
	private void initControl() {
		List<GridViewMenuItem> data = new ArrayList<GridViewMenuItem>();

		String[] gridMenu = Strings.getStringArray(R.array.canvass_title_array);
		String[] gridMenu_icon = Strings.getStringArray(R.array.canvass_title_icon_array);

		for (int i = 0; i < gridMenu_icon.length; i++) {
			GridViewMenuItem item = new GridViewMenuItem(i, gridMenu_icon[i],
					gridMenu[i]);
			data.add(item);
		}

		// Splits the screen width evenly; for example, 1080 px / 4 gives 270 px per item.
		int gridSize = ScreenUtils.getScreenWidth(mContext) / columCount;
		// Rounds up so a partial last row still gets built: 4 items give 1 row, 5 items give 2.
		int rowCount = data.size() % columCount == 0 ? data.size() / columCount : data.size() / columCount + 1;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		FeatureFunction.dip2px(mContext, 5);

		int count = 0;
		for (int row = 0; row < rowCount; row++) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			// Starts at the first item not yet placed and stops after every fourth item, saving
			// that index in count for the next row. With 6 items, row 0 takes 0–3 and row 1 takes
			// 4–5, ending when the data runs out.
			for (int index = count; index < data.size();) {
				// A final copy is needed so the click listener can capture this item's index.
				final int itemIndex = index;
				LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.gridview_menu_item, null);
				LinearLayout.LayoutParams layoutParams = null;
				layoutParams = new LinearLayout.LayoutParams(gridSize, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(layoutParams);
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				// Weight 1 spreads any leftover row width evenly across the items.
				layoutParams.weight = 1;

				ImageView menuImg = (ImageView) view.findViewById(R.id.menu_icon);
				menuImg.setImageResource(data.get(index).resource_id);
				menuImg.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 60),
						FeatureFunction.dip2px(mContext, 60)));

				TextView menuText = (TextView) view.findViewById(R.id.menu_text);
				menuText.setText(data.get(index).menu_name);
				menuText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

				linearLayout.addView(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view1) {
						// The item index is mapped to its action by position, so the order of the
						// resource arrays must match these cases. 0 reopens the share dialog; 1, 2
						// and 3 start the friend, group and phone-contact screens with tags 6, 5
						// and 4.
						switch (itemIndex) {
						case 0: {
							share();
						}
							break;
						case 1: {
							Intent intent = new Intent();
							intent.setClass(mContext, CanvassFriendsActivity.class);
							intent.putExtra("tag", 6);
							intent.putExtra("jump", mJumpType);
							intent.putExtra("voteid", mVoteId);
							intent.putExtra("fromgroupid", mGroupId);
							intent.putExtra("share_content", mShareContent);
							Bundle bundle = new Bundle();
							bundle.putSerializable("message", mMessage);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;
						case 2: {
							Intent intent = new Intent();
							intent.setClass(mContext, CanvassGroupActivity.class);
							intent.putExtra("tag", 5);
							intent.putExtra("jump", mJumpType);
							intent.putExtra("voteid", mVoteId);
							intent.putExtra("fromgroupid", mGroupId);
							intent.putExtra("share_content", mShareContent);
							Bundle bundle = new Bundle();
							bundle.putSerializable("message", mMessage);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;
						case 3: {
							Intent intent = new Intent();
							intent.setClass(mContext, TelPhoneContactActivity.class);
							intent.putExtra("tag", 4);
							intent.putExtra("fromgroupid", mGroupId);
							intent.putExtra("jump", mJumpType);
							intent.putExtra("voteid", mVoteId);
							// Only the phone-contact screen gets the download text and app address
							// appended to the share content; the other screens get it unchanged.
							intent.putExtra("share_content", mShareContent
									+ Strings.getString(R.string.download_app_url) + "http://app.votehub.example");
							Bundle bundle = new Bundle();
							bundle.putSerializable("message", mMessage);
							intent.putExtras(bundle);
							startActivity(intent);
						}
							break;
						default:
							break;
						}
					}
				});
				index++;
				if (index % columCount == 0) {
					count = index;
					break;
				}

			}

			mControlLayout.addView(linearLayout);
		}
	}
	/**
	 * Comes from the "picUrl" extra and is passed to ShareUtil as the share image.
	 */
	private String picUrl;

	/**
	 * Opens the share dialog with two callbacks, both returning Unit.INSTANCE as Kotlin lambdas
	 * require. The first, in canvass mode only, shows the hint layout when it receives 0 and hides
	 * it otherwise. The second takes the selected share target, builds the text and link, records
	 * the share through saveShare, and starts ShareUtil.share.
	 */
	private void share() {

		ShareDialogUtil.INSTANCE.dialog(this, 0, integer -> {
            if (mJumpType == 0) {
                if (integer == 0)
                    hintLayout.setVisibility(View.VISIBLE);
                else
                    hintLayout.setVisibility(View.GONE);
            }
			return Unit.INSTANCE;
		}, integer -> {
            String content = mShareContent + Strings.getString(R.string.download_app_url)
                    + "http://app.votehub.example";
            // Maps this screen's mode to the value that saveShare and ShareUtil receive: share
            // mode (1) becomes 2, canvass mode (0) becomes 1.
            int jumpType;
            if (mJumpType == 1)
                jumpType = 2;
            else
                jumpType = 1;

            Common.saveShare(mContext, jumpType, mVoteId);

            // Uses the vote-code link when nobody is logged in or mShareCode is still its initial
            // value, otherwise the share-code link. ShareRequest.shareType(integer) sits between
            // the base link and the code.
            String url = Common.getLoginResult(mContext) == null || mShareCode == "" ?
                    "http://app.votehub.example/index.php?code=1" + ShareRequest.shareType(integer) + mVoteCode :
                    "http://app.votehub.example/index.php?code=9" + ShareRequest.shareType(integer) + mShareCode;
            ShareUtil.share(this, url, null
                    , picUrl, content, integer, mVoteId, jumpType, new UMShareListener() {
                        // The progress dialog is shown on start and hidden on every outcome. Only
                        // a successful result is passed on to ShareRequest.shareHandle.
                        @Override
                        public void onStart(SHARE_MEDIA shareMedia) {
                            showProgressDialog("");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA shareMedia) {
                            hideProgressDialog();
                            ShareRequest.shareHandle(CanvassActivity.this, shareMedia);
                        }

                        @Override
                        public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                            hideProgressDialog();
                            showToast("失败：" + throwable.getMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA shareMedia) {
                            hideProgressDialog();
                            showToast("取消了");
                        }
                    });
			return Unit.INSTANCE;
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to UMShareAPI so it can complete shares that went through
		// other apps.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.left_btn:
			// The title bar's left button closes the screen.
			finish();
			break;
		default:

			break;
		}

	}

}
