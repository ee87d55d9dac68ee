/*
 * Runs one DNS query on an AsyncTask background thread through the minidns resolver and turns the
 * result into a text message. doInBackground passes its parameters to resolve, which returns the
 * answer records or an error text; onPostExecute hands that text to a listener held only weakly,
 * so the task does not keep it alive.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.minidns.hla.ResolverApi;
import org.minidns.hla.ResolverResult;
import org.minidns.record.Record;

public class DnsLookupTask extends AsyncTask {
   /**
    * Weak so a finished screen's listener can be collected while the query runs; if it is gone
    * when the result arrives, the result is dropped.
    */
   public final WeakReference<DnsStatusListener> callbackRef;

   public DnsLookupTask(DnsStatusListener callback) {
      callbackRef = new WeakReference<>(callback);
   }

   /**
    * Expects params[0] as the host name and params[1] as a record type name; every outcome,
    * including failures, comes back as a string, never as an exception.
    */
   public String resolve(String... params) {
      try {
         String host = params[0];
         String type = params[1];
         ResolverResult result;

         try {
            // TYPE.valueOf throws for a name that is not a record type; the outer catch turns that
            // into the exception's text.
            Class dataClass = Record.TYPE.valueOf(type).getDataClass();

            if (dataClass != null) {
               result = ResolverApi.INSTANCE.resolve(host, dataClass);
            } else {
               return StringDecoder.decode("", "")
                     + type + StringDecoder.decode("", "");
            }
         } catch (IOException e) {
            return StringDecoder.decode("", "")
                  + type + StringDecoder.decode("", "") + e.getMessage();
         }

         if (result.wasSuccessful()) {
            Set answers = result.getAnswers();

            if (!answers.isEmpty()) {
               StringBuilder builder = new StringBuilder();

               // Each answer record is followed by a blank line, so two answers give "A\n\nB\n\n".
               for (Object answer : answers) {
                  builder.append(answer.toString());
                  builder.append("\n\n");
               }

               return builder.toString();
            }

            // The query succeeded but returned no records.
            return StringDecoder.decode("", "")
                  + type;
         }

         // An unsuccessful query reports the resolver's response code.
         return StringDecoder.decode("", "")
               + type + StringDecoder.decode("", "")
               + result.getResponseCode();
      } catch (Exception ex) {
         return ex.toString();
      }
   }

   /**
    * Runs on the main thread via onPostExecute; a null result or an exception thrown by the
    * listener is ignored.
    */
   public void deliverResult(String result) {
      if (result != null) {
         try {
            DnsStatusListener callback = callbackRef.get();

            if (callback != null) {
               callback.onStatus(result);
            }
         } catch (Exception ex) {
         }
      }
   }

   @Override
   public Object doInBackground(Object[] params) {
      return resolve((String[]) params);
   }

   @Override
   public void onPostExecute(Object result) {
      deliverResult((String) result);
   }
}
