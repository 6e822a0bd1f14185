package com.google.android.a;

import android.os.Parcel;

public interface d {

    /**
     * Returns true when the call was handled, and this value becomes onTransact's result.
     */
    public boolean interceptTransaction(b_2 stub, int code, Parcel data, Parcel reply,                                         int flags);
}
