package unnamed;

/** One row of the config list: its id and the entry's JSON text. */
public class ConfigEntry {
    public final Long id;
    public final String json;

    public ConfigEntry(Long id, String json) {
        this.id = id;
        this.json = json;
    }
}
