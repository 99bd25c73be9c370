/*
 * Defines a Binder IPC contract for reading four strings (user code, user id, SDID and Dana info)
 * from another process and storing all four with one call. Stub is the service-side base: its
 * onTransact maps each incoming transaction code to the matching abstract method and writes an
 * exception header, then any string result, into the reply. Proxy is the client side: it writes
 * the interface token and any arguments, sends the transaction, then reads the exception header
 * and the result in the same order. If the remote side reports the code as unhandled and a
 * fallback was installed through Stub.setDefaultImpl, the Proxy sends the call to that fallback
 * instead. Default is a do-nothing implementation whose getters return null.
 */
package com.renletix.obnetec;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteService extends IInterface {
    String getDanaInfo() throws RemoteException;

    String getSDID() throws RemoteException;

    String getUserCode() throws RemoteException;

    String getUserId() throws RemoteException;

    /**
     * The four arguments travel by position: Proxy writes userCode, userId, sdid, danaData in that
     * order and Stub reads four strings back in that order, so reordering on only one side
     * silently swaps the values.
     */
    void setData(String userCode, String userId, String sdid, String danaData) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteService {
        /**
         * Each Proxy call writes this as the interface token and Stub checks it with
         * enforceInterface, which throws SecurityException on a mismatch, so client and service
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.renletix.obnetec.IRemoteService";
        /**
         * These codes are the wire identifiers: getUserCode 1, getUserId 2, getSDID 3, getDanaInfo
         * 4, setData 5. Both sides must agree on the values; the order of the declarations does
         * not matter.
         */
        static final int TRANSACTION_getDanaInfo = 4;
        static final int TRANSACTION_getSDID = 3;
        static final int TRANSACTION_getUserCode = 1;
        static final int TRANSACTION_getUserId = 2;
        static final int TRANSACTION_setData = 5;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface in
            // asInterface returns it to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A same-process binder returns the Stub itself, so calls skip
         * parceling. Anything else is wrapped in a new Proxy on each call.
         */
        public static IRemoteService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IRemoteService)) {
                return new Proxy(iBinder);
            }
            return (IRemoteService) queryLocalInterface;
        }

        /**
         * The nested checks work as a switch. For example, code 3 passes the != 1 and != 2 tests
         * and fails != 3, so it runs getSDID. The reply always holds the no-exception header
         * before the string, matching Proxy's readException then readString.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String _result;
            if (code != TRANSACTION_getUserCode) {
                if (code != TRANSACTION_getUserId) {
                    if (code != TRANSACTION_getSDID) {
                        if (code != TRANSACTION_getDanaInfo) {
                            if (code != TRANSACTION_setData) {
                                // The standard descriptor query is answered without
                                // enforceInterface. Codes the interface does not know are passed
                                // to Binder's default handling.
                                if (code != INTERFACE_TRANSACTION) {
                                    return super.onTransact(code, data, reply, flags);
                                }
                                reply.writeString(DESCRIPTOR);
                                return true;
                            }
                            data.enforceInterface(DESCRIPTOR);
                            // Java evaluates arguments left to right, so the four readString calls
                            // take the strings in the order Proxy wrote them.
                            setData(data.readString(), data.readString(), data.readString(), data.readString());
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        _result = getDanaInfo();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    _result = getSDID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                _result = getUserId();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            _result = getUserCode();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
        }

        private static class Proxy implements IRemoteService {
            /**
             * The fallback is a single static field shared by every Proxy. It is assigned only
             * through Stub.setDefaultImpl.
             */
            public static IRemoteService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getUserCode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a fallback is installed, is the call answered locally.
                    // Otherwise the reply is read as usual.
                    if (!this.mRemote.transact(Stub.TRANSACTION_getUserCode, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUserCode();
                    }
                    // Rethrows any exception the service wrote into the reply before the result
                    // string is read.
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    // Runs on every path, including the early return through the fallback and
                    // thrown exceptions, so both obtained parcels are always recycled.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getUserId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getUserId();
                    }
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getSDID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getSDID, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getSDID();
                    }
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getDanaInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(Stub.TRANSACTION_getDanaInfo, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getDanaInfo();
                    }
                    _reply.readException();
                    String _result = _reply.readString();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setData(String userCode, String userId, String sdid, String danaData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(userCode);
                    _data.writeString(userId);
                    _data.writeString(sdid);
                    _data.writeString(danaData);
                    // The same fallback rule as the getters applies. setData has no result, so
                    // only the exception header is read afterwards.
                    if (!this.mRemote.transact(Stub.TRANSACTION_setData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setData(userCode, userId, sdid, danaData);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * A second call throws once a fallback is set, even if the argument is null. A null
         * argument on the first call returns false and leaves no fallback installed.
         */
        public static boolean setDefaultImpl(IRemoteService impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = impl;
                return true;
            }
        }

        public static IRemoteService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation: every getter and asBinder return null and setData ignores its
     * arguments. It suits use as a fallback or as a base that overrides only some methods.
     */
    public static class Default implements IRemoteService {
        public String getUserCode() throws RemoteException {
            return null;
        }

        public String getUserId() throws RemoteException {
            return null;
        }

        public String getSDID() throws RemoteException {
            return null;
        }

        public String getDanaInfo() throws RemoteException {
            return null;
        }

        public void setData(String userCode, String userId, String sdid, String danaData) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
