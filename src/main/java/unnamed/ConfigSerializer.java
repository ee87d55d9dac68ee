package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

// Gson reader/writer of profile and core configs
public final class ConfigSerializer {
    public static final ConfigSerializer INSTANCE = new ConfigSerializer();

    // numbers of untyped JSON (config arrays) are written back as they were read: 8443, not 8443.0
    private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    public final Object fromJson(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }

    public final String toJson(Object src) {
        return src == null ? null : gson.toJson(src);
    }
}
