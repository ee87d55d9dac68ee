/*
 * Turns text into stored proxy profiles in the shared ProfileStore. importConfigsFromText sets the
 * store's filter and flag, can make the subscription active, and passes each line to importConfig.
 * importConfig sends text holding three marker substrings to importRawProfiles, which reads JSON
 * arrays, single JSON profiles or WireGuard config files. Any other text goes line by line to
 * importProfile, which picks a parser by URI scheme, applies the subscription's regex filter and
 * saves the result.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;
import kotlin.Lazy;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.SubscriptionItem;

import java.util.Iterator;
import java.util.List;

public final class ConfigImporter {
    /**
     * Singleton with no fields of its own; all state lives in ProfileStore and the lazily opened
     * MMKV store.
     */
    public static final ConfigImporter INSTANCE = new ConfigImporter();

    /**
     * Produced by MmkvProvider the first time getMmkv is called, then reused.
     */
    public static final Lazy mmkvLazy = LazyKt.lazy(MmkvProvider.INSTANCE);

    public final MMKV getMmkv() {
        return (MMKV) mmkvLazy.getValue();
    }

    /**
     * Returns the sum of importConfig results over all lines, or 0 for null content or when a step
     * throws; profiles saved before an exception stay stored even though 0 is returned. Example:
     * three lines where two parse give 1 + 1 + 0 = 2.
     */
    public final int importConfigsFromText(String content, String subscriptionId, boolean splitUrlMode, String remoteName, boolean cacheProfiles) {
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(remoteName, StringDecoder.decode("", ""));
        if (content == null) {
            return 0;
        }
        try {
            ProfileStore profileStore = ProfileStore.INSTANCE;
            // Store state is set once before the loop, so every per-line call below runs with the
            // same filter and flag.
            profileStore.setFilter(remoteName);
            profileStore.setFlag(cacheProfiles);
            if (!TextUtils.isEmpty(subscriptionId) && !splitUrlMode) {
                MMKV mmkv = getMmkv();
                String selectedId = mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null;
                if (selectedId == null) {
                    selectedId = "";
                }
                ProfileItem profileItem = profileStore.getProfile(selectedId);
                if (profileItem != null) {
                    Intrinsics.areEqual(profileItem.getSubscriptionId(), subscriptionId);
                }
            }
            // Outside split mode the subscription is made active here once; the per-line calls
            // pass true, so they skip this step and the selected-profile check.
            if (!splitUrlMode) {
                profileStore.setActiveSubscription(subscriptionId);
            }
            Iterator it = CollectionsKt.toMutableList(StringsKt.lines(content)).iterator();
            int i = 0;
            while (it.hasNext()) {
                i += importConfig((String) it.next(), subscriptionId, true);
            }
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the number of lines whose importProfile result was 0; filtered lines (-1) and error
     * resource ids are not counted. Returns 0 for null content or on any exception.
     */
    public final int importConfig(String content, String subscriptionId, boolean splitUrlMode) {
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        if (content == null) {
            return 0;
        }
        try {
            // Text holding all three markers is handed whole to importRawProfiles, and its count
            // is returned without per-line parsing.
            if (StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
                return importRawProfiles(content, subscriptionId);
            }
            ProfileItem lastProfile = null;
            // Outside split mode the selected profile is remembered when it belongs to this
            // subscription, so importProfile can drop a new profile with the same server and port.
            if (!TextUtils.isEmpty(subscriptionId) && !splitUrlMode) {
                ProfileStore profileStore = ProfileStore.INSTANCE;
                String selectedId = profileStore.getSelectedId();
                if (selectedId == null) {
                    selectedId = "";
                }
                ProfileItem selectedProfile = profileStore.getProfile(selectedId);
                if (selectedProfile != null && Intrinsics.areEqual(selectedProfile.getSubscriptionId(), subscriptionId)) {
                    lastProfile = selectedProfile;
                }
            }
            if (!splitUrlMode) {
                ProfileStore.INSTANCE.setActiveSubscription(subscriptionId);
            }
            // Fetched once and shared by every line, so the whole batch uses the same filter.
            SubscriptionItem subItem = ProfileStore.INSTANCE.getSubscription(subscriptionId);
            Iterator it = CollectionsKt.toMutableList(StringsKt.lines(content)).iterator();
            int i = 0;
            while (it.hasNext()) {
                // Duplicates removed after saving also return 0, so they are counted too.
                if (importProfile((String) it.next(), subscriptionId, subItem, lastProfile) == 0) {
                    i++;
                }
            }
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns 0 when saved, -1 when the filter rejects the link or an exception occurs,
     * R.string.ERROR_PARSE when no parser accepts it, and R.string.ERROR_EMPTY for a null or empty
     * link; callers must test against 0.
     */
    public final int importProfile(String link, String subscriptionId, SubscriptionItem subItem, ProfileItem last) {
        ProfileItem profileItem;
        try {
            if (link != null && !TextUtils.isEmpty(link)) {
                // Schemes are tried in this order and the first case-sensitive prefix match wins.
                if (StringsKt.startsWith(link, EConfigType.VMESS.getProtocolScheme(), false)) {
                    profileItem = VmessParser.INSTANCE.parse(link);
                } else if (StringsKt.startsWith(link, EConfigType.SHADOWSOCKS.getProtocolScheme(), false)) {
                    profileItem = ShadowsocksParser.instance.parse(link);
                } else if (StringsKt.startsWith(link, EConfigType.SOCKS.getProtocolScheme(), false)) {
                    profileItem = SocksProfileParser.INSTANCE.parseSocksUri(link);
                } else if (StringsKt.startsWith(link, EConfigType.TROJAN.getProtocolScheme(), false)) {
                    profileItem = TrojanUriParser.instance.parseTrojanUri(link);
                } else if (StringsKt.startsWith(link, EConfigType.VLESS.getProtocolScheme(), false)) {
                    profileItem = VlessParser.INSTANCE.parse(link);
                } else if (StringsKt.startsWith(link, EConfigType.WIREGUARD.getProtocolScheme(), false)) {
                    profileItem = WireGuardParser.instance.parseWireGuardUri(link);
                } else {
                    profileItem = null;
                    // Links with either of two prefixes go to the same Hysteria2 parser.
                    if (StringsKt.startsWith(link, EConfigType.HYSTERIA2.getProtocolScheme(), false) || StringsKt.startsWith(link, StringDecoder.decode("", ""), false)) {
                        profileItem = Hysteria2Parser.INSTANCE.parse(link);
                    }
                }
                if (profileItem == null) {
                    return R.string.ERROR_PARSE;
                }
                // Filtering runs only when the filter and the remarks are both non-empty; profiles
                // without remarks are kept.
                if ((subItem != null ? subItem.getFilter() : null) != null) {
                    String filter = subItem.getFilter();
                    if (!(filter == null || filter.length() == 0) && profileItem.getRemarks().length() > 0) {
                        // matches needs the whole remarks text to match: filter US.* keeps remarks
                        // US-1 and rejects DE-1, while filter US rejects US-1.
                        kotlin.text.Regex filterMatcher = new kotlin.text.Regex(filter);
                        String remarks = profileItem.getRemarks();
                        if (!filterMatcher.matches(remarks)) {
                            return -1;
                        }
                    }
                }
                profileItem.setSubscriptionId(subscriptionId);
                ProfileStore profileStore = ProfileStore.INSTANCE;
                String guid = profileStore.saveProfile("", profileItem);
                // A profile whose server and port both equal the remembered selected profile is
                // deleted right after saving, so the selected entry is not repeated.
                if (last != null && Intrinsics.areEqual(profileItem.getServer(), last.getServer()) && Intrinsics.areEqual(profileItem.getServerPort(), last.getServerPort())) {
                    profileStore.removeProfile(guid);
                }
                return 0;
            }
            return R.string.ERROR_EMPTY;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns how many profiles were stored: the array count, 1 for a single JSON profile or
     * WireGuard config, 0 when nothing was stored, or R.string.ERROR_PARSE when the WireGuard
     * parser returns null.
     */
    public final int importRawProfiles(String content, String subscriptionId) {
        int count;
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        if (content == null) {
            return 0;
        }
        if (StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
            try {
                // If this parse throws or yields an empty array, control drops to the
                // single-profile fallback.
                Object[] profileList = (Object[]) ConfigSerializer.INSTANCE.fromJson(content, Object[].class);
                if (profileList.length != 0) {
                    List profiles = ArraysKt.toList(profileList);
                    int size = profiles.size();
                    int i = 0;
                    count = 0;
                    while (i < size) {
                        Object entry = profiles.get(i);
                        // Each entry is serialized back to JSON for the profile parser; entries it
                        // rejects are skipped, so an array of three with one rejected returns 2.
                        ProfileItem profileItem = ProfileParser.INSTANCE.parseProfile(ConfigSerializer.INSTANCE.toJson(entry));
                        if (profileItem != null) {
                            profileItem.setSubscriptionId(subscriptionId);
                            ProfileStore profileStore = ProfileStore.INSTANCE;
                            String guid = profileStore.saveProfile("", profileItem);
                            // The entry's own JSON, not the whole document, is stored as the raw
                            // config for this id.
                            String json = ConfigSerializer.INSTANCE.toJson(entry);
                            if (json == null) {
                                json = "";
                            }
                            profileStore.putRaw(guid, json);
                            count++;
                        }
                        i++;
                    }
                    return count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to importing the whole text as a single profile
            try {
                ProfileItem profileItem = ProfileParser.INSTANCE.parseProfile(content);
                if (profileItem == null) {
                    return 0;
                }
                profileItem.setSubscriptionId(subscriptionId);
                ProfileStore profileStore = ProfileStore.INSTANCE;
                String guid = profileStore.saveProfile("", profileItem);
                profileStore.putRaw(guid, content);
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        // Text with the config-file prefix and marker is read as one WireGuard config, giving at
        // most one profile.
        if (StringsKt.startsWith(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
            try {
                ProfileItem profileItem = WireGuardParser.instance.parseWireGuardConfig(content);
                if (profileItem != null) {
                    ProfileStore profileStore = ProfileStore.INSTANCE;
                    String guid = profileStore.saveProfile("", profileItem);
                    profileStore.putRaw(guid, content);
                    return 1;
                }
                return R.string.ERROR_PARSE;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }
}
