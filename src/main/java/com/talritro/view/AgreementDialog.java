/*
 * The consent dialog shown before first use: the terms in short with a link to the full service
 * agreement, and two buttons whose actions the login screen sets (agree, or refuse and leave).
 */
package com.talritro.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.global.Strings;

public class AgreementDialog extends Dialog {

	public AgreementDialog(final Context context) {
		super(context, R.style.interest_delete_dialog);
		setContentView(R.layout.agreement_dialog);
		String link = Strings.getString(R.string.agreement_link);
		String text = String.format(Strings.getString(R.string.agreement_content), link);
		SpannableString content = new SpannableString(text);
		int start = text.indexOf(link);
		content.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The service agreement page (WebViewActivity type 1), named so that this dialog
				// builds without the screens.
				Intent intent = new Intent().setClassName(context, "com.talritro.WebViewActivity");
				intent.putExtra("type", 1);
				context.startActivity(intent);
			}
		}, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView contentView = (TextView) findViewById(R.id.agreement_content);
		contentView.setText(content);
		contentView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setCancelListener(View.OnClickListener listener) {
		findViewById(R.id.agreement_cancel).setOnClickListener(listener);
	}

	public void setAgreeListener(View.OnClickListener listener) {
		findViewById(R.id.agreement_agree).setOnClickListener(listener);
	}
}
