package com.talritro;

import android.content.Intent;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android writes a broadcast's intent into a parcel as it is sent, so the receivers get copies of
 * its extras; Robolectric hands them the sender's own objects. This makes a sent broadcast a copy,
 * as on a device (MainActivity sends its held-back messages as a list and then empties that list).
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowParcelledBroadcast extends ShadowContextImpl {
    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(getClass().getClassLoader());
            super.sendBroadcast(copy);
        } finally {
            parcel.recycle();
        }
    }
}
