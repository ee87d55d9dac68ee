package unnamed;

// Animations (R.anim)
public final class AnimationRes {
    private AnimationRes() {
    }

    public static final int pulse = R.anim.pulse;
}
