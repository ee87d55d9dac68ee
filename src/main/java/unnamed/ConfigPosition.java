package unnamed;

/** The name of a stored entry and its index in the stored list. */
public class ConfigPosition {
    private final String name;
    private final int position;

    public ConfigPosition(String name, int position) {
        this.name = name;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
