package unnamed;

import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.SubscriptionItem;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

// The profile store on MMKV:
// profiles by guid, their raw JSON configs, subscriptions, and the settings that MmkvPrefsSync writes
public final class ProfileStore {
    public static final ProfileStore INSTANCE = new ProfileStore();

    private static final String KEY_SERVER_LIST = "ANG_CONFIGS";
    private static final String KEY_SELECTED = "SELECTED_SERVER";
    private static final String KEY_RULESETS = "ROUTING_RULESETS";
    private static final String KEY_FILTER = "GROUP_FILTER";
    private static final String KEY_FLAG = "CACHE_PROFILES";

    private MMKV store(String id) {
        return MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE);
    }

    private MMKV profiles() { return store("PROFILE_CONFIG"); }
    private MMKV raws() { return store("SERVER_RAW"); }
    private MMKV subs() { return store("SUB"); }

    /** The settings store: the one MmkvFactory opens and MmkvPrefsSync writes. */
    public final MMKV getSettings() { return MmkvFactory.INSTANCE.invoke(); }

    public final void setFilter(String name) { getSettings().encode(KEY_FILTER, name); }
    public final void setFlag(boolean flag) { getSettings().encode(KEY_FLAG, flag); }

    public final List<String> loadProfileIds() {
        String json = getSettings().decodeString(KEY_SERVER_LIST);
        String[] ids = json == null ? null : (String[]) ConfigSerializer.INSTANCE.fromJson(json, String[].class);
        return ids == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids));
    }

    private void storeIds(List<String> ids) { getSettings().encode(KEY_SERVER_LIST, ConfigSerializer.INSTANCE.toJson(ids)); }

    public final ProfileItem getProfile(String guid) {
        if (guid == null || guid.isEmpty()) return null;
        String json = profiles().decodeString(guid);
        return json == null ? null : (ProfileItem) ConfigSerializer.INSTANCE.fromJson(json, ProfileItem.class);
    }

    /** Saves under guid ("" = new) and returns the guid. */
    public final String saveProfile(String guid, ProfileItem profile) {
        String key = guid == null || guid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : guid;
        profiles().encode(key, ConfigSerializer.INSTANCE.toJson(profile));
        List<String> ids = loadProfileIds();
        if (!ids.contains(key)) {
            ids.add(0, key);
            storeIds(ids);
            if (getSelectedId() == null || getSelectedId().isEmpty()) setSelectedId(key);
        }
        return key;
    }

    public final void removeProfile(String guid) {
        if (guid == null || guid.isEmpty()) return;
        if (guid.equals(getSelectedId())) getSettings().removeValueForKey(KEY_SELECTED);
        List<String> ids = loadProfileIds();
        ids.remove(guid);
        storeIds(ids);
        profiles().removeValueForKey(guid);
        raws().removeValueForKey(guid);
    }

    public final String getSelectedId() { return getSettings().decodeString(KEY_SELECTED); }
    public final void setSelectedId(String guid) { getSettings().encode(KEY_SELECTED, guid); }

    public final void putRaw(String guid, String json) { raws().encode(guid, json); }
    public final String getConfigJson(String guid) { return raws().decodeString(guid); }

    /** Starts a fresh import of a subscription: its old profiles go. */
    public final void setActiveSubscription(String subscriptionId) {
        for (String guid : loadProfileIds()) {
            ProfileItem p = getProfile(guid);
            if (p != null && subscriptionId.equals(p.getSubscriptionId())) removeProfile(guid);
        }
    }

    public final SubscriptionItem getSubscription(String subscriptionId) {
        String json = subs().decodeString(subscriptionId);
        return json == null ? null : (SubscriptionItem) ConfigSerializer.INSTANCE.fromJson(json, SubscriptionItem.class);
    }

    public final List<RulesetItem> getRulesets() {
        String json = getSettings().decodeString(KEY_RULESETS);
        if (json == null || json.isEmpty()) return null;
        return new com.google.gson.Gson().fromJson(json, new TypeToken<List<RulesetItem>>() { }.getType());
    }

    public final void clearAll() {
        profiles().clearAll();
        raws().clearAll();
        getSettings().removeValueForKey(KEY_SERVER_LIST);
        getSettings().removeValueForKey(KEY_SELECTED);
    }
}
