package unnamed;

import com.google.gson.Gson;

// Gson reader/writer of profile and core configs; decode/encode are the same as fromJson/toJson
public final class ConfigSerializer {
    public static final ConfigSerializer INSTANCE = new ConfigSerializer();

    private final Gson gson = new Gson();

    public final Object fromJson(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }

    public final String toJson(Object src) {
        return src == null ? null : gson.toJson(src);
    }

    public final Object decode(String json, Class<?> type) {
        return fromJson(json, type);
    }

    public final String encode(Object src) {
        return toJson(src);
    }
}
