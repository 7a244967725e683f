/*
 * Search screen with a scrollable strip of tabs above one content area, a text box and a search
 * button. The "type" extra chooses a six-tab set or a three-tab set, and the tab titles, the
 * fragment list and the broadcast action sent on search all depend on the same index order.
 * Selecting a tab updates mSelectIndex, centers that tab in the strip and swaps the visible
 * fragment. Pressing search broadcasts the typed text with the action tied to the current tab. A
 * receiver registered in onCreate and unregistered in onDestroy closes the screen on either of two
 * finish actions.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talritro.fragment.GroupFragment;
import com.talritro.fragment.HobbyTagFragment;
import com.talritro.fragment.SeatNumberFragment;
import com.talritro.fragment.StationNumberFragment;
import com.talritro.fragment.UserFragment;
import com.talritro.global.ScreenUtils;
import com.talritro.global.Strings;
import com.talritro.ui.field.FragmentFieldSystem;

import java.util.ArrayList;

public class GroupSearchActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Actions sent by sendBrocast, each tied to one tab position; a receiver must filter on the
	 * same string to get the search text.
	 */
	public static final String Action_Get_School_Data = "com.talritro.intent.action.get.school.data";
	public static final String Action_Get_Group_Data = "com.talritro.intent.action.get.group.data";
	public static final String Action_Get_User_Data = "com.talritro.intent.action.get.user.data";
	public static final String Action_Get_Hobby_Tag_Data = "com.talritro.intent.action.get.hobby.tag.data";
	public static final String Action_Get_Station_Num_Data = "com.talritro.intent.action.get.station.num.data";
	public static final String Action_Get_Site_Num_Data = "com.talritro.intent.action.get.site.num.data";
	/**
	 * Unlike the generic ACTION_FINISH string, this action closes only this screen through
	 * mReceiver.
	 */
	public static final String ACTION_FINISH_GROUPSEARCH = "com.talritro.intent.action.finish.groupsearch";

	private EditText mSearchEdit;
	private Button mOkBtn;
	private Context mContext;
	private LinearLayout mRadioLayout;
	private HorizontalScrollView mMenuScrollView;
	/**
	 * One fragment per tab, in the same order as the tab titles, so a tab index is also an index
	 * into this list.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Fragment currently in the tabcontent container; it stays null until the first switch, which
	 * then uses add instead of hide/show.
	 */
	private Fragment mContentFragment;
	/**
	 * Starts at 0, so the first tab is marked selected and its fragment is shown first.
	 */
	private int mSelectIndex = 0;
	private int mItemWidth = 0;
	private int mWidth = 0;
	private TextView mTitleTextView;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private String mInputSearchContent;
	/**
	 * 1 selects the six-tab set; any other value selects the three-tab set.
	 */
	int mType = 1;
	/**
	 * Holds the "groupid" extra, which is null when the extra is absent; TextUtils.isEmpty treats
	 * null as empty.
	 */
	String mGroupId = "";

	/**
	 * Ignores broadcasts that have no action and finishes the activity on either finish action.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("com.talritro.intent.action.ACTION_FINISH")
						|| action.equals(ACTION_FINISH_GROUPSEARCH)) {
					GroupSearchActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.group_search_view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talritro.intent.action.ACTION_FINISH");
		filter.addAction(ACTION_FINISH_GROUPSEARCH);
		// Must be balanced by unregisterReceiver in onDestroy.
		this.registerReceiver(mReceiver, filter);
		// Both extras must be read before initComponent, because the tab titles and fragment
		// arguments are built from them.
		mType = getIntent().getIntExtra("type", 1);
		mGroupId = getIntent().getStringExtra("groupid");
		initComponent();
	}

	private void sendBrocast() {
		Intent intent = null;
		// The index-to-action mapping must match the tab order in initRadioButton and
		// initFragment. For example, index 2 sends the user-data action when mType is 1, and the
		// station-number action otherwise.
		if (mType == 1) {
			if (mSelectIndex == 0)
				intent = new Intent(Action_Get_School_Data);
			else if (mSelectIndex == 1)
				intent = new Intent(Action_Get_Group_Data);
			else if (mSelectIndex == 2)
				intent = new Intent(Action_Get_User_Data);
			else if (mSelectIndex == 3)
				intent = new Intent(Action_Get_Hobby_Tag_Data);
			else if (mSelectIndex == 4)
				intent = new Intent(Action_Get_Station_Num_Data);
			else if (mSelectIndex == 5)
				intent = new Intent(Action_Get_Site_Num_Data);
		} else {
			if (mSelectIndex == 0)
				intent = new Intent(Action_Get_Hobby_Tag_Data);
			else if (mSelectIndex == 1)
				intent = new Intent(Action_Get_Site_Num_Data);
			else if (mSelectIndex == 2)
				intent = new Intent(Action_Get_Station_Num_Data);
		}
		// An index with no mapping leaves intent null, so nothing is sent.
		if (intent != null) {
			intent.putExtra("search_content", mInputSearchContent);
			sendBroadcast(intent);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.ok_btn:
			// An empty entry only shows a toast; no broadcast is sent and the box is not cleared.
			mInputSearchContent = mSearchEdit.getText().toString();
			if (mInputSearchContent == null || mInputSearchContent.equals("")) {
				Toast.makeText(mContext,
						Strings.getString(R.string.check_search_content_hint),
						Toast.LENGTH_LONG).show();
			} else {
				mSearchEdit.setText("");
				// The keyboard is hidden only when a focused view with a window token exists,
				// which avoids calling getWindowToken on null.
				if (getCurrentFocus() != null
						&& getCurrentFocus().getWindowToken() != null)
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				// mInputSearchContent was captured above, so clearing the box first does not
				// affect what is sent.
				sendBrocast();
			}
			break;
		}
	}

	private void initComponent() {
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(Strings.getString(R.string.search));
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mRightBtn = (ImageView) findViewById(R.id.right_btn);
		mLeftBtn.setImageResource(R.drawable.back_btn);
		findViewById(R.id.return_home_btn).setOnClickListener(this);
		mLeftBtn.setOnClickListener(this);
		mRadioLayout = (LinearLayout) findViewById(R.id.menuLayout);
		mOkBtn = (Button) findViewById(R.id.ok_btn);
		mOkBtn.setText(Strings.getString(R.string.search2));
		mOkBtn.setOnClickListener(this);
		mSearchEdit = (EditText) findViewById(R.id.content);
		mSearchEdit.setHint(Strings.getString(R.string.search_hint));
		// The screen width is kept so selectTab can center the chosen tab.
		mWidth = ScreenUtils.getScreenWidth(mContext);
		mItemWidth = mWidth / 4;
		mMenuScrollView = (HorizontalScrollView) findViewById(R.id.h_scrollview);
		initRadioButton();
		initFragment();
	}

	private void initRadioButton() {
		String[] titleArray = null;
		// These six titles line up with the six fragments and actions for type 1, at indexes 0 to
		// 5.
		if (mType == 1)
			titleArray = new String[] { "场系", "场", "用户", "兴趣标签", "台码", "座位号", };
		else
			titleArray = Strings.getStringArray(R.array.chat_search_menu_array);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < titleArray.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Each item is inserted at position i, which keeps each child's index equal to its tab
			// index.
			View menuItem = inflater.inflate(R.layout.search_menu_item, null);
			((TextView) menuItem.findViewById(R.id.menu_title))
					.setText(titleArray[i]);
			if (mSelectIndex == i)
				menuItem.setSelected(true);
			// A final copy of i is captured because the anonymous listener cannot use the changing
			// loop variable.
			final int index = i;
			menuItem.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					selectTab(index);
				}
			});
			mRadioLayout.addView(menuItem, i, params);
		}
	}

	private void initFragment() {
		// Clearing the list keeps exactly one entry per tab.
		mFragments.clear();
		// One Bundle is shared by every fragment in the branch, so a later put changes the
		// arguments all of them see.
		Bundle bundle = new Bundle();
		bundle.putString("id", "1");
		bundle.putInt("type", mType);
		if (mType == 1) {
			if (!TextUtils.isEmpty(mGroupId)) {
				bundle.putString("groupid", mGroupId);
			}
			FragmentFieldSystem f0 = new FragmentFieldSystem();
			f0.setArguments(bundle);
			mFragments.add(f0);
			GroupFragment f1 = new GroupFragment();
			f1.setArguments(bundle);
			mFragments.add(f1);
			UserFragment f2 = new UserFragment();
			f2.setArguments(bundle);
			mFragments.add(f2);
			HobbyTagFragment f3 = new HobbyTagFragment();
			f3.setArguments(bundle);
			mFragments.add(f3);
			StationNumberFragment f4 = new StationNumberFragment();
			f4.setArguments(bundle);
			mFragments.add(f4);
			SeatNumberFragment f5 = new SeatNumberFragment();
			f5.setArguments(bundle);
			mFragments.add(f5);
		} else {
			if (!TextUtils.isEmpty(mGroupId)) {
				bundle.putString("groupid", mGroupId);
			}
			HobbyTagFragment f0 = new HobbyTagFragment();
			f0.setArguments(bundle);
			mFragments.add(f0);
			SeatNumberFragment f1 = new SeatNumberFragment();
			f1.setArguments(bundle);
			mFragments.add(f1);
			StationNumberFragment f2 = new StationNumberFragment();
			bundle.putString("groupid", mGroupId);
			f2.setArguments(bundle);
			mFragments.add(f2);
		}
		// Shows the first tab; mContentFragment is still null here, so the first branch adds it,
		// or shows it when the fragment was restored already added.
		onSwitchContentFrom(mFragments.get(0).getClass().getName(), mFragments
				.get(0).getArguments());
	}

	private void selectTab(int index) {
		mSelectIndex = index;
		// Selects which index gets the seat-number hint: 5 for type 1, 1 otherwise, and index 4
		// also gets it. For example, with type 1, index 4 or 5 shows search_seat_hint.
		int tabTag = 0;
		if (mType == 1)
			tabTag = 5;
		else
			tabTag = 1;
		for (int i = 0; i < mRadioLayout.getChildCount(); i++) {
			// scroll the selected tab to the middle of the screen
			View item = mRadioLayout.getChildAt(index);
			int itemWidth = item.getMeasuredWidth();
			// Scrolls so the item's center meets the screen's center. For example, left 500, width
			// 200 and screen 1080 give 500 + 100 - 540 = 60.
			int scrollX = item.getLeft() + itemWidth / 2 - mWidth / 2;
			mMenuScrollView.smoothScrollTo(scrollX, 0);
			if (mSelectIndex == tabTag || mSelectIndex == 4)
				mSearchEdit.setHint(Strings.getString(R.string.search_seat_hint));
			else
				mSearchEdit
						.setHint(Strings.getString(R.string.search_hint));
		}
		// Clears every other item so that only the chosen tab is shown as selected.
		for (int i = 0; i < mRadioLayout.getChildCount(); i++) {
			View item = mRadioLayout.getChildAt(i);
			if (i != mSelectIndex) {
				item.setSelected(false);
			} else {
				item.setSelected(true);
			}
		}
		// The class name serves as the fragment tag, so each fragment class is added at most once
		// and reused on later switches.
		onSwitchContentFrom(mFragments.get(mSelectIndex).getClass().getName(),
				mFragments.get(mSelectIndex).getArguments());
	}

	private void onSwitchContentFrom(String tag, Bundle bundle) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentByTag(tag);
		if (f == null) {
			// The fragment is built from the class name and the tab's arguments, not taken from
			// the instance stored in mFragments.
			f = Fragment.instantiate(this.getApplicationContext(), tag, bundle);
		}
		// Choosing the tab that is already shown changes nothing.
		if (mContentFragment != f) {
			FragmentTransaction ft = fm.beginTransaction();
			if (mContentFragment == null) {
				if (f.isAdded())
					ft.show(f);
				else
					ft.add(R.id.tabcontent, f, tag);
			} else {
				// Runs pending transactions first so that isAdded reflects earlier commits.
				fm.executePendingTransactions();
				if (!f.isAdded()) {// 先判断是否被add过
					ft.hide(mContentFragment).add(R.id.tabcontent, f, tag);
					mContentFragment.onPause(); // 暂停当前tab
				} else {
					ft.hide(mContentFragment).show(f);// 隐藏当前的fragment，显示下一个
					mContentFragment.onPause(); // 暂停当前tab
					// The lifecycle methods are called directly because hide/show alone does not
					// pause or resume the fragments involved.
					f.onAttach(this);
					f.onResume(); // 启动目标tab的onResume()
				}
			}
			// Committing with state loss allowed means a switch after the state has been saved
			// does not throw.
			ft.commitAllowingStateLoss();
			if (null != mContentFragment) {
				// The hint goes to false on the old fragment and true on the new one, so each can
				// tell whether it is the visible tab.
				mContentFragment.setUserVisibleHint(false);
			}
			mContentFragment = f;
			mContentFragment.setUserVisibleHint(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

}
