/*
 * Base of the screens built on a data-binding layout. onCreate sets mContext and the display
 * width, inflates the layout named by initContentView into binding through DataBindingUtil, and
 * then calls initView, where the subclass wires its views.
 */
package com.talritro.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talritro.R;

public abstract class BaseBindingActivity<V extends ViewDataBinding> extends AppCompatActivity {

    protected V binding;

    protected Context mContext;

    /** Display width in pixels, set in onCreate. */
    protected int mWidth;

    /** The layout resource to bind. */
    public abstract int initContentView(Bundle savedInstanceState);

    /** Runs once binding is set. */
    public abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mWidth = getResources().getDisplayMetrics().widthPixels;
        binding = DataBindingUtil.setContentView(this, initContentView(savedInstanceState));
        initView();
    }

    /** Shows the title with a back arrow that closes the screen. */
    protected void initToolbar(Toolbar toolbar, String title) {
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.back_btn);
        toolbar.setNavigationOnClickListener(v -> finish());
    }

    public void startActivity(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    public void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
