/*
 * Starts an external command as a child process in the app's files directory and keeps a handle to
 * it in the process field. Its merged stdout/stderr is handed to a StreamGobbler that discards
 * each line. A coroutine launched on the IO dispatcher then blocks in waitFor until the process
 * exits, so start itself returns as soon as the process is running. Any exception from starting it
 * is rethrown to the caller unchecked.
 */
package unnamed;

import android.content.Context;

import app.pridevex.vpncore.rj5gxv2ray.core.vpnutils.StreamGobbler;

import java.io.File;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class CoreProcess {
   public final String logTag = StringDecoder.decode("",
         "");
   /**
    * Handle to the most recently started process, written by start before the waiter coroutine
    * reads it; each call to start overwrites it.
    */
   public Process process;

   // Rethrows checked exceptions without declaring them
   private static final <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
      throw (T) th;
   }

   /**
    * cmd is the program followed by its arguments, as ProcessBuilder expects; an empty list makes
    * start fail, and that failure reaches the caller through the catch below.
    */
   public final void start(Context context, List cmd) {
      StringDecoder.decode("", "");
      cmd.toString();

      Process process;
      try {
         // Merging stderr into stdout means one reader drains both streams.
         ProcessBuilder processBuilder = (new ProcessBuilder(cmd)).redirectErrorStream(true);
         File filesDir = context.getFilesDir();
         // Relative paths in cmd resolve against the app's private files directory.
         process = processBuilder.directory(filesDir).start();
         this.process = process;
         // its output is read so that a full pipe never blocks it
         new StreamGobbler(process.getInputStream(), line -> { }).start();
         // A new scope is made on each call and not kept, so nothing here cancels the waiter; the
         // IO dispatcher keeps the blocking waitFor off the calling thread.
         CoroutineScope coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
         // Waits in the background for the started process to exit
         final class ProcessWaiter extends SuspendLambda implements Function2<Object, Object, Object> {
            /**
             * State-machine position for invokeSuspend; the body has no suspension point, so only
             * state 0 is ever entered.
             */
            public int label;

            public ProcessWaiter(Continuation completion) {
               super(2, completion);
            }

            @Override
            public final Continuation create(Object value, Continuation completion) {
               return new ProcessWaiter(completion);
            }

            @Override
            public final Object invokeSuspend(Object result) {
               switch (this.label) {
                  case 0:
                     try {
                        // Rethrows if the coroutine was resumed with a failed result instead of
                        // running the body.
                        ResultKt.throwOnFailure(result);
                        Thread.sleep(50L);

                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        Process process = CoreProcess.this.process;
                        if (process == null) {
                           StringDecoder.decode("", "");
                        }
                        // Blocks an IO thread until the child exits; the exit code is not used.
                        process.waitFor();

                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        return Unit.INSTANCE;
                     } catch (Exception exception) {
                        // Rethrowing unchecked makes the launched coroutine complete with this
                        // exception.
                        throw rethrow(exception);
                     }
                  default:
                     throw new IllegalStateException(
                           StringDecoder.decode("", ""));
               }
            }

            @Override
            public Object invoke(Object p1, Object p2) {
               return invoke(
                     (CoroutineScope) p1, (Continuation) p2);
            }

            /**
             * Builds a fresh instance and runs its body straight through, because launch calls
             * this form with the scope and its own continuation.
             */
            public final Object invoke(CoroutineScope scope, Continuation completion) {
               return ((ProcessWaiter) create(
                     scope, completion)).invokeSuspend(Unit.INSTANCE);
            }
         }

         // CoroutineStart.DEFAULT schedules the waiter at once, and start continues without
         // waiting for it.
         BuildersKt.launch(coroutineScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ProcessWaiter(null));
         StringDecoder.decode("", "");
         process = this.process;
         if (process == null) {
            StringDecoder.decode("", "");
         }

         process.toString();
      } catch (Exception e) {
         StringDecoder.decode("", "");
         e.toString();
         // Start-up failures go to the caller undeclared rather than being swallowed.
         throw rethrow(e);
      }

   }
}
