/*
 * Shows a three-tab vote screen. An equal-width row of TextView tabs sits above a CustomViewPager
 * of three MyVoteFragment pages, each given its type, group id and vote id as arguments. Tapping a
 * tab moves the pager, and swiping the pager calls selectTab to move the highlight and scroll the
 * tab row. A receiver registered in onCreate and unregistered in onDestroy closes the screen on
 * the finish broadcast.
 */
package com.talritro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.talritro.adapter.GroupFragmentPagerAdapter;
import com.talritro.entity.VoteMenu;
import com.talritro.fragment.MyVoteFragment;
import com.talritro.global.Strings;
import com.talritro.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的投票：我的投票、已投、投我的三个标签页
 */
public class MyVoteActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * These values are passed to each fragment as "type", and their order matches the tab order.
	 */
	public final static int MY_VOTE = 0;
	public final static int GIVE_VOTE = 1;
	public final static int VOTE_ME = 2;
	private Context mContext;
	private ImageView mLeftBtn;
	private TextView mTitleTextView;
	private HorizontalScrollView mMenuScrollView;
	private LinearLayout mMenuLayout;
	private List<VoteMenu> mMenuList = new ArrayList<VoteMenu>();
	private int mSelectIndex = 0;
	private int mItemWidth = 0;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private CustomViewPager mViewPager;
	private int mWidth = 0;
	private String mGroupID = "";
	private String mVoteID = "";
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equals("com.talritro.intent.action.ACTION_FINISH")) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.vote_group_layout);
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talritro.intent.action.ACTION_FINISH");
		// This registration is paired with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, intentFilter);

		initComponent();
	}

	private void initComponent() {
		mTitleTextView = (TextView) findViewById(R.id.title);
		mTitleTextView.setText(Strings.getString(R.string.my_vote));
		mGroupID = getIntent().getStringExtra("groupid");
		mVoteID = getIntent().getStringExtra("voteid");
		mLeftBtn = (ImageView) findViewById(R.id.left_btn);
		mLeftBtn.setImageResource(R.drawable.back_btn);
		findViewById(R.id.left_btn).setOnClickListener(this);

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		// Each of the three tabs gets a third of the screen width, for example 1080 / 3 = 360 px,
		// so together they fill the row.
		mItemWidth = mWidth / 3;

		mMenuScrollView = (HorizontalScrollView) findViewById(R.id.scrollview);
		mMenuLayout = (LinearLayout) findViewById(R.id.menuLayout);
		mViewPager = (CustomViewPager) findViewById(R.id.mViewPager);
		// setMenuView must run first, because initFragment reads mMenuList entries 0 to 2 for each
		// fragment's type.
		setMenuView();

		initFragment();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		}
	}

	// 设置Tab菜单
	private void setMenuView() {
		initMenuData();
		initTabMenu();
	}

	// 初始化菜单数据
	private void initMenuData() {
		mMenuList.clear();
		mMenuList.add(new VoteMenu(MY_VOTE, Strings.getString(R.string.my_vote)));
		mMenuList.add(new VoteMenu(GIVE_VOTE, Strings.getString(R.string.gived_vote)));
		mMenuList.add(new VoteMenu(VOTE_ME, Strings.getString(R.string.vote_me)));
	}

	// 动态初始化Tab菜单
	private void initTabMenu() {
		// Clearing the row first means calling this again rebuilds the tabs instead of duplicating
		// them.
		mMenuLayout.removeAllViews(); // 清空子View
		LinearLayout.LayoutParams itemParams = null;
		for (int i = 0, size = mMenuList.size(); i < size; i++) {
			itemParams = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tv = new TextView(mContext);
			tv.setBackgroundResource(R.drawable.chat_menu_selected);
			tv.setGravity(Gravity.CENTER);
			// Each tab's view id is its index in mMenuList.
			tv.setId(i);
			tv.setText(mMenuList.get(i).title);
			tv.setTextColor(mContext.getResources().getColor(R.color.group_header_normal_color));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

			// Only the tab at mSelectIndex starts out selected and in the highlight colour.
			if (mSelectIndex == i) {
				tv.setSelected(true);
				tv.setTextColor(mContext.getResources().getColor(R.color.group_header_select_color));
			}

			final int index = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap deselects every other tab and selects this one, then moves the pager.
					// The resulting onPageSelected runs selectTab as well.
					for (int j = 0; j < mMenuLayout.getChildCount(); j++) {
						View localView = mMenuLayout.getChildAt(j);
						TextView ttv = (TextView) localView;
						if (localView != v) {
							localView.setSelected(false);
							ttv.setTextColor(mContext.getResources().getColor(R.color.group_header_normal_color));
						} else {
							mSelectIndex = index;
							localView.setSelected(true);
							ttv.setTextColor(mContext.getResources().getColor(R.color.group_header_select_color));
							mViewPager.setCurrentItem(index);
						}
					}
				}
			});
			mMenuLayout.addView(tv, i, itemParams);
		}
	}

	// 初始化Fragment
	private void initFragment() {
		mFragments.clear();// 清空
		Fragment fragment = null;
		Bundle data = null;
		// The count of 3 must match mMenuList.size(), or get(i) would go past the end of the menu
		// list.
		for (int i = 0; i < 3; i++) {
			data = new Bundle();
			data.putInt("type", mMenuList.get(i).mType); // 需要展示的数据类型
			data.putString("groupid", mGroupID);
			data.putString("voteid", mVoteID);
			fragment = new MyVoteFragment();
			fragment.setArguments(data);
			mFragments.add(fragment);
		}

		GroupFragmentPagerAdapter mAdapter = new GroupFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	// 页面滑动监听
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			// Swipes keep the tab highlight and mSelectIndex in step with the visible page.
			selectTab(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private void selectTab(int index) {
		mSelectIndex = index;
		for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
			View localView = mMenuLayout.getChildAt(index);
			int j = localView.getMeasuredWidth();
			// This centres the tab on screen. For example, a tab with left 720 and width 360 on a
			// 1080 px screen gives 720 + 180 - 540 = 360 as the scroll x.
			int k = (localView.getLeft() + j / 2 - mWidth / 2);
			mMenuScrollView.smoothScrollTo(k, 0);
		}
		// The tab at index gets the select colour and selected state, and every other tab is reset
		// to normal.
		for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
			TextView tv = (TextView) mMenuLayout.getChildAt(i);
			boolean selected = false;
			if (i == index) {
				tv.setTextColor(mContext.getResources().getColor(R.color.group_header_select_color));
				selected = true;
			} else {
				tv.setTextColor(mContext.getResources().getColor(R.color.group_header_normal_color));
				selected = false;
			}
			tv.setSelected(selected);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here balances the registerReceiver call in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
