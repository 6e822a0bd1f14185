/*
 * Server-side receiver for Binder calls. Codes above LAST_CALL_TRANSACTION go to the Binder base
 * class; any other code must carry this stub's interface token. A call that passes goes to the
 * shared static interceptor if one is set, or else to dispatchTransaction, which subclasses
 * override and which returns false by default.
 */
package com.google.android.aidl;

import android.os.Binder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An abstract base-class for binder service stubs.
 */
public abstract class BaseStub extends Binder implements IInterface {


    /**
     * Static, so one interceptor applies to every stub in the process; while it is non-null it is
     * called in place of dispatchTransaction.
     */
    private static TransactionInterceptor globalInterceptor;


    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (routeToSuperOrEnforceInterface(code, data, reply, flags)) {
            return true;
        } else if (globalInterceptor == null) {
            return dispatchTransaction(code, data, reply, flags);
        } else {
            return globalInterceptor.interceptTransaction(this, code, data, reply, flags);
        }
    }

    protected boolean routeToSuperOrEnforceInterface(int code, Parcel data, Parcel reply,
                                                     int flags) throws RemoteException {
        boolean result = false;
        if (code > LAST_CALL_TRANSACTION) {
            result = super.onTransact(code, data, reply, flags);
        } else {
            // Throws if the token in data does not match this stub's descriptor, so such a call
            // never reaches dispatch.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return result;
    }

}
