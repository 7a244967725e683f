/*
 * Renders a vote-room chat list in which each message is drawn as a left or right bubble depending
 * on the sender's "team" entry, and offers a long-press action sheet for canvassing, commenting,
 * viewing voters, voting, and giving or switching votes. getView picks or recycles a
 * ViewHolderLeft or ViewHolderRight by view type, resets the photo, wires the send-state and
 * long-press listeners, then hands off to bindView. bindView fills in sender details, vote and
 * comment counts from the local database, and the body for each message type. The vote id, name,
 * end time, camp and voter flag come in through setters and are read at bind and click time, so
 * they should be set before the list is shown. Taps are forwarded to the supplied listeners or
 * start other activities; the adapter changes no vote state itself.
 */
package com.talritro.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.CanvassActivity;
import com.talritro.LocationActivity;
import com.talritro.LookVoterActivity;
import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.ShowImageActivity;
import com.talritro.action.AudioPlayListener;
import com.talritro.db.CommentTable;
import com.talritro.db.DBHelper;
import com.talritro.db.VoteTable;
import com.talritro.dialog.HintDialog;
import com.talritro.entity.CommentCount;
import com.talritro.entity.VoteUser;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.listener.ItemButtonLongClickListener;
import com.talritro.ui.faceshow.FaceShowCommentActivity;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class VoteChatAdapter extends BaseAdapter {
	/**
	 * Backing list read directly by position; it is public and can also be swapped through
	 * setData.
	 */
	public List<TCMessage> mData;
	private final LayoutInflater mInflater;

	/**
	 * Decoded local images keyed by file path, held through SoftReference so the collector may
	 * free them; exposed through getBitmapCache.
	 */
	private HashMap<String, SoftReference<Bitmap>> mBitmapCache;
	private AudioPlayListener mPlayListener;
	/**
	 * Loader for remote images; bindView checks its buffer by URL before starting a new load.
	 */
	private ImageLoader mImageLoader = new ImageLoader();
	public static final long KB = 1024;
	public static final long MB = KB * KB;

	/**
	 * View type ids; BaseAdapter needs them in the range 0 to TYPE_COUNT - 1, which 0 and 1
	 * satisfy.
	 */
	private static final int TYPE_LEFT = 1;
	private static final int TYPE_RIGHT = 0;
	private static final int TYPE_COUNT = 2;

	private HintDialog.OnAlertClick mOnAlerClick;
	private Context mContext;
	/**
	 * Writable handle from the DBHelper singleton, opened in the constructor and shared by every
	 * VoteTable and CommentTable built in bindView.
	 */
	private SQLiteDatabase db = null; // db helper

	private int mVoteId;
	private String mGroupId;
	private String mGroupName;
	/**
	 * Vote end time, compared against the current time in seconds; while it stays at 0 every end
	 * check sees the vote as ended, so setEndTime should be called first.
	 */
	private long mEndTime = 0;
	private int mLoginUsrCamp;
	private int mIsVoter;
	private String mVoteName;
	private ItemButtonClickListener mListener;
	private ItemButtonLongClickListener mLongListener;
	/**
	 * Voice length bounds in seconds, used to scale the voice bubble width.
	 */
	private static final int MIN_SECOND = 2;
	private static final int MAX_SECOND = 10;

	public HashMap<String, SoftReference<Bitmap>> getBitmapCache() {
		return mBitmapCache;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Builds the inflater from the given context and opens the database at once, so constructing
	 * the adapter touches the DBHelper singleton; the group id and name later go into database
	 * queries and into the canvass and profile intents.
	 */
	public VoteChatAdapter(List<TCMessage> items, Context context,
			AudioPlayListener playListener, HintDialog.OnAlertClick onalertclick,
			String groupId, String groupName) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mData = items;
		this.mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		this.mPlayListener = playListener;
		this.mOnAlerClick = onalertclick;
		db = DBHelper.getInstance(mContext).getWritableDatabase();
		this.mGroupId = groupId;
		this.mGroupName = groupName;
	}

	public void setVoteId(int voteId) {
		this.mVoteId = voteId;
	}

	public void setVoteName(String voteName) {
		this.mVoteName = voteName;
	}

	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public void setCamp(int camp) {
		this.mLoginUsrCamp = camp;
	}

	public void setIsVoter(int isvoter) {
		this.mIsVoter = isvoter;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(List<TCMessage> data) {
		this.mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public TCMessage getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across data changes.
		return position;
	}

	public void setItemBtnListener(ItemButtonClickListener listenrt) {
		this.mListener = listenrt;
	}

	public void setItemBtnLongListener(ItemButtonLongClickListener listenrt) {
		this.mLongListener = listenrt;
	}

	/**
	 * Rows whose sender map has no usable "team" value, or has team "1", use the left layout; any
	 * other team value goes right. For example, team "2" gives TYPE_RIGHT (0) and team "" gives
	 * TYPE_LEFT (1). Any exception, such as a null extend map, also falls back to the left type so
	 * the row still renders.
	 */
	@Override
	public int getItemViewType(int position) {
		try {
			TCMessage entity = mData.get(position);
			if (entity == null || entity.getFromExtendMap().isEmpty()
					|| entity.getFromExtendMap().get("team") == null
					|| ("").equals(entity.getFromExtendMap().get("team")))
				return TYPE_LEFT;
			/***
			 * 1是甲方
			 */
			if ("1".equals(entity.getFromExtendMap().get("team"))) {
				return TYPE_LEFT;
			} else {
				return TYPE_RIGHT;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return TYPE_LEFT;
		}
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Reuses convertView when possible, then binds the row; the same team rule decides the layout
	 * here and the margin side in bindView, so the two must stay in step.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		final TCMessage entity = mData.get(position);
		if (convertView == null) {
			if (TYPE_LEFT == type) {
				convertView = mInflater.inflate(
						R.layout.vote_chat_talk_left, null);
				holder = ViewHolderLeft.getInstance(convertView);
				convertView.setTag(holder);
			} else {
				convertView = mInflater.inflate(
						R.layout.vote_chat_talk_right, null);
				holder = ViewHolderRight.getInstance(convertView);
				convertView.setTag(holder);
			}
		} else {
			// A recycled view whose holder is the other subclass makes the cast throw; the catch
			// then inflates a fresh view of the right type instead of failing.
			try {
				if (TYPE_LEFT == type) {
					holder = (ViewHolderLeft) convertView.getTag();
				} else {
					holder = (ViewHolderRight) convertView.getTag();
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (TYPE_LEFT == type) {
					convertView = mInflater.inflate(
							R.layout.vote_chat_talk_left, null);
					holder = ViewHolderLeft.getInstance(convertView);
					convertView.setTag(holder);
				} else {
					convertView = mInflater.inflate(
							R.layout.vote_chat_talk_right, null);
					holder = ViewHolderRight.getInstance(convertView);
					convertView.setTag(holder);
				}
			}
		}

		// The photo is reset to the placeholder before binding, so a recycled row never shows the
		// previous message's picture while a new one loads.
		holder.imgMsgPhoto.setImageBitmap(null);
		holder.imgMsgPhoto.setImageResource(R.drawable.normal);

		// Only the sender's own messages make the send-state icon clickable, and the tap is
		// forwarded to mListener with the row position.
		if (entity.getFromId().equals(Common.getUid(mContext))) {
			holder.imgSendState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mListener != null)
						mListener.onItemBtnClick(v, position);
				}
			});
		}
		// The long-press handler receives the view type as its camp argument, so the action sheet
		// knows which side the row is on.
		setOnLongClick(holder.mRootLayout, position, type);
		bindView(holder, entity);
		return convertView;
	}

	/**
	 * @Title: setOnLongClick
	 * @Description: 长按
	 * @param view
	 * @param position
	 * @param camp
	 * @return void
	 * @throws
	 */
	private void setOnLongClick(View view, final int position, final int camp) {
		// Returning true consumes the long press so no click fires after it; the message id is
		// stored through Common before the sheet opens.
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Common.saveMessageId(mData.get(position).getMessageID());
				showPromptDialog(position, camp);
				return true;
			}
		});
	}

	/**
	 * @Title: showPromptDialog
	 * @Description: 长按弹出拉拉条
	 * @return void
	 * @throws
	 */
	private void showPromptDialog(final int pos, final int camp) {
		// Builds a bottom action sheet whose buttons depend on the row's side, the user's role and
		// voter flag, and whether the vote has ended; each button dismisses the sheet first, then
		// acts.
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.chat_add_menu_dialog, null);
		// A very large minimum width makes the sheet fill the screen width.
		layout.setMinimumWidth(10000);
		Button sendType = (Button) layout.findViewById(R.id.sendType);
		LinearLayout deleteLayout = (LinearLayout) layout
				.findViewById(R.id.send_comment_layout);
		deleteLayout.setVisibility(View.VISIBLE);
		Button sendComment = (Button) layout.findViewById(R.id.send_comment);
		Button photoBtn = (Button) layout.findViewById(R.id.gallery);
		LinearLayout btnLayout = (LinearLayout) layout
				.findViewById(R.id.deleteLayout);
		btnLayout.setVisibility(View.VISIBLE);
		Button deleteBtn = (Button) layout.findViewById(R.id.deleteBtn);
		LinearLayout mutinyLayout = (LinearLayout) layout
				.findViewById(R.id.mutinyLayout);
		mutinyLayout.setVisibility(View.VISIBLE);
		Button mutinyBtn = (Button) layout.findViewById(R.id.mutinyeBtn);
		// camp is the view type (1 left, 0 right) and is matched against the login camp modulo 2;
		// for example, a login camp of 1 matches left rows and a login camp of 2 matches right
		// rows.
		if (camp == mLoginUsrCamp % 2) {
			// Role 1 hides the give/switch row entirely on the user's own side.
			if (Common.getLoginResult(mContext).role == 1) {
				mutinyLayout.setVisibility(View.GONE);
			} else {
				mutinyLayout.setVisibility(View.VISIBLE);
				Log.e("fromId",
						mData.get(pos).getFromId() + ":"
								+ Common.getUid(mContext));
				// On the user's own side, a voter looking at someone else's message sees the
				// canvass button, and the mutiny button is relabelled as a complimentary ticket;
				// otherwise that row is hidden.
				if (mIsVoter == 1
						&& !mData.get(pos).getFromId()
								.equals(Common.getUid(mContext))) {// 是选民可以转一张
					sendType.setVisibility(View.VISIBLE);
					mutinyBtn.setText(Strings
							.getString(R.string.complimentary_ticket));
				} else {
					mutinyLayout.setVisibility(View.GONE);
				}
			}
			// The vote button is offered only while mIsVoter is not 1.
			if (mIsVoter != 1)// 是否已投票
				deleteBtn.setVisibility(View.VISIBLE);
			else
				deleteBtn.setVisibility(View.GONE);
		} else {
			// Rows from the other side never show canvass or vote; only the switch-side button
			// remains.
			sendType.setVisibility(View.GONE);
			mutinyBtn.setText(Strings.getString(R.string.mutiny));
			deleteBtn.setVisibility(View.GONE);
		}

		// An end time equal to or before the current second hides canvass and give/switch,
		// whatever the branches above chose.
		if (mEndTime == System.currentTimeMillis() / 1000
				|| mEndTime < System.currentTimeMillis() / 1000) {// 已经结束
			mutinyBtn.setVisibility(View.GONE);
			sendType.setVisibility(View.GONE);
		}
		Button shareCommentBtn = (Button) layout.findViewById(R.id.cancelbtn);

		// Labels are set here in code, overriding the layout's text; deleteBtn carries the vote
		// label and cancelbtn the cancel label.
		sendType.setText(Strings.getString(R.string.canvass_title));
		sendComment.setText(Strings.getString(R.string.write_comment));
		photoBtn.setText(Strings.getString(R.string.who_vote));
		deleteBtn.setText(Strings.getString(R.string.vote));
		shareCommentBtn.setText(Strings.getString(R.string.cancel));

		sendType.setOnClickListener(new View.OnClickListener() {

			// 拉票
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The end check is repeated at tap time because the sheet can stay open past the
				// end time.
				if (mEndTime == System.currentTimeMillis() / 1000
						|| mEndTime < System.currentTimeMillis() / 1000) {// 已经结束
					Toast.makeText(mContext,
							Strings.getString(R.string.vote_end),
							Toast.LENGTH_LONG).show();
				} else {
					// Any role other than 0 gets a registration broadcast instead of the action;
					// the same gate guards commenting and voting.
					if (Common.getLoginResult(mContext).role != 0) {
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.ACTION_REGISTER"));
					} else {
						Intent canvassIntent = new Intent();
						canvassIntent.setClass(mContext, CanvassActivity.class);
						canvassIntent.putExtra("groupid",
								mGroupId);
						canvassIntent.putExtra("voteid", mVoteId);
						canvassIntent.putExtra("groupname",
								mGroupName);
						// The whole message goes along as a Serializable extra, so TCMessage must
						// stay serializable.
						Bundle bundle = new Bundle();
						bundle.putSerializable("message",
								mData.get(pos));
						canvassIntent.putExtras(bundle);
						// shareString is the jia string for left rows (camp 1) and the yi string
						// otherwise; it is then built into a share sentence with the user's
						// nickname, the group name and the vote name.
						String shareString = Strings.getString(R.string.yi);
						if (1 == camp) {
							shareString = Strings.getString(R.string.jia);
						}
						canvassIntent
								.putExtra("share_content",
								Common.getLoginResult(mContext).nickName
										+ Strings.getString(R.string.hurry_to)
										+ mGroupName
										+ Strings.getString(R.string.de1)
										+ mVoteName
										+ Strings.getString(R.string.de2)
										+ shareString
										+ Strings.getString(R.string.dot));
						mContext.startActivity(canvassIntent);
					}
				}
			}
		});

		sendComment.setOnClickListener(new View.OnClickListener() {

			// 发表评论
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (mEndTime == System.currentTimeMillis() / 1000
						|| mEndTime < System.currentTimeMillis() / 1000) {// 已经结束
					Toast.makeText(mContext,
							Strings.getString(R.string.vote_end),
							Toast.LENGTH_LONG).show();

				} else {
					if (Common.getLoginResult(mContext).role != 0) {
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.ACTION_REGISTER"));
					} else {
						// Opens the comment screen for this vote and this message id.
						FaceShowCommentActivity.launchFromVote(mContext,
								mVoteId, mData.get(pos).getMessageID(),
								2);
					}
				}
			}
		});

		photoBtn.setOnClickListener(new View.OnClickListener() {

			// 查看投票人
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Voters are looked up for the message's sender, passed as fuid, not for the
				// message itself.
				String fuid = mData.get(pos).getFromId();
				Intent lookVote = new Intent();
				lookVote.setClass(mContext, LookVoterActivity.class);
				lookVote.putExtra("voteid", mVoteId);
				lookVote.putExtra("fuid", fuid);
				mContext.startActivity(lookVote);
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {

			// 投票
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (mEndTime == System.currentTimeMillis() / 1000
						|| mEndTime < System.currentTimeMillis() / 1000) {// 已经结束
					Toast.makeText(mContext,
							Strings.getString(R.string.vote_end),
							Toast.LENGTH_LONG).show();

				} else {
					if (Common.getLoginResult(mContext).role != 0) {
						mContext.sendBroadcast(new Intent(
								"com.talritro.intent.action.ACTION_REGISTER"));
					} else {
						// Voting itself is delegated to mLongListener with the row position;
						// nothing happens if none is set.
						if (mLongListener != null)// 立即投票
							mLongListener.onItemBtnLongClick(v, pos);
					}
				}
			}
		});

		mutinyBtn.setOnClickListener(new View.OnClickListener() {

			// 赠票或转阵营
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// A matching camp opens a numeric input for how many votes to give; any other camp
				// gets a confirmation whose wording depends on mIsVoter. Both dialogs report to
				// mOnAlerClick with the row position, which must still index the same message when
				// the answer arrives.
				if (camp == mLoginUsrCamp % 2) {// 赠票
					HintDialog.showEditDialog(mContext.getResources()
							.getString(R.string.input_give_vote_count),
							mContext, mOnAlerClick, pos);
				} else {
					String promptString = "";
					if (mIsVoter == 1) {
						promptString = Strings
								.getString(R.string.are_you_mutiny);
					} else {
						promptString = Strings
								.getString(R.string.are_you_trun_othe_camp);
					}
					HintDialog.showDeleteDialog(promptString, mContext,
							mOnAlerClick, pos,
							Strings.getString(R.string.ok));
				}
			}
		});

		shareCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Gravity BOTTOM with x at 0 anchors the sheet to the bottom edge; the attributes are
		// applied before setContentView and show.
		Window dlgwindow = dlg.getWindow();
		WindowManager.LayoutParams lp = dlgwindow.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Fills one row: the sender name with fan, job, seat and stand details, vote and comment
	 * counts from the local tables, the avatar, the send state, margins by side, the time, and the
	 * body for message types 1, 2, 3, 4 and 6. Other types leave the body views as the recycled
	 * row had them.
	 */
	private void bindView(ViewHolder holder, final TCMessage messageInfo) {
		// isGoback is true only for right-side rows, mirroring getItemViewType, and selects which
		// edge gets the margin.
		boolean isGoback = true;
		if (messageInfo == null || messageInfo.getFromExtendMap().isEmpty()
				|| messageInfo.getFromExtendMap().get("team") == null
				|| ("").equals(messageInfo.getFromExtendMap().get("team"))) {
			isGoback = false;
		} else if ("1".equals(messageInfo.getFromExtendMap().get("team"))) {
			isGoback = false;
		}

		// Extras are appended in the order fans, job, seat, stand. For example, fans "3", an empty
		// job, seatnum "A1" and standnum "07号" yield 3 plus the has_fans string, then " A1 7号".
		// The values are cast to String, so non-string entries would throw.
		String strPos = "";
		if (!messageInfo.getFromExtendMap().isEmpty()) {
			if (messageInfo.getFromExtendMap().get("fans") != null
					&& !TextUtils.isEmpty((String) messageInfo.getFromExtendMap()
							.get("fans")))
				strPos += messageInfo.getFromExtendMap().get("fans").toString()
						+ Strings.getString(R.string.has_fans);
			if (messageInfo.getFromExtendMap().get("job") != null
					&& !TextUtils.isEmpty((String) messageInfo.getFromExtendMap().get(
							"job")))
				strPos += messageInfo.getFromExtendMap().get("job").toString();
			if (messageInfo.getFromExtendMap().get("seatnum") != null
					&& !TextUtils.isEmpty((String) messageInfo.getFromExtendMap().get(
							"seatnum")))
				strPos += " "
						+ messageInfo.getFromExtendMap().get("seatnum")
								.toString();
			// The stand number is normalised by stripping 号, parsing, and adding 号 back, which
			// drops leading zeros; the text must be digits once 号 is removed, or parseInt throws.
			if (messageInfo.getFromExtendMap().get("standnum") != null
					&& !TextUtils.isEmpty((String) messageInfo.getFromExtendMap().get(
							"standnum")))
				strPos += " "
						+ Integer.parseInt(((String) messageInfo.getFromExtendMap()
								.get("standnum")).replace("号", ""))
						+ "号";
		}
		holder.mNameTextView.setText(messageInfo.getFromName() + " " + strPos);
		// Counts are read from the database on every bind, on the calling thread; a missing row
		// shows 0.
		VoteTable mVoteTable = new VoteTable(db);
		VoteUser mVoteUser = mVoteTable.query(mGroupId, mVoteId,
				messageInfo.getFromId());
		CommentTable mCommentTable = new CommentTable(db);
		CommentCount mCommentCount = mCommentTable.query(mGroupId, mVoteId,
				messageInfo.getMessageID());
		String zanCountStr = "0";
		String commentCountStr = "0";
		if (mVoteUser != null) {
			zanCountStr = mVoteUser.ownerCount + "";
		}

		if (mCommentCount != null) {
			commentCountStr = mCommentCount.msgCount + "";
		}
		holder.mZancountTextView.setText(zanCountStr);
		holder.mCommentcountTextView.setText(commentCountStr);
		// The state icon appears only for the user's own messages whose send state is 0.
		if (messageInfo.getFromId().equals(Common.getUid(mContext))) {
			if (messageInfo.getSendState() == 0) {
				holder.imgSendState.setVisibility(View.VISIBLE);
			} else {
				holder.imgSendState.setVisibility(View.GONE);
			}
		} else {
			holder.imgSendState.setVisibility(View.GONE);
		}
		// Tapping the avatar opens the profile. fuid is sent only for other users, so an own
		// avatar opens the user's own profile, and the message's toId is passed as the group id.
		holder.imgHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProfileActivity.class);
				if (!messageInfo.getFromId().equals(
						Common.getUid(mContext))) {
					intent.putExtra("fuid",
							messageInfo.getFromId());
				}
				intent.putExtra("groupid", messageInfo.getToId());
				intent.putExtra("careseat", 1);
				mContext.startActivity(intent);
			}
		});

		// A non-empty head URL is set as the view tag and loaded through mImageLoader; otherwise
		// the default header image is shown.
		if (!TextUtils.isEmpty(messageInfo.getFromHead())) {
			holder.imgHead.setTag(messageInfo.getFromHead());
			mImageLoader.getBitmap(mContext, holder.imgHead, null,
					messageInfo.getFromHead(), 0, false, false);
		} else {
			holder.imgHead.setImageResource(R.drawable.chat_default_header);
		}


		if (messageInfo.getMessageType() == 3) {
			LinearLayout.LayoutParams voiceParams = null;
			int length = messageInfo.getVoiceMessageBody().getVoiceTime();
			float audioMaxLength = mContext.getResources().getDimension(
					R.dimen.voice_max_length);
			float audioMinLength = mContext.getResources().getDimension(
					R.dimen.voice_min_length);
			// bubble width grows by a fixed step per second between MIN_SECOND and MAX_SECOND
			int preSecond = (int) ((audioMaxLength - audioMinLength)
					/ (float) (MAX_SECOND - MIN_SECOND));
			// Worked example with a 200 px maximum and an 80 px minimum: preSecond is 120 / 8 =
			// 15, so 6 seconds gives 80 + 4 × 15 = 140, 1 second stays at 80, and 12 seconds jumps
			// to 200. preSecond is truncated to int, so for other sizes a 10-second clip can land
			// a few pixels below the maximum.
			int layoutLen = (int) audioMinLength;
			if (length >= MIN_SECOND && length <= MAX_SECOND) {
				layoutLen += (length - MIN_SECOND) * preSecond;
			} else if (length > MAX_SECOND) {
				layoutLen = (int) audioMaxLength;
			}
			voiceParams = new LinearLayout.LayoutParams(layoutLen,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			if (isGoback)
				voiceParams.setMargins(0, FeatureFunction.dip2px(mContext, 5),
						FeatureFunction.dip2px(mContext, 5),
						FeatureFunction.dip2px(mContext, 5));
			else
				voiceParams.setMargins(FeatureFunction.dip2px(mContext, 5),
						FeatureFunction.dip2px(mContext, 5), 0,
						FeatureFunction.dip2px(mContext, 5));
			// Voice rows get fresh params sized to the clip; other rows reuse the holder's
			// captured params.
			holder.mRootLayout.setLayoutParams(voiceParams);
		} else {
			// The holder's original params object is mutated and set back, so the margins set here
			// stay on that holder when it is recycled.
			int dp10 = FeatureFunction.dip2px(mContext, 5);
			if (isGoback)
				holder.mParams.setMargins(0, dp10, FeatureFunction.dip2px(
						mContext, 5), FeatureFunction.dip2px(mContext, 5));
			else
				holder.mParams.setMargins(FeatureFunction.dip2px(mContext, 5),
						dp10, 0, FeatureFunction.dip2px(mContext, 5));
			holder.mRootLayout.setLayoutParams(holder.mParams);
		}
		// Clearing the click listener keeps a recycled row from playing audio; only the voice
		// branch sets it again.
		holder.mRootLayout.setOnClickListener(null);
		// The Date constructor treats getSendTime as epoch milliseconds.
		String s = FeatureFunction.calculaterChatTime(mContext, new Date(
				messageInfo.getSendTime()));
		holder.txtTime.setText(s);

		switch (messageInfo.getMessageType()) {
		case 1:// 文字
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.txtVoiceNum.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			if (holder.wiatProgressBar != null)
				holder.wiatProgressBar.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.VISIBLE);
			// EmojiUtil turns tokens matching emoji_ followed by up to three digits into images.
			holder.txtMsg.setText(EmojiUtil.getExpressionString(mContext,
					messageInfo.getTextMessageBody().getContent(),
					"emoji_[\\d]{0,3}"));
			break;
		
		case 2:// 图片
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			final String path = messageInfo.getImageMessageBody().getImageUrlS();

			holder.txtVoiceNum.setVisibility(View.GONE);
			holder.imgMsgPhoto.setTag(path);
			Bitmap bmp = null;

			// A remote URL with send state 1 is shown from the ImageLoader buffer, or loaded
			// asynchronously with the progress bar, and a tap opens the large image URL; anything
			// else is treated as a local file path.
			if ((path.startsWith("http://") || path.startsWith("https://"))
					&& messageInfo.getSendState() == 1) {
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.VISIBLE);
				holder.imgMsgVoice.setVisibility(View.GONE);
				holder.txtMsg.setVisibility(View.GONE);
				holder.imgMsgPhoto.setTag(path);
				if (!mImageLoader.getImageBuffer().containsKey(path)) {
					holder.imgMsgPhoto.setImageBitmap(null);
					holder.imgMsgPhoto.setImageResource(R.drawable.normal);
					mImageLoader.getBitmap(mContext, holder.imgMsgPhoto,
							holder.wiatProgressBar, path, 0, false, false);
				} else {
					holder.wiatProgressBar.setVisibility(View.GONE);
					holder.imgMsgPhoto.setImageBitmap((Bitmap) mImageLoader
							.getImageBuffer().get(path));
				}

				holder.imgMsgPhoto.setVisibility(View.VISIBLE);
				holder.imgMsgPhoto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent inttent = new Intent(mContext,
										ShowImageActivity.class);
								inttent.putExtra("imageurl",
										messageInfo.getImageMessageBody()
												.getImageUrlL());
								mContext.startActivity(inttent);
							}
						});
			} else {
				// Local files are decoded once per path and kept behind a SoftReference; later
				// binds reuse the cached entry, and memory pressure can release it.
				if (!mBitmapCache.containsKey(path)
						|| (bmp = mBitmapCache.get(path).get()) == null) {
					bmp = BitmapFactory.decodeFile(path);
					SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(
							bmp);
					mBitmapCache.put(path, softRef);
				} else {
					bmp = mBitmapCache.get(path).get();
				}
				holder.imgMsgPhoto.setImageBitmap(bmp);
				holder.imgMsgPhoto.setVisibility(View.VISIBLE);
				if (holder.wiatProgressBar != null) {
					holder.imgMsgVoice.setVisibility(View.GONE);
					holder.txtMsg.setVisibility(View.GONE);
					// Send state 2 shows the progress bar over the local image.
					if (messageInfo.getSendState() == 2)
						holder.wiatProgressBar.setVisibility(View.VISIBLE);
					else
						holder.wiatProgressBar.setVisibility(View.GONE);
				}
				// Only send state 0 attaches a tap that opens the local path full screen.
				if (messageInfo.getSendState() == 0) {
					holder.imgMsgPhoto
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent inttent = new Intent(mContext,
											ShowImageActivity.class);
									inttent.putExtra("imageurl", path);
									mContext.startActivity(inttent);
								}
							});
				} else {
					holder.imgMsgPhoto.setOnClickListener(null);
				}
			}
			break;
		case 3:// 语音
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			// While the send state is 2, the voice row shows just the progress bar and gets no
			// play listener.
			if (messageInfo.getSendState() == 2) {
				if (holder.wiatProgressBar != null) {
					holder.imgMsgVoice.setVisibility(View.GONE);
					holder.imgMsgPhoto.setVisibility(View.GONE);
					holder.txtMsg.setVisibility(View.GONE);
					holder.wiatProgressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.wiatProgressBar != null)
					holder.wiatProgressBar.setVisibility(View.GONE);
				holder.imgMsgPhoto.setVisibility(View.GONE);
				holder.imgMsgVoice.setVisibility(View.VISIBLE);
				holder.txtMsg.setVisibility(View.GONE);
				// The message is stored as the root tag and the shared mPlayListener is set as the
				// click handler, so the listener receives the clicked view carrying this message.
				holder.mRootLayout.setTag(messageInfo);
				holder.mRootLayout.setOnClickListener(mPlayListener);
				holder.txtVoiceNum.setVisibility(View.VISIBLE);
				holder.txtVoiceNum.setText(messageInfo.getVoiceMessageBody().getVoiceTime()
						+ "''");
				try {
					// 正在播放的语音显示动画
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.imgMsgVoice.getDrawable();
					// The row animates only when its message tag equals the listener's current
					// tag; otherwise the animation stops and rewinds to frame 0. Any exception,
					// such as a null tag or a drawable that is not an AnimationDrawable, is
					// ignored.
					if (mPlayListener.getMessageTag().equals(
							messageInfo.getMessageTag())) {
						animationDrawable.start();
					} else {
						animationDrawable.stop();
						animationDrawable.selectDrawable(0);
					}
				} catch (Exception e) {
				}
			}
			break;
		case 4:// 位置
			holder.txtVoiceNum.setVisibility(View.GONE);
			holder.mVideoIcon.setVisibility(View.GONE);
			if (holder.wiatProgressBar != null)
				holder.wiatProgressBar.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.GONE);
			holder.txtMsgMap.setVisibility(View.VISIBLE);
			try {
				// The address is set when present and cleared otherwise; the tap opens
				// LocationActivity in show mode with the message's coordinates. Exceptions from a
				// missing location body are swallowed.
				if (!TextUtils.isEmpty(messageInfo.getLocationMessageBody().getLocationAddr())) {
					holder.txtMsgMap.setText(messageInfo.getLocationMessageBody().getLocationAddr());
				} else {
					holder.txtMsgMap.setText("");
				}
				holder.txtMsgMap
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										LocationActivity.class);
								intent.putExtra("show", true);
								intent.putExtra("lat", messageInfo.getLocationMessageBody().getLocaitonLat());
								intent.putExtra("lng", messageInfo.getLocationMessageBody().getLocaitonLng());
								mContext.startActivity(intent);
							}
						});
			} catch (Exception e) {
			}
			holder.txtMsgMap.setTag(messageInfo);
			break;
		case 6:// 小视频
			holder.txtMsgMap.setVisibility(View.GONE);
			holder.txtVoiceNum.setVisibility(View.GONE);
			holder.imgMsgVoice.setVisibility(View.GONE);
			holder.imgMsgPhoto.setVisibility(View.GONE);
			holder.txtMsg.setVisibility(View.GONE);
			// Send state 2 shows the progress bar in place of the play icon.
			if (2 == messageInfo.getSendState()) {
				holder.mVideoIcon.setVisibility(View.GONE);
				if (holder.wiatProgressBar != null) {
					holder.wiatProgressBar.setVisibility(View.VISIBLE);
				}
			} else {
				if (holder.wiatProgressBar != null) {
					holder.wiatProgressBar.setVisibility(View.GONE);
				}
				holder.mVideoIcon.setVisibility(View.VISIBLE);
			}
			holder.mVideoIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("oneshot", 0);
					intent.putExtra("configchange", 0);
					intent.setDataAndType(
							(messageInfo.getSendState() == 1) ? Uri
									.parse(messageInfo.getVideoMessageBody().getFileUrl())
									: Uri.fromFile(new File(messageInfo.getVideoMessageBody()
											.getFileUrl())), "video/*");
					mContext.startActivity(intent);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * The two empty subclasses exist so that getView's cast can tell a left holder from a right
	 * one on a recycled view.
	 */
	static class ViewHolderLeft extends ViewHolder {
		public static ViewHolderLeft getInstance(View v) {
			return (ViewHolderLeft) getInstance(v, new ViewHolderLeft());
		}
	}

	static class ViewHolderRight extends ViewHolder {
		public static ViewHolderRight getInstance(View v) {
			return (ViewHolderRight) getInstance(v, new ViewHolderRight());
		}
	}

	/**
	 * Caches the row's child views after one findViewById pass so binding avoids repeated lookups.
	 */
	static class ViewHolder {
		int flag = 0;
		RelativeLayout mRootLayout;
		private LinearLayout.LayoutParams mParams;
		TextView txtMsg;
		TextView txtMsgMap;
		TextView txtTime;
		ProgressBar wiatProgressBar;
		ImageView imgHead;
		ImageView imgMsgPhoto;
		TextView txtVoiceNum;
		ImageView imgMsgVoice;
		ImageView imgSendState;

		private TextView mNameTextView;
		private TextView mZancountTextView;
		private TextView mCommentcountTextView;
		private ImageView mVideoIcon;
		/**
		 * Fills the given holder and returns it, so both layouts must contain all these ids.
		 * mParams is cast to LinearLayout.LayoutParams, so the message container must sit inside a
		 * LinearLayout in both layouts.
		 */
		public static Object getInstance(View v, Object base) {
			ViewHolder holder = (ViewHolder) base;
			holder.mRootLayout = ((RelativeLayout) v
					.findViewById(R.id.chat_talk_msg_info));
			holder.mParams = (LinearLayout.LayoutParams) holder.mRootLayout
					.getLayoutParams();
			holder.txtMsg = ((TextView) v
					.findViewById(R.id.chat_talk_msg_info_text));
			holder.txtMsgMap = ((TextView) v
					.findViewById(R.id.chat_talk_msg_map));
			holder.txtTime = ((TextView) v
					.findViewById(R.id.chat_talk_txt_time));
			holder.imgHead = ((ImageView) v
					.findViewById(R.id.chat_talk_img_head));
			holder.imgMsgPhoto = ((ImageView) v
					.findViewById(R.id.chat_talk_msg_info_msg_photo));
			holder.imgMsgVoice = ((ImageView) v
					.findViewById(R.id.chat_talk_msg_info_msg_voice));
			holder.imgSendState = ((ImageView) v
					.findViewById(R.id.chat_talk_msg_sendsate));
			holder.wiatProgressBar = ((ProgressBar) v
					.findViewById(R.id.chat_talk_msg_progressBar));
			holder.txtVoiceNum = ((TextView) v
					.findViewById(R.id.chat_talk_voice_num));
			holder.mNameTextView = ((TextView) v.findViewById(R.id.name));
			holder.mZancountTextView = ((TextView) v
					.findViewById(R.id.voteZanCount));
			holder.mCommentcountTextView = ((TextView) v
					.findViewById(R.id.commentCount));
			holder.mVideoIcon= ((ImageView) v
					.findViewById(R.id.chat_talk_msg_info_msg_video));
			return holder;
		}
	}
}
