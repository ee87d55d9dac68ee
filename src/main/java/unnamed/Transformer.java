package unnamed;

// Runs text through its TransformStep
public class Transformer {
    private TransformStep step = new TransformStep();

    public void setStep(TransformStep step) {
        this.step = step;
    }

    public String transform(String text, int keyId) {
        return step.apply(text, keyId);
    }
}
