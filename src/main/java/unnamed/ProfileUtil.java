/*
 * Reads values from the settings and profile data held by ProfileStore. The two numeric getters
 * parse a stored string against a fallback number, findProfileByRemarks scans every stored profile
 * id, and hasBypassRule inspects the selected profile's routing, parsing the stored JSON config
 * for a custom profile and reading the shared rulesets list otherwise.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import com.tencent.mmkv.MMKV;
import com.belvetec.ang.dto.EConfigType;
import com.belvetec.ang.dto.ProfileItem;
import com.belvetec.ang.dto.RulesetItem;
import com.belvetec.ang.dto.V2rayConfig;
import com.belvetec.ang.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class ProfileUtil {
    public static final ProfileUtil INSTANCE = new ProfileUtil();

    public final int getStoredPort() {
        MMKV mmkv = ProfileStore.INSTANCE.getSettings();
        // When settings are unavailable or the key is absent, Utils.parseInt gets null together
        // with the fallback; that fallback is parsed from a decoded string on every call, even
        // when a stored value exists.
        return Utils.INSTANCE.parseInt(mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null, Integer.parseInt(StringDecoder.decode("", "")));
    }

    public final ProfileItem findProfileByRemarks(String remarks) {
        if (remarks == null) {
            return null;
        }
        // Linear scan in stored id order; the first profile whose remarks equal the argument wins,
        // so duplicate remarks resolve to the earliest id.
        for (String guid : ProfileStore.INSTANCE.loadProfileIds()) {
            ProfileItem profile = ProfileStore.INSTANCE.getProfile(guid);
            if (profile != null && Intrinsics.areEqual(profile.getRemarks(), remarks)) {
                return profile;
            }
        }
        return null;
    }

    public final int getStoredLevel() {
        MMKV mmkv = ProfileStore.INSTANCE.getSettings();
        // Same lookup as getStoredPort, with a different settings key and fallback.
        return Utils.INSTANCE.parseInt(mmkv != null ? mmkv.decodeString(StringDecoder.decode("", "")) : null, Integer.parseInt(StringDecoder.decode("", "")));
    }

    public final boolean hasBypassRule() {
        ProfileStore profileStore = ProfileStore.INSTANCE;
        // No selected id, or an id whose profile cannot be loaded, yields false.
        String guid = profileStore.getSelectedId();
        if (guid == null) {
            return false;
        }
        ProfileItem profile = profileStore.getProfile(guid);
        if (profile == null) {
            return false;
        }
        // Custom profiles keep their routing inside the full JSON config, so their rules come from
        // parsing that config instead of from the shared rulesets.
        if (profile.getConfigType() == EConfigType.CUSTOM) {
            String configJson = profileStore.getConfigJson(guid);
            if (configJson == null) {
                return false;
            }
            V2rayConfig v2rayConfig = (V2rayConfig) ConfigSerializer.INSTANCE.fromJson(configJson, V2rayConfig.class);
            // First collects rules whose outbound tag equals one decoded tag, then returns true as
            // soon as one of them lists a particular domain entry or, failing that, a particular
            // ip entry; no match gives false.
            List<V2rayConfig.RoutingBean.RulesBean> customBypassRules = new ArrayList<>();
            for (V2rayConfig.RoutingBean.RulesBean rule : v2rayConfig.getRouting().getRules()) {
                if (Intrinsics.areEqual(rule.getOutboundTag(), StringDecoder.decode("", ""))) {
                    customBypassRules.add(rule);
                }
            }
            if (!customBypassRules.isEmpty()) {
                for (V2rayConfig.RoutingBean.RulesBean element : customBypassRules) {
                    List<String> domain = element.getDomain();
                    if (domain == null || !domain.contains(StringDecoder.decode("", ""))) {
                        List<String> ip = element.getIp();
                        if (ip == null || !ip.contains(StringDecoder.decode("", ""))) {
                            continue;
                        }
                    }
                    return true;
                }
            }
            return false;
        }
        // Non-custom profiles: only enabled rulesets with the matching outbound tag are tested,
        // using the same domain-then-ip check, so a disabled ruleset never counts.
        Iterable<RulesetItem> rulesets = profileStore.getRulesets();
        if (rulesets == null) {
            return false;
        }
        boolean found = false;
        List<RulesetItem> customBypassRulesets = new ArrayList<>();
        for (RulesetItem ruleset : rulesets) {
            if (ruleset.getEnabled() && Intrinsics.areEqual(ruleset.getOutboundTag(), StringDecoder.decode("", ""))) {
                customBypassRulesets.add(ruleset);
            }
        }
        if (!customBypassRulesets.isEmpty()) {
            for (RulesetItem ruleset : customBypassRulesets) {
                List<String> domain = ruleset.getDomain();
                if (domain == null || !domain.contains(StringDecoder.decode("", ""))) {
                    List<String> ip = ruleset.getIp();
                    if (ip == null || !ip.contains(StringDecoder.decode("", ""))) {
                        continue;
                    }
                }
                found = true;
                break;
            }
        }
        return found;
    }
}
