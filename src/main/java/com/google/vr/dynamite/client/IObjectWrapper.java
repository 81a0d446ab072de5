/*
 * Typed Binder handle with no methods of its own, used to pass an object reference between
 * processes. Stub.asInterface returns the implementation itself when the binder lives in the same
 * process, and otherwise wraps the remote binder in a Proxy. Both sides register the same
 * descriptor string.
 */
package com.google.vr.dynamite.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.a.BinderProxyBase;
import com.google.android.a.BinderStubBase;

public interface IObjectWrapper
  extends IInterface
{

    abstract class Stub extends BinderStubBase
      implements IObjectWrapper
    {

        public static IObjectWrapper asInterface(IBinder ibinder)
        {
            if(ibinder == null)
            {
                return null;
            }
            // Only the process that owns the Stub finds the object attached by its constructor
            // here. Elsewhere this gives null, so the binder is wrapped in a Proxy.
            IInterface iinterface = ibinder.queryLocalInterface("com.google.vr.dynamite.client.IObjectWrapper");
            if(iinterface instanceof IObjectWrapper)
            {
                return (IObjectWrapper)iinterface;
            } else
            {
                return new Proxy(ibinder);
            }
        }


        private static final String DESCRIPTOR = "com.google.vr.dynamite.client.IObjectWrapper";


        public static class Proxy extends BinderProxyBase
          implements IObjectWrapper
        {

            Proxy(IBinder ibinder)
            {
                super(ibinder, "com.google.vr.dynamite.client.IObjectWrapper");
            }
        }

        public Stub()
        {
            attachInterface(this, "com.google.vr.dynamite.client.IObjectWrapper");
        }
    }

}
