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
    public static final ConfigImporter INSTANCE = new ConfigImporter();

    public static final Lazy mmkvLazy = LazyKt.lazy(MmkvProvider.INSTANCE);

    public final MMKV getMmkv() {
        return (MMKV) mmkvLazy.getValue();
    }

    public final int importConfigsFromText(String content, String subscriptionId, boolean splitUrlMode, String remoteName, boolean cacheProfiles) {
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        Intrinsics.checkNotNullParameter(remoteName, StringDecoder.decode("", ""));
        if (content == null) {
            return 0;
        }
        try {
            ProfileStore profileStore = ProfileStore.INSTANCE;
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
            if (!splitUrlMode) {
                profileStore.setActiveSubscription(subscriptionId);
            }
            Iterator it = CollectionsKt.toMutableList(StringsKt.lines(content)).iterator();
            int i = 0;
            while (it.hasNext()) {
                i += INSTANCE.importConfig((String) it.next(), subscriptionId, true);
            }
            return i;
        } catch (Exception e) {
            return 0;
        }
    }

    public final int importConfig(String content, String subscriptionId, boolean splitUrlMode) {
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        if (content == null) {
            return 0;
        }
        try {
            if (StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false) && StringsKt.contains(content, StringDecoder.decode("", ""), false)) {
                return importRawProfiles(content, subscriptionId);
            }
            ProfileItem profileItem = null;
            if (!TextUtils.isEmpty(subscriptionId) && !splitUrlMode) {
                ProfileStore profileStore = ProfileStore.INSTANCE;
                String selectedId = profileStore.getSelectedId();
                if (selectedId == null) {
                    selectedId = "";
                }
                ProfileItem profileItem2 = profileStore.getProfile(selectedId);
                if (profileItem2 != null && Intrinsics.areEqual(profileItem2.getSubscriptionId(), subscriptionId)) {
                    profileItem = profileItem2;
                }
            }
            if (!splitUrlMode) {
                ProfileStore.INSTANCE.setActiveSubscription(subscriptionId);
            }
            SubscriptionItem subItem = ProfileStore.INSTANCE.getSubscription(subscriptionId);
            Iterator it = CollectionsKt.toMutableList(StringsKt.lines(content)).iterator();
            int i = 0;
            while (it.hasNext()) {
                if (INSTANCE.importProfile((String) it.next(), subscriptionId, subItem, profileItem) == 0) {
                    i++;
                }
            }
            return i;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final int importProfile(String str, String subscriptionId, SubscriptionItem subItem, ProfileItem last) {
        ProfileItem profileItem2;
        try {
            if (str != null && !TextUtils.isEmpty(str)) {
                if (StringsKt.startsWith(str, EConfigType.VMESS.getProtocolScheme(), false)) {
                    profileItem2 = VmessParser.INSTANCE.parse(str);
                } else if (StringsKt.startsWith(str, EConfigType.SHADOWSOCKS.getProtocolScheme(), false)) {
                    profileItem2 = ShadowsocksParser.instance.parse(str);
                } else if (StringsKt.startsWith(str, EConfigType.SOCKS.getProtocolScheme(), false)) {
                    profileItem2 = SocksProfileParser.INSTANCE.parseSocksUri(str);
                } else if (StringsKt.startsWith(str, EConfigType.TROJAN.getProtocolScheme(), false)) {
                    profileItem2 = TrojanUriParser.instance.parseTrojanUri(str);
                } else if (StringsKt.startsWith(str, EConfigType.VLESS.getProtocolScheme(), false)) {
                    profileItem2 = VlessParser.INSTANCE.parse(str);
                } else if (StringsKt.startsWith(str, EConfigType.WIREGUARD.getProtocolScheme(), false)) {
                    profileItem2 = WireGuardParser.instance.parseWireGuardUri(str);
                } else {
                    profileItem2 = null;
                    if (StringsKt.startsWith(str, EConfigType.HYSTERIA2.getProtocolScheme(), false) || StringsKt.startsWith(str, StringDecoder.decode("", ""), false)) {
                        profileItem2 = Hysteria2Parser.INSTANCE.parse(str);
                    }
                }
                if (profileItem2 == null) {
                    return R.string.ERROR_PARSE;
                }
                if ((subItem != null ? subItem.getFilter() : null) != null) {
                    CharSequence filter = subItem.getFilter();
                    if (!(filter == null || filter.length() == 0) && profileItem2.getRemarks().length() > 0) {
                        String filterText = subItem.getFilter();
                        kotlin.text.Regex filterMatcher = new kotlin.text.Regex(filterText == null ? "" : filterText);
                        String remarks = profileItem2.getRemarks();
                        if (!filterMatcher.matches(remarks)) {
                            return -1;
                        }
                    }
                }
                profileItem2.setSubscriptionId(subscriptionId);
                ProfileStore profileStore = ProfileStore.INSTANCE;
                String saveProfile = profileStore.saveProfile("", profileItem2);
                if (last != null && Intrinsics.areEqual(profileItem2.getServer(), last.getServer()) && Intrinsics.areEqual(profileItem2.getServerPort(), last.getServerPort())) {
                    profileStore.removeProfile(saveProfile);
                }
                return 0;
            }
            return R.string.ERROR_EMPTY;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final int importRawProfiles(String rawRaw, String subscriptionId) {
        int items;
        Intrinsics.checkNotNullParameter(subscriptionId, StringDecoder.decode("", ""));
        if (rawRaw == null) {
            return 0;
        }
        if (StringsKt.contains(rawRaw, StringDecoder.decode("", ""), false) && StringsKt.contains(rawRaw, StringDecoder.decode("", ""), false) && StringsKt.contains(rawRaw, StringDecoder.decode("", ""), false)) {
            try {
                Object[] profileList = (Object[]) ConfigSerializer.INSTANCE.fromJson(rawRaw, Object[].class);
                if ((profileList.length == 0 ? 1 : 0) == 0) {
                    List profileArr = ArraysKt.toList(profileList);
                    int size = profileArr.size();
                    int i = 0;
                    items = 0;
                    while (i < size) {
                        Object obj = profileArr.get(i);
                        ProfileItem profileItem = ProfileParser.INSTANCE.parseProfile(ConfigSerializer.INSTANCE.toJson(obj));
                        if (profileItem != null) {
                            profileItem.setSubscriptionId(subscriptionId);
                            ProfileStore profileStore = ProfileStore.INSTANCE;
                            String saveProfile = profileStore.saveProfile("", profileItem);
                            String encodeObj = ConfigSerializer.INSTANCE.toJson(obj);
                            if (encodeObj == null) {
                                encodeObj = "";
                            }
                            profileStore.putRaw(saveProfile, encodeObj);
                            items++;
                        }
                        i++;
                    }
                    return items;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Falls back to importing the whole text as a single profile
            try {
                ProfileItem profileItem2 = ProfileParser.INSTANCE.parseProfile(rawRaw);
                if (profileItem2 == null) {
                    return 0;
                }
                profileItem2.setSubscriptionId(subscriptionId);
                ProfileStore profileStore2 = ProfileStore.INSTANCE;
                String saveProfile2 = profileStore2.saveProfile("", profileItem2);
                profileStore2.putRaw(saveProfile2, rawRaw);
                return 1;
            } catch (Exception e2) {
                e2.printStackTrace();
                return 0;
            }
        }
        if (StringsKt.startsWith(rawRaw, StringDecoder.decode("", ""), false) && StringsKt.contains(rawRaw, StringDecoder.decode("", ""), false)) {
            try {
                ProfileItem profileItem3 = WireGuardParser.instance.parseWireGuardConfig(rawRaw);
                if (profileItem3 != null) {
                    ProfileStore profileStore3 = ProfileStore.INSTANCE;
                    String saveProfile3 = profileStore3.saveProfile("", profileItem3);
                    profileStore3.putRaw(saveProfile3, rawRaw);
                    return 1;
                }
                return R.string.ERROR_PARSE;
            } catch (Exception e3) {
                e3.printStackTrace();
                return 0;
            }
        }
        return 0;
    }
}
