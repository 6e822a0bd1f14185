/*
 * Client-side half of a Binder call. obtainAndWriteInterfaceToken starts a request parcel tagged
 * with the descriptor, and callers then append their arguments. transactAndReadException sends the
 * parcel and returns the reply, which the caller reads and recycles.
 */
package com.google.android.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base support class for a Binder proxy implementation.
 */
public abstract class BaseProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected Parcel obtainAndWriteInterfaceToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    protected Parcel transactAndReadException(int callId, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(callId, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, so a reply that is
            // returned holds a normal result.
            reply.readException();
        } catch (RuntimeException | RemoteException ex) {
            reply.recycle();
            throw ex;
        } finally {
            // The request parcel is recycled on every path, so callers must not use it after this
            // call.
            data.recycle();
        }
        return reply;
    }

}
