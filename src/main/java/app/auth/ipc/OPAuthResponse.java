/*
 * Binder glue for an auth-response interface. Stub.asInterface turns an IBinder into an
 * OPAuthResponse, and Proxy wraps a remote binder and returns it from asBinder.
 */
package app.auth.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface OPAuthResponse extends IInterface {

    public static abstract class Stub extends Binder implements OPAuthResponse {

        public static class Proxy implements OPAuthResponse {
            public IBinder mRemote;

            public Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        public Stub() {
        }

        // Returns the local implementation when in the same process, otherwise a proxy to the remote binder
        public static OPAuthResponse asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The descriptor must match the one the local implementation registered; if none
            // matches, a Proxy is made.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.ixlalor.accountsdk.IOPAuthResponse");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OPAuthResponse)) {
                return new Proxy(iBinder);
            }
            return (OPAuthResponse) queryLocalInterface;
        }
    }
}
