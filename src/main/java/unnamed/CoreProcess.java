package unnamed;

import android.content.Context;

import java.io.File;
import java.util.List;

public final class CoreProcess {
   public final String logTag = StringDecoder.decode("",
         "");
   public Process process;

   // Rethrows checked exceptions without declaring them
   private static final <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
      throw (T) th;
   }

   public static final Process getProcess(CoreProcess owner) {
      return owner.process;
   }

   public final void start2(Context context, List cmd) {
      StringDecoder.decode("", "");
      cmd.toString();

      Process process;
      try {
         ProcessBuilder processBuilder = (new ProcessBuilder(cmd)).redirectErrorStream(true);
         File filesDir = context.getFilesDir();
         process = processBuilder.directory(filesDir).start();
         this.process = process;
         l6 coroutineScope = m6.a(m7.b());
         // Waits in the background for the started process to exit
         final class ProcessWaiter extends Zl implements ta {
            public int label;

            public ProcessWaiter(Y5 completion) {
               super(2, completion);
            }

            @Override
            public final Y5 a(Object value, Y5 completion) {
               return new ProcessWaiter(completion);
            }

            @Override
            public final Object h(Object result) {
               Object suspendMarker = Hb.c();
               switch (this.label) {
                  case 0:
                     try {
                        Dj.b(result);
                        Thread.sleep(50L);

                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        Process process = CoreProcess.getProcess(CoreProcess.this);
                        if (process == null) {
                           StringDecoder.decode("", "");
                           process = null;
                        }
                        process.waitFor();

                        StringDecoder.decode("", "");
                        StringDecoder.decode("", "");
                        return ho.a;
                     } catch (Exception exception) {
                        throw rethrow(exception);
                     }
                  default:
                     throw new IllegalStateException(
                           StringDecoder.decode("", ""));
               }
            }

            @Override
            public Object j(Object p1, Object p2) {
               return invoke(
                     (l6) p1, (Y5) p2);
            }

            public final Object invoke(l6 scope, Y5 completion) {
               return ((ProcessWaiter) a(
                     scope, completion)).h(ho.a);
            }
         }

         W2.b(coroutineScope, null, null, new ProcessWaiter(null), 3, null);
         StringDecoder.decode("", "");
         process = this.process;
         if (process == null) {
            StringDecoder.decode("", "");
         }

         process.toString();
      } catch (Exception e) {
         StringDecoder.decode("", "");
         e.toString();
      }

   }
}
