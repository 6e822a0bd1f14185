package com.google.android.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base support class for a Binder proxy implementation.
 */
public abstract class a_2 implements IInterface {

    private final IBinder a;
    private final String b;

    protected a_2(IBinder remote, String descriptor) {
        this.a = remote;
        this.b = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return a;
    }

    /**
     * The caller appends arguments and passes the parcel to transactAndReadException, which
     * recycles it.
     */
    protected Parcel obtainAndWriteInterfaceToken() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(b);
        return data;
    }

    /**
     * Makes a blocking call and rethrows a remote exception carried in the reply. data is always
     * recycled, and the caller must recycle the returned reply.
     */
    protected Parcel transactAndReadException(int callId, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            a.transact(callId, data, reply, 0);
            reply.readException();
        } catch (RuntimeException | RemoteException ex) {
            reply.recycle();
            throw ex;
        } finally {
            data.recycle();
        }
        return reply;
    }

}
