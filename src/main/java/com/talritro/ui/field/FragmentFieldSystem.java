/*
 * Shows a refreshable, expandable list of universities with their groups, and tapping a group
 * opens GroupActivity for it. Data is fetched on a background thread, then copied into a list the
 * adapter shares and the adapter notified, both on the UI thread. Both the first view setup and each
 * pull-to-refresh start a fetch.
 */
package com.talritro.ui.field;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talritro.GroupActivity;
import com.talritro.R;
import com.talritro.adapter.SearchUniversityAdapter;
import com.talritro.databinding.FragmentFieldSystemBinding;
import com.talritro.entity.University;
import com.talritro.entity.UniversityResult;
import com.talritro.global.Common;
import com.talritro.net.UniversityException;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class FragmentFieldSystem extends Fragment {
    private FragmentFieldSystemBinding binding;
    private SearchUniversityAdapter mUniversityAdapter = null;
    /**
     * The adapter is given this same instance, so clearing and refilling it changes what the
     * adapter shows; replacing the reference would detach it from the adapter.
     */
    private List<University> mUniversityList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied; the
        // binding wraps the same view that is returned.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_field_system, null);
        binding = FragmentFieldSystemBinding.bind(view);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mUniversityAdapter = new SearchUniversityAdapter(getActivity(), mUniversityList);
        mUniversityAdapter.setIsShowCheckBox(false);
        // 把友大列表适配器和列表控件绑定
        binding.rvGroup.setAdapter(mUniversityAdapter);
        // 设置列表项的点击监听器
        binding.rvGroup.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Intent intent = new Intent(getActivity(), GroupActivity.class);
            // groupPosition picks the university and childPosition picks the group inside its
            // childList; returning false reports the click as not consumed.
            intent.putExtra("group", mUniversityList.get(groupPosition).childList.get(childPosition));
            startActivity(intent);
            return false;
        });
        // Only pull-to-refresh is turned on, with no paging.
        binding.refresh.setEnableLoadMore(false);
        binding.refresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getFieldSystemList();
            }
        });
        getFieldSystemList();
    }

    private void getFieldSystemList() {
        new Thread() {
            @Override
            public void run() {
                //加载所有友大信息
                try {
                    UniversityResult result = Common.getUniversityInfo().SearchSchool("", 0);
                    // Only a non-null result whose state code is 0 replaces the list; otherwise
                    // the previous contents stay.
                    if ((result != null) && (result.state != null) && (result.state.code == 0)) {
                        // Adapter change notifications must run on the UI thread, so they are
                        // posted through runOnUiThread.
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(() -> {
                                mUniversityList.clear();
                                mUniversityList.addAll(result.universityList);
                                mUniversityAdapter.notifyDataSetChanged();
                            });
                        }
                    }
                } catch (UniversityException ex) {
                    // 获取数据失败，啥也不做
                } finally {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(() -> binding.refresh.finishRefresh());
                    }
                }
            }
        }.start();
    }
}
