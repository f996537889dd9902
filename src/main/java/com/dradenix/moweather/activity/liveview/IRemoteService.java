/*
 * Declares a Binder interface with an availability check and two string lookups by key, plus an
 * abstract Stub that implementations extend to serve these calls across processes. Stub.onTransact
 * maps transaction codes 1, 2 and 3 to isAvailable, queryValue and queryName, verifies the
 * interface token, writes a no-exception header and then the result. Any other code falls through
 * to Binder's default handling.
 */
package com.dradenix.moweather.activity.liveview;

/**
 * {@link android.os.Binder IPC call}
 *
 */
public interface IRemoteService extends android.os.IInterface {

    /**
     * @return true if available .
     */
    public boolean isAvailable() throws android.os.RemoteException;

    /**
     * @param key
     * @return value
     */
    public String queryValue(String key) throws android.os.RemoteException;

    /**
     * @param key
     * @return value
     */
    public String queryName(String key) throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.dradenix.moweather.activity.liveview.IRemoteService {
        public Stub() {
            // Registers this object under the descriptor so a same-process lookup of that
            // descriptor returns it directly.
            attachInterface(this, "com.dradenix.moweather.activity.liveview.IRemoteService");
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the descriptor query with the same string used for token checks.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dradenix.moweather.activity.liveview.IRemoteService");
                    return true;

                case 1:
                    // Reads the token the caller wrote first and throws SecurityException when it
                    // does not match the descriptor.
                    data.enforceInterface("com.dradenix.moweather.activity.liveview.IRemoteService");
                    boolean _result = this.isAvailable();
                    reply.writeNoException();
                    // The boolean travels as int 1 or 0.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                case 2:
                    data.enforceInterface("com.dradenix.moweather.activity.liveview.IRemoteService");
                    // The key is read in the order the caller wrote it, right after the token.
                    java.lang.String _arg = data.readString();

                    java.lang.String _return = this.queryValue(_arg);
                    reply.writeNoException();
                    reply.writeString(_return);
                    return true;
                case 3:
                    data.enforceInterface("com.dradenix.moweather.activity.liveview.IRemoteService");
                    java.lang.String _arg1 = data.readString();

                    java.lang.String _return1 = this.queryName(_arg1);
                    reply.writeNoException();
                    reply.writeString(_return1);
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

    }

}
