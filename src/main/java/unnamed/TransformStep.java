package unnamed;

// One step of the Transformer; the hidden secrets' scrambling was removed with them, so a step hands back its input
public class TransformStep {
    public String apply(String text, int keyId) {
        return text;
    }
}
