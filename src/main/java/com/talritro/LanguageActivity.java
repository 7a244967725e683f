/*
 * Lets the user pick the app language from a fixed list of Chinese and English. Tapping a row
 * stores the chosen type through Common and Strings and redraws the list, then broadcasts a
 * language-switch action and a finish action so other screens can react.
 */
package com.talritro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talritro.adapter.LanguageAdapter;
import com.talritro.entity.Language;
import com.talritro.global.Common;
import com.talritro.global.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * 语言选择页面
 *
 */
public class LanguageActivity extends BaseActivity implements
        OnItemClickListener {

    private ListView mListView;
    private List<Language> mLanguageList = new ArrayList<Language>();
    private LanguageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_layout);
        initComponent();
    }

    @Override
    void initComponent() {
        // 初始化标题内容
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.choosed_language));
        findViewById(R.id.leftBtn).setOnClickListener(this);
        
        mListView = (ListView) findViewById(R.id.session_list);
        mListView.setOnItemClickListener(this);
        
        // Each entry pairs a display name in the current language with the type key that is stored
        // when the entry is chosen.
        mLanguageList.add(new Language(mContext.getString(R.string.chinese), "chinese"));
        mLanguageList.add(new Language(mContext.getString(R.string.english), "english"));
        
        mAdapter = new LanguageAdapter(mContext, mLanguageList);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
           case R.id.leftBtn:
               finish();
               break;
           default:
               break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes mLanguageList directly, so the row order must match the order of
        // the adds above.
        Common.setLanguage(mLanguageList.get(position).type);
        Strings.setLanguage(mContext, mLanguageList.get(position).type);
        // Redraws the rows after the new language is stored, before the broadcasts go out.
        mAdapter.notifyDataSetChanged();
        // 通知语言切换
        mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_SWITCH_LANGUAGE"));
        // 通知主界面finish
        mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_FINISH"));
    }
}
