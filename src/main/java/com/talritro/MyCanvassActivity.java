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
import com.talritro.fragment.MyCanvassFragment;
import com.talritro.global.Strings;
import com.talritro.widget.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyCanvassActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * These values go into each fragment's "type" argument and also equal the tabs' positions.
	 */
	public static final int MY_CANVASS = 0;
	public static final int CANVASS_ME = 1;
	
	private Context mContext;
	private ImageView		mLeftBtn;
	private TextView		mTitleTextView;
	
	private List<VoteMenu> mMenuList = new ArrayList<VoteMenu>();
	/**
	 * The highlighted tab, which both tab clicks and page changes update.
	 */
	private int mSelectIndex = 0;
	private HorizontalScrollView mMenuScrollView;
    private LinearLayout mMenuLayout;
    /**
     * Half the screen width, so the two tabs fill the row exactly; on a 1080px screen each tab is
     * 540px.
     */
    private int mItemWidth = 0;
    private CustomViewPager mViewPager;
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private int mWidth = 0;
    /**
     * The "" default is replaced in initComponent by getStringExtra, which returns null when the
     * extra is missing.
     */
    private String mGroupID = "";
    private String mVoteID = "";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.vote_group_layout);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talritro.intent.action.ACTION_FINISH");
		registerReceiver(mReceiver, intentFilter);
		initComponent();
	}
	
	private void initComponent(){
		mTitleTextView = (TextView)findViewById(R.id.title);
		mTitleTextView.setText(Strings.getString(R.string.my_canvass));
		mGroupID = getIntent().getStringExtra("groupid");
		mVoteID = getIntent().getStringExtra("voteid");
		mLeftBtn = (ImageView)findViewById(R.id.left_btn);
		mLeftBtn.setImageResource(R.drawable.back_btn);
		findViewById(R.id.left_btn).setOnClickListener(this);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mItemWidth = mWidth / 2;

		mMenuScrollView = (HorizontalScrollView)this.findViewById(R.id.scrollview);
		mMenuLayout = (LinearLayout)this.findViewById(R.id.menuLayout);
		mViewPager = (CustomViewPager)this.findViewById(R.id.mViewPager);

		// setMenuView must run first, because initFragment builds one fragment per entry of the
		// mMenuList that it fills.
		setMenuView();
		initFragment();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	private void setMenuView() {
		initMenuData();
		initTabMenu();
	}

	private void initMenuData(){
		mMenuList.clear();
		mMenuList.add(new VoteMenu(MY_CANVASS, Strings.getString(R.string.i_canvass_vote)));
		mMenuList.add(new VoteMenu(CANVASS_ME, Strings.getString(R.string.canvass_me_vote)));
	}
	private void initTabMenu() {
		mMenuLayout.removeAllViews();
		int size = mMenuList.size();

		for (int i = 0; i < size; i++) {
			final int index = i;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			TextView tab = new TextView(mContext);
			tab.setBackgroundResource(R.drawable.chat_menu_selected);
			tab.setGravity(Gravity.CENTER);
			// Each view's id equals its tab index, so the ids are 0 and 1.
			tab.setId(i);
			tab.setText(mMenuList.get(i).title);
			tab.setTextColor(mContext.getResources().getColor(R.color.group_header_normal_color));
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			// Only the tab at mSelectIndex starts selected, which is tab 0 on first layout.
			if (mSelectIndex == i) {
				tab.setSelected(true);
				tab.setTextColor(mContext.getResources().getColor(R.color.group_header_select_color));
			}
			tab.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Every other tab is cleared and the tapped one is selected. setCurrentItem
					// then normally triggers onPageSelected, which repeats the colouring through
					// selectTab.
					for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
						View localView = mMenuLayout.getChildAt(i);
						TextView localTextView = (TextView)localView;
						if (localView != view) {
							localView.setSelected(false);
							localTextView.setTextColor(mContext.getResources().getColor(R.color.group_header_normal_color));
						}else {
							mSelectIndex = index;
							localView.setSelected(true);
							localTextView.setTextColor(mContext.getResources().getColor(R.color.group_header_select_color));
							// The captured index, not the loop variable, selects the page.
							mViewPager.setCurrentItem(index);
						}
					}
				}
			});
			// Tabs are inserted at position i, so child order matches mMenuList order.
			mMenuLayout.addView(tab, i, params);
		}
	}
	
	private void initFragment(){
		mFragments.clear();
		for (int i = 0; i < mMenuList.size(); i++) {
			Bundle data = new Bundle();
			// The fragment list is built in mMenuList order, so page i corresponds to tab i.
			data.putInt("type", mMenuList.get(i).mType);
			data.putString("groupid", mGroupID);
			data.putString("voteid", mVoteID);
			MyCanvassFragment fragment = new MyCanvassFragment();
			fragment.setArguments(data);
			mFragments.add(fragment);
		}
		GroupFragmentPagerAdapter pagerAdapter  = new GroupFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
	    
	    @Override
	    public void onPageSelected(int position) {
	        mViewPager.setCurrentItem(position);
	        selectTab(position);
	    }
	    
	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }
	    
	    @Override
	    public void onPageScrollStateChanged(int arg0) {
	    	
	    }
	};

    
    private void selectTab(int tab_postion) {
        mSelectIndex = tab_postion;
        for (int i = 0; i < mMenuLayout.getChildCount(); i++) {
            View checkView = mMenuLayout.getChildAt(tab_postion);
            int itemWidth = checkView.getMeasuredWidth();
            // This offset centres the tab on screen. With 1080px width and 540px tabs, tab 1 gives
            // 540 + 270 - 540 = 270 and tab 0 gives 0 + 270 - 540 = -270.
            int l = checkView.getLeft()+itemWidth/2-mWidth/2;
            mMenuScrollView.smoothScrollTo(l, 0);
        }
        // Every tab is recoloured, so exactly one ends up selected.
        for (int j = 0; j < mMenuLayout.getChildCount(); j++) {
            TextView checkView = (TextView)mMenuLayout.getChildAt(j);
            boolean ischeck = (j == tab_postion) ? true: false;
            if (ischeck) {
                checkView.setTextColor(mContext.getResources().getColor(R.color.group_header_select_color));
            }else{
                 checkView.setTextColor(mContext.getResources().getColor(R.color.group_header_normal_color));
            }
            checkView.setSelected(ischeck);
        }
    }
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The action is checked for emptiness before equals, so a broadcast with no action
			// does nothing.
			if (!TextUtils.isEmpty(action) && action.equals("com.talritro.intent.action.ACTION_FINISH")) {
				finish();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
    
}
