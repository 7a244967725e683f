/*
 * Shows user search results in a list and opens a profile when a row is tapped. A broadcast
 * receiver registered in onCreate listens for the get-user-data action. It stores the search text
 * in mInputSearch and calls getSearchUser, which runs the search on a background thread. Results
 * return to the main thread through mHandler, which refills mList and rebuilds the adapter.
 * Loading, hide and timeout messages go to mBaseHandler from the base class. The receiver is
 * unregistered in onDestroy, so onCreate and onDestroy must stay paired.
 */
package com.talritro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.adapter.SearchGroupAdapter;
import com.talritro.entity.ChildSearch;
import com.talritro.entity.SearchContent;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
	private View mView;

	private ListView mListView;

	private SearchGroupAdapter mAdapter;

	private String mInputSearch;

	/**
	 * Backing data for the list. It is cleared and refilled in place on each successful search, so
	 * every new adapter is handed this same list instance.
	 */
	private List<ChildSearch> mList = new ArrayList<ChildSearch>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!TextUtils.isEmpty(action)
					&& action.equals("com.talritro.intent.action.get.user.data"))
			{
				String input = intent.getStringExtra("search_content");
				// Broadcasts with a missing or empty search_content are ignored, leaving the last
				// query and the list unchanged.
				if (input != null && !input.equals(""))
				{
					mInputSearch = input;
					// The loading notice goes out before the search thread starts. The thread
					// later sends 11113 to the same handler once the call returns.
					Common.sendMsg(mBaseHandler, 11112,
							Strings.getString(R.string.add_more_loading));
					getSearchUser(501);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		
		filter.addAction("com.talritro.intent.action.get.user.data");
		mContext.registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A retained view may still be attached to the parent from an earlier call. It is detached
		// first because a view can have only one parent.
		if (mView != null)
		{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null)
			{
				parent.removeView(mView);
			}
		}
		else
		{
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.group_fragment, null);
		}
		return mView;
	}

	@Override
	void setupViews(View v)
	{
		mListView = (ListView) mView.findViewById(R.id.groupList);
		mListView.setOnItemClickListener(this);
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 3:
				SearchContent searchCont = (SearchContent) msg.obj;
				// Only a payload whose state code is 0 replaces the list. For anything else,
				// updateListView below redisplays the current items unchanged.
				if (searchCont != null && searchCont.state != null && searchCont.state.code == 0)
				{
					if(mList != null){
						mList.clear();
					}
					
					if (searchCont.searchList != null)
					{
						mList.addAll(searchCont.searchList);
					}
				}
				updateListView();
				break;
			case 11818:
				String error = (String) msg.obj;
				if (error != null && !error.equals(""))
				{
					showToast(error);
				}
				else
				{
					showToast(Strings.getString(R.string.load_error));
				}
				break;
			}
		}
	};

	private void updateListView()
	{
		// A new adapter is built over mList on every update instead of notifying the old one.
		mAdapter = new SearchGroupAdapter<ChildSearch>(mContext, mList, 1);
		mListView.setAdapter(mAdapter);
	}

	private void getSearchUser(final int loadType)
	{
		// checkNet receives loadType and mHandler; when it returns false, no search thread is
		// started.
		if (!checkNet(loadType, mHandler))
		{
			return;
		}

		new Thread()
		{
			public void run()
			{
				try
				{
					SearchContent searchCont = Common.getUniversityInfo().Search(mInputSearch,
							2, 1, "");
					// Sent as soon as Search returns, whatever the outcome, and before the result
					// or error message is posted.
					mBaseHandler.sendEmptyMessage(11113);
					if (searchCont != null && searchCont.state != null
							&& searchCont.state.code == 0)
					{
						Common.sendMsg(mHandler, 3, searchCont);
					}
					else
					{
						String errorMsg = Strings.getString(R.string.load_error);
						// Uses the load_error text unless the server supplied a non-empty
						// errorMsg.
						if (searchCont != null && searchCont.state != null && !TextUtils.isEmpty(searchCont.state.errorMsg))
						{
							errorMsg = searchCont.state.errorMsg;
						}
						Common.sendMsg(mHandler, 11818, errorMsg);
					}
				}
				catch (UniversityException e)
				{
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mBaseHandler, 11307,
							Strings.getString(R.string.timeout));
				}
				catch (Exception e)
				{
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 11818, Strings.getString(R.string.load_error));
				}
			};
		}.start();
	}

	@Override
	public void onDestroy()
	{
		if (mReceiver != null)
		{
			mContext.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent();
		intent.setClass(mContext, ProfileActivity.class);
		// The fuid extra is added only when the tapped user is not the current user, so tapping
		// your own entry opens ProfileActivity without it.
		if (!mList.get(position).uid.equals(Common.getUid(mContext)))
		{
			intent.putExtra("fuid", mList.get(position).uid);
		}
		startActivity(intent);
	}
}
