/*
 * Builds and shows two modal dialogs from static methods, both with the same dialog style and a
 * cancelable, touch-outside-dismissable window. The edit dialog takes a number typed by the user
 * and hands the trimmed text back. The delete dialog is a confirmation with a caller-chosen OK
 * label. Both report through OnAlertClick, echoing the caller's pos unchanged so one listener can
 * serve many rows. Cancel and outside touches close the dialog without any callback.
 */
package com.talritro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talritro.R;
import com.talritro.UniversityApp;
import com.talritro.global.Strings;

public class HintDialog {

	/**
	 * Shows a dialog with a numeric input field; the trimmed input is passed to onClick when OK is pressed.
	 */
    public static void showEditDialog(String hint , Context context,
    		final OnAlertClick onClick,final int pos) {
        final Dialog dlg = new Dialog(context, R.style.interest_delete_dialog) {
            @Override
            public void dismiss() {
                InputMethodManager inputManager = (InputMethodManager) UniversityApp.getInstance().getSystemService( Context.INPUT_METHOD_SERVICE );
                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                super.dismiss();
            }
        };
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.manage_interest_edit_interest_label_dialog, null);
        view.setMinimumWidth(10000);
        final EditText editText = (EditText) view.findViewById(R.id.nameEdit);
        editText.setHint(hint);
        // Only the keyboard is limited to digits; the callback still gets a String, which can be
        // empty if OK is pressed with no input.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setSelection(editText.getText().toString().trim().length());
        Button ok = (Button) view.findViewById(R.id.okBtn);
        ok.setText(context.getString(R.string.ok));
        
        Button cancel = (Button) view.findViewById(R.id.cancelBtn);
        cancel.setText(context.getString(R.string.cancel));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Dismissing before the callback hides the keyboard first, so it is gone before
            	// the caller reacts to the value.
            	dlg.dismiss();
                onClick.onClickListener(v,editText.getText().toString().trim(),pos);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dlg.dismiss();
            }
        });
        // Runs for every way the dialog closes (OK, Cancel, back key or outside touch); the
        // keyboard forced open on show is hidden in dismiss() while the window still exists.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
                InputMethodManager inputManager = (InputMethodManager) UniversityApp.getInstance().getSystemService( Context.INPUT_METHOD_SERVICE );
				if(editText!=null)
                inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		});
        
        // Forces the soft keyboard up once the window is shown, so the user can type at once
        // without tapping the field.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				InputMethodManager inputManager = (InputMethodManager) UniversityApp.getInstance().getSystemService( Context.INPUT_METHOD_SERVICE );
				inputManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
			}
		});
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(view,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dlg.show();
    }
    
    /**
     * Shows a confirmation with hint as title and okString on the OK button; only OK reaches the
     * listener.
     */
    public static void showDeleteDialog(String hint , Context context,
    		final OnAlertClick onClick,final int pos,String okString) {
        final Dialog dlg = new Dialog(context, R.style.interest_delete_dialog);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.manage_interest_delete_interest_label_dialog, null);
        view.setMinimumWidth(10000);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(hint);
        Button ok = (Button) view.findViewById(R.id.okBtn);
        Button cancel = (Button) view.findViewById(R.id.cancelBtn);
        ok.setText(okString);
        cancel.setText(Strings.getString(R.string.cancel));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dlg.dismiss();
                // Uses the int-only overload, since this dialog has no input to return.
                onClick.onClickListener(v,pos);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dlg.dismiss();
            }
        });
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(view,new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dlg.show();
    }

    /**
     * Implementers must provide both overloads even when they use only one dialog; the int
     * argument receives the pos given to the show method.
     */
    public interface OnAlertClick {
        public void onClickListener(View v,int type);
    	public void onClickListener(View v,String str,int type);
    }
    
}
