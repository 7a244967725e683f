/*
 * Reads the phone's contacts (name and number) on a worker thread once it is built. It posts 39
 * to the caller's handler when the reading starts and 40 when getmUserList holds the result; a
 * contact with several numbers appears once per number.
 */
package com.talritro.global;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.provider.ContactsContract;

import com.talritro.entity.Contact;

import java.util.ArrayList;
import java.util.List;

public class SystemContactGlobal {

	private final List<Contact> mUserList = new ArrayList<Contact>();

	public SystemContactGlobal(final Context context, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(39);
				List<Contact> list = new ArrayList<Contact>();
				Cursor cursor = context.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER },
						null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String name = cursor.getString(1);
						String phone = cursor.getString(2);
						if (phone == null) {
							continue;
						}
						phone = phone.replace(" ", "").replace("-", "");
						list.add(new Contact(cursor.getString(0), name, phone, "", name));
					}
					cursor.close();
				}
				synchronized (mUserList) {
					mUserList.clear();
					mUserList.addAll(list);
				}
				handler.sendEmptyMessage(40);
			}
		}.start();
	}

	public List<Contact> getmUserList() {
		synchronized (mUserList) {
			return new ArrayList<Contact>(mUserList);
		}
	}
}
