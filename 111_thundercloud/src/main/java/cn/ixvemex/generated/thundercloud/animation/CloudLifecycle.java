/*
 * Immutable lifecycle timing for a cloud: the creation and dismissal ticks plus the formation and
 * dissipation durations. From these, sample turns a possibly fractional time into formation and
 * dissipation progress in 0..1. A dismissedAt of -1 marks a cloud that has not been dismissed.
 */
package cn.ixvemex.generated.thundercloud.animation;

/**
 * Pure lifecycle state and progress mathematics.
 *
 * <p>All inputs use game-tick time; {@link #sample(double)} also accepts a partial-tick value.
 * Values are not cached.</p>
 */
public record CloudLifecycle(long createdAt, int formationTicks, long dismissedAt, int dissipationTicks) {

    public static final int MAX_ANIMATION_TICKS = 1200;

    public CloudLifecycle {
        // Both durations are clamped to 0..1200 ticks, so negative inputs become 0, which progress
        // treats as instant.
        formationTicks = Math.max(0, Math.min(MAX_ANIMATION_TICKS, formationTicks));
        dissipationTicks = Math.max(0, Math.min(MAX_ANIMATION_TICKS, dissipationTicks));
    }

    public static int secondsToTicks(double seconds) {
        if (!Double.isFinite(seconds) || seconds < 0.0D) {
            // Non-finite or negative input falls back to 3 seconds, which gives 60 ticks.
            seconds = 3.0D;
        }
        // The result is capped at 60 seconds and rounded up: 2.51 s gives ceil(50.2) = 51 ticks,
        // and 100 s gives 1200.
        return (int) Math.ceil(Math.min(MAX_ANIMATION_TICKS / 20.0D, seconds) * 20.0D);
    }

    public static CloudLifecycle summon(long now, int formationTicks) {
        return new CloudLifecycle(now, formationTicks, -1L, 0);
    }

    public boolean isDissipating() { return dismissedAt >= 0L; }

    public CloudLifecycle dismiss(long now, int ticks) {
        // A second dismissal returns this unchanged, so the first dismissal tick and duration are
        // kept.
        return isDissipating() ? this : new CloudLifecycle(createdAt, formationTicks, now, ticks);
    }

    public boolean finished(long now) {
        // With zero dissipation ticks, the cloud is finished at the dismissal tick itself.
        return isDissipating() && now - dismissedAt >= dissipationTicks;
    }

    public Frame sample(double now) {
        // If a growth animation is cut short by dismissal, keep the formation progress at the
        // moment of dismissal instead of continuing to expand.
        double formationTime = isDissipating() ? Math.min(now, dismissedAt) : now;
        // Example: created at 100 with 40 formation ticks, dismissed at 120 and sampled at 130,
        // formation stays at (120-100)/40 = 0.5 while dissipation is (130-120) over the
        // dissipation ticks.
        return new Frame(progress(formationTime - createdAt, formationTicks),
                isDissipating() ? progress(now - dismissedAt, dissipationTicks) : 0.0D);
    }

    private static double progress(double elapsed, int duration) {
        return duration == 0 ? 1.0D : clamp(elapsed / duration);
    }

    public static double clamp(double value) { return Math.max(0.0D, Math.min(1.0D, value)); }

    public static double smooth(double value) {
        double t = clamp(value);
        // Smoothstep curve: 0.25 maps to 0.15625 and 0.5 stays 0.5.
        return t * t * (3.0D - 2.0D * t);
    }

    public record Frame(double formation, double dissipation) {

        public static final Frame STEADY = new Frame(1.0D, 0.0D);

        public boolean visible() { return formation > 0.0D && dissipation < 1.0D; }
        public boolean steady() { return formation >= 1.0D && dissipation <= 0.0D; }
        public boolean solid() { return formation >= 1.0D && dissipation <= 0.0D; }
    }
}
