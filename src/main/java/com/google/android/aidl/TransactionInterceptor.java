/*
 * Callback taking a stub's transaction code, parcels and flags and returning a boolean.
 */
package com.google.android.aidl;

import android.os.Parcel;

public interface TransactionInterceptor {

    public boolean interceptTransaction(BaseStub stub, int code, Parcel data, Parcel reply,
                                         int flags);
}
