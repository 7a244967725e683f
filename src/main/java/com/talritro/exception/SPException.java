/*
 * Exception that carries either a string-resource id or a literal message, and can show that text
 * as a short Toast through a Handler.
 */
package com.talritro.exception;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class SPException extends Exception{

	private static final long serialVersionUID = -5333745547651166329L;
	
	int stringId = 0;
	
	String msg = null;
	/**
	 * The int constructor leaves msg null, so the resource id is used when shown; the String
	 * constructor leaves stringId at 0.
	 */
	public SPException(int errCode) {
        super();
        stringId = errCode;
    }

	public SPException(String str) {
        super(str);
        msg = str;
    }
	
	public int getExceptionStringId()
	{
	    return stringId;
	}
	
	/**
	 * The text is resolved inside the posted Runnable, on the handler's thread, and a non-null msg
	 * is preferred over the resource id.
	 */
	public void showExceptionByToast(final Context context,Handler handler)
	{
		handler.post(new Runnable(){
		    public void run() {
		    	String str = null;
		    	if (msg != null)
                    str = msg;
		    	else
			        str = context.getString(stringId);
		    	Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		    }
		});		
	}
}
