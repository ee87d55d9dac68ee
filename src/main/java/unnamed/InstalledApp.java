/*
 * Builds the list of installed apps a user can pick from, together with which ones are already
 * selected. loadInstalledApps reads a saved, delimited list of uid names from shared preferences,
 * keeps only apps that are system apps or that request one particular permission, fills each kept
 * entry from PackageManager, and marks it selected when its uid name is in the saved list. The
 * result is sorted by app label through compareTo and toString.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Comparable on the display label, which is what Collections.sort in loadInstalledApps relies on.
 */
public class InstalledApp implements Comparable {
   public boolean allowed;
   public boolean enabled;
   public String appName;
   public String packageName;
   public String processName;
   /**
    * True when this app's uid name appears in the saved selection; set for every kept app during
    * loading.
    */
   public boolean selected = false;
   public int uid;
   public String uidName;

   /**
    * An empty or missing preference gives zero tokens, so no app comes back selected.
    */
   public static ArrayList loadInstalledApps(Context context, SharedPreferences sharedPref) {
      String selection = sharedPref.getString(StringDecoder.decode("", ""), "");
      StringTokenizer tokenizer = new StringTokenizer(selection, StringDecoder.decode("", ""));
      String[] tokenizedSelection = new String[tokenizer.countTokens()];

      int i = 0;
      while(tokenizer.hasMoreTokens()){
         String token = tokenizer.nextToken();
         tokenizedSelection[i] = token;
         i++;
      }
      // Sorting is required because binarySearch below only gives correct results on a sorted
      // array; duplicate tokens do no harm.
      Arrays.sort(tokenizedSelection);

      PackageManager pm = context.getPackageManager();
      List<ApplicationInfo> packages = pm.getInstalledApplications(0);
      ArrayList<InstalledApp> installedApps = new ArrayList<>();
      Iterator<ApplicationInfo> iterator = packages.iterator();
      while (iterator.hasNext()) {
         ApplicationInfo appInfo = iterator.next();
         InstalledApp installedApp = new InstalledApp();

         // Apps that request a certain permission are allowed
         try {
            // Lookup failures, such as a package removed while looping, are printed and the app is
            // then judged only by the system flag.
            PackageInfo packageInfo = pm.getPackageInfo(appInfo.packageName, PackageManager.GET_PERMISSIONS);
            if ((packageInfo != null) && (packageInfo.requestedPermissions != null)) {
               for (String permission : packageInfo.requestedPermissions) {
                  if(permission.equals(StringDecoder.decode("", ""))) {
                     installedApp.setAllowed(true);
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         // System apps are always allowed
         if((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
            installedApp.setAllowed(true);
         }

         // Apps that are not allowed are skipped entirely; the entry is added first and filled in
         // afterwards, which works because the list holds the same object.
         if(installedApp.isAllowed())
         {
            installedApps.add(installedApp);
            installedApp.setEnabled(appInfo.enabled);
            installedApp.setUid(appInfo.uid);
            // The uid name, not the package name, is the key matched against the saved selection,
            // so apps sharing a uid match together.
            installedApp.setUidName(pm.getNameForUid(installedApp.getUid()));
            installedApp.setProcessName(appInfo.processName);
            installedApp.setPackageName(appInfo.packageName);

            try {
               installedApp.setAppName(pm.getApplicationLabel(appInfo).toString());
            }
            catch (Exception ex) {
               // Falls back to the package name when the label can't be loaded, so every kept
               // entry has a name to sort on.
               installedApp.setAppName(appInfo.packageName);
            }

            // A non-negative index means the uid name was found in the sorted selection.
            int index = Arrays.binarySearch(tokenizedSelection, installedApp.getUidName());
            if(index >= 0){
               installedApp.setSelected(true);
            }
            else{
               installedApp.setSelected(false);
            }
         }
      }

      Collections.sort(installedApps);
      return installedApps;
   }

   public int getUid() {
      return uid;
   }

   public String getUidName(){
      return uidName;
   }

   /**
    * Compares display labels, so two apps with the same label compare as equal.
    */
   public int compareTo(Object other) {
      String a = toString();
      String b = other.toString();
      return a.compareTo(b);
   }

   public boolean isSelected() {
      return selected;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void setUid(int uid) {
      this.uid = uid;
   }

   public void setUidName(String uidName){
      this.uidName = uidName;
   }



   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   /**
    * Returns the app label; sorting and compareTo both use this text.
    */
   public String toString() {
      return getName();
   }

   public void setAppName(String appName){
      this.appName = appName;
   }

   public void setPackageName(String packageName){
      this.packageName = packageName;
   }

   public void setAllowed(boolean allowed){
      this.allowed = allowed;
   }

   public String getName(){
      return appName;
   }

   public void setProcessName(String processName) {
      this.processName = processName;
   }

   public boolean isAllowed() {
      return allowed;
   }
}
