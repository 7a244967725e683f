/*
 * Edits one text field chosen by the "type" extra and prefills it from the "content" extra. On the
 * complete button it applies that type's length rules, then returns the trimmed text and its type
 * through setResult. initComponent reads the extras and sets up the title bar. onClick validates
 * the text and finishes the screen, either with a result or, on back, with none.
 */
package com.talritro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.talritro.global.Strings;

public class InputContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "type" extra. A missing extra reads as 0, which is INPUT_GROUP_NAME.
     */
    public static final int INPUT_GROUP_NAME = 0;
    public static final int INPUT_GROUP_DESCRIPTION = 1;
    public static final int INPUT_USER_SIGN = 2;
    public static final int INPUT_USER_NICKNAME = 3;
    public static final int INPUT_TEMP_CHAT_NAME = 4;
    public static final int INPUT_JOB = 5;

    private EditText mContentEdit;
    /**
     * Set once in initComponent. It drives both the prefill and the validation in onClick.
     */
    private int mType = 0;

    // Max chars for nickname.
    private static final int NICKNAME_MAX_LEN = 8;
    /**
     * Counted in chars after trimming; 2 to 8 inclusive passes.
     */
    private static final int NICKNAME_MIN_LEN = 2;

    /**
     * Sign and job have only a maximum, so an empty value is accepted.
     */
    private static final int SIGN_MAX_LEN = 20;

    private static final int JOB_MAX_LEN = 10;

    private static final int GROUP_NAME_MIN_LEN = 2;
    private static final int GROUP_NAME_MAX_LEN = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initComponent, which looks views up by id.
        setContentView(R.layout.create_input_page);
        mContext = this;

        registerFinishReceiver();
        initComponent();

    }

    @Override
    void initComponent() {
        // A missing type falls to the group cases, which set no prefill and leave the title empty.
        mType = getIntent().getIntExtra("type", 0);
        String right = Strings.getString(R.string.complete);
        String title = "";
        // The title is passed empty here and set at the end, once the type is known.
        setRightText(R.drawable.back_btn, right, "");
        findViewById(R.id.left_btn).setOnClickListener(this);
        findViewById(R.id.right_text_btn).setOnClickListener(this);
        mContentEdit = (EditText) findViewById(R.id.content);
        String content = getIntent().getStringExtra("content");
        switch (mType) {
            // Group name, group description and temp chat name start with a blank field and an
            // empty title.
            case INPUT_GROUP_NAME:
            case INPUT_GROUP_DESCRIPTION:
                break;
            case INPUT_USER_NICKNAME:
                title = Strings.getString(R.string.nickname);
                if (!TextUtils.isEmpty(content)) {
                    mContentEdit.setText(content);
                    // Puts the cursor at the end; for "Tom" the selection is 3, so typing appends.
                    mContentEdit.setSelection(content.length());
                } else {
                    mContentEdit.setHint(Strings.getString(R.string.nickname));
                }
                break;
            case INPUT_USER_SIGN:
                title = Strings.getString(R.string.sign);
                if (!TextUtils.isEmpty(content)) {
                    mContentEdit.setText(content);
                    mContentEdit.setSelection(content.length());
                } else {
                    mContentEdit.setHint(Strings.getString(R.string.input_sign_length_prompt));
                }
                break;
            case INPUT_TEMP_CHAT_NAME:
                break;
            case INPUT_JOB:
                title = Strings.getString(R.string.my_job);
                if (!TextUtils.isEmpty(content)) {
                    mContentEdit.setText(content);
                    mContentEdit.setSelection(content.length());
                } else {
                    mContentEdit.setHint(Strings.getString(R.string.my_job));
                }
                break;
            default:
                break;
        }
        // Relies on titileTextView having been set through the setRightText call above.
        titileTextView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // Both buttons hide the keyboard before finishing. Back finishes without calling
                // setResult.
                hideSoftKeyboard(getCurrentFocus());
                finish();
                break;
            case R.id.right_text_btn:
                hideSoftKeyboard(getCurrentFocus());
                // Trimmed first, so "  ab  " counts as 2 chars and meets the nickname minimum.
                String content = mContentEdit.getText().toString().trim();
                if (mType == INPUT_USER_NICKNAME) {
                    if (content.equals("")) {
                        showToast(Strings.getString(R.string.please_input) + Strings.getString(R.string.nickname));
                        return;
                    }
                    // "a" (1 char) or "abcdefghi" (9) fails; 2 to 8 chars pass. Each failure
                    // returns early and keeps the screen open with no result set.
                    if (content.length() < NICKNAME_MIN_LEN ||
                            content.length() > NICKNAME_MAX_LEN) {
                        showToast(Strings.getString(R.string.input_nickname_length_prompt));
                        return;
                    }
                    if (content.length() < NICKNAME_MIN_LEN ||
                            content.length() > NICKNAME_MAX_LEN) {
                        showToast(Strings.getString(R.string.input_nickname_length_prompt));
                        return;
                    }
                } else if (mType == INPUT_USER_SIGN) {
                    // An empty sign is returned as is; 21 or more chars are rejected.
                    if (!TextUtils.isEmpty(content)) {
                        if (content.length() > SIGN_MAX_LEN) {
                            showToast(Strings.getString(R.string.input_sign_length_prompt));
                            return;
                        }
                    }
                } else if (mType == INPUT_JOB) {
                    if (!TextUtils.isEmpty(content)) {
                        if (content.length() > JOB_MAX_LEN) {
                            showToast(Strings.getString(R.string.job_len_prompt));
                            return;
                        }
                    }
                }
                // Other types skip validation. The result always includes the type, so one caller
                // can tell which field came back.
                Intent intent = new Intent();
                intent.putExtra("content", content);
                intent.putExtra("type", mType);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public void hideSoftKeyboard(View v) {
        // A null view does nothing; otherwise the keyboard is hidden for that view's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
