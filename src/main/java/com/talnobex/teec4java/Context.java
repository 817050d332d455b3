/*
 * Wraps a native TEE context handle that Teec creates during construction; zero means no live
 * handle.
 */
package com.talnobex.teec4java;

import com.talnobex.components.thpagent.exception.TEEUnavailableException;

public final class Context {

   public long context = 0;

   // Constructor

   public Context () throws TEEUnavailableException {
      this(null);
   }

   public Context(String connectionData) throws TEEUnavailableException {
      context = Teec.initializeContext(connectionData);

      // A zero handle from the native initializer means failure, so construction throws instead of
      // returning an unusable object.
      if (context == 0)
         throw new TEEUnavailableException("Unable to create TEE context");
   }

   // Control

   public void close() {
      Teec.finalizeContext(context);
      // Zeroing the handle stops finalize from releasing it a second time.
      context = 0;
   }

   @Override
   public void finalize() throws Throwable {
      if (context != 0) {
         Teec.finalizeContext(context);
      }

      super.finalize();
   }
}
