/*
 * Mirrors a fixed set of entries from the application's default SharedPreferences into an MMKV
 * store. The ViewModel adds itself as a change listener only when registerListener is called and
 * removes itself in onCleared, so copying happens only between those two points. Each change
 * callback narrows the key by its hash, confirms it by equality, reads the value with the type
 * that key uses, and encodes it under the same key in the lazily created MMKV instance. Keys
 * outside the fixed set are ignored.
 */
package unnamed;

import androidx.lifecycle.AndroidViewModel;

import kotlin.LazyKt;
import kotlin.Lazy;

import android.app.Application;
import android.content.SharedPreferences;

import app.pridevex.vpncore.rj5gxv2ray.PrideVexApplication;

import com.tencent.mmkv.MMKV;

import org.jetbrains.annotations.NotNull;

/**
 * As an AndroidViewModel it ties the listener's lifetime to its owner: registration is explicit,
 * and removal happens when the owner clears the ViewModel.
 */
public final class MmkvPrefsSync extends AndroidViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Holds the MMKV instance built by MmkvFactory.INSTANCE on the first getValue; later calls
     * reuse that object, and Kotlin's default lazy mode synchronizes creation so concurrent first
     * calls still share one instance.
     */
    public final Lazy mmkvLazy = LazyKt.lazy(MmkvFactory.INSTANCE);

    public MmkvPrefsSync(@NotNull Application application) {
        super(application);
    }

    @Override
    public void onCleared() {
        // Removing the listener here stops change callbacks from reaching a ViewModel that has
        // already been cleared.
        PrideVexApplication.getDefaultPrefs().unregisterOnSharedPreferenceChangeListener(this);
        StringDecoder.decode("", "");
        StringDecoder.decode("", "");
        super.onCleared();
    }

    public final MMKV getMmkv() {
        // The cast is needed because the field has the raw Lazy type; the first call here is what
        // creates the store.
        return (MMKV) mmkvLazy.getValue();
    }

    public final void registerListener() {
        // Until this runs no preference change reaches MMKV, and values set before registration
        // are not copied by it.
        PrideVexApplication.getDefaultPrefs().registerOnSharedPreferenceChangeListener(this);
    }

    // Copies a changed preference into MMKV storage
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        StringDecoder.decode("", "");
        // A null key is ignored, so when Android reports a clear() of the preferences with a null
        // key, the MMKV copies stay as they were.
        if (key != null) {
            // Switching on hashCode first narrows the key to one candidate; each case still checks
            // equals because different strings can share a hash, and on a hash match with
            // different text the case returns without writing anything.
            switch (key.hashCode()) {
                // String key: a missing value reads as the empty string, so removing this
                // preference stores "" in MMKV instead of deleting the key there.
                case -1910065640:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            // The value is read from the preferences when the callback runs, and
                            // encode replaces whatever MMKV held under this key.
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case -1909446324:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                // Another string key; a removed value is written as "" here as well.
                case -1718014385:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                // Boolean key whose fallback is true: if the entry is removed, MMKV receives true,
                // the opposite of most boolean cases below.
                case -1717226734:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            // getBoolean throws ClassCastException when the stored value has
                            // another type, so this preference must be written as a boolean for
                            // the copy to work.
                            mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                        }
                        return;
                    }
                    return;
                case -1299698113:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                // Unlike the plain string cases, the text written when this preference is missing
                // comes from StringDecoder rather than being "", so a removal sets MMKV to that
                // text.
                case -802623608:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                        return;
                    }
                    return;
                // Boolean key with fallback false: removing the preference makes MMKV hold false.
                case -783427457:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case -740927166:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case -725812793:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case -691948295:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                // Same pattern as the earlier case whose fallback is a decoded string.
                case -534189624:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        getMmkv().encode(key, sharedPreferences.getString(key, StringDecoder.decode("", "")));
                        return;
                    }
                    return;
                case -473904161:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case -255866035:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 361622204:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case 535711524:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case 694952602:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 774988273:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 884186182:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case 1060325085:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 1105294893:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                // Second boolean key whose fallback is true, so a missing entry writes true.
                case 1162431150:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, true));
                        }
                        return;
                    }
                    return;
                // String-set key: a missing entry falls back to Kotlin's emptySet, so MMKV then
                // stores a set with no members.
                case 1202848693:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            // The SharedPreferences contract forbids modifying the returned set;
                            // it is passed straight to encode without being changed here.
                            mmkv.encode(key, sharedPreferences.getStringSet(key, kotlin.collections.SetsKt.emptySet()));
                        }
                        return;
                    }
                    return;
                case 1214153284:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case 1254054971:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 1307046162:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 1341101704:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getBoolean(key, false));
                        }
                        return;
                    }
                    return;
                case 1757397293:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                case 1791749558:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        getMmkv().encode(key, sharedPreferences.getBoolean(key, false));
                        return;
                    }
                    return;
                case 1974004137:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        getMmkv().encode(key, sharedPreferences.getString(key, ""));
                        return;
                    }
                    return;
                case 2133055988:
                    if (key.equals(StringDecoder.decode("", ""))) {
                        MMKV mmkv = getMmkv();
                        if (mmkv != null) {
                            mmkv.encode(key, sharedPreferences.getString(key, ""));
                        }
                        return;
                    }
                    return;
                // Keys with no matching hash land here and are not copied. Each label is the
                // String.hashCode of one synced key, for example -1910065640 for the first case,
                // so adding or renaming a synced key needs both a new label and a matching equals
                // check.
                default:
                    return;
            }
        }
    }
}
