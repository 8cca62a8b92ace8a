package cn.ixvemex.generated.seobj28seseseses.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

/**
 * Keeps a short, time-limited trail of samples behind a flying blade and emits it as fading
 * segments.
 */
final class SwordFlightTrail {
    static final int MAX_SAMPLES = 18;
    static final double LIFE_TICKS = 16.0D;
    static final double MAX_LENGTH = 7.0D;

    private final Deque<Sample> history = new ArrayDeque<>();
    private Vec3 lastPosition;
    private double lastTime = Double.NaN;

    @FunctionalInterface
    interface Segment {
        void draw(Vec3 start, Vec3 end, double startFade, double endFade);
    }

    void clear() {
        history.clear();
        lastPosition = null;
        lastTime = Double.NaN;
    }

    void update(Vec3 position, float bodyYaw, double time) {
        double yaw = Math.toRadians(bodyYaw);
        // Forward from yaw: yaw 0 gives (0,0,1) and yaw 90 gives (-1,0,0).
        update(position, new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw)), time);
    }

    void update(Vec3 position, Vec3 forward, double time) {
        // Time running backwards, a gap over 4 ticks, or a jump over 8 blocks (squared distance
        // 64) is treated as a teleport and restarts the trail.
        if (lastPosition != null && (time < lastTime || time - lastTime > 4.0D
                || lastPosition.distanceToSqr(position) > 64.0D)) clear();
        // History runs newest to oldest; expired samples drop off the old end.
        while (!history.isEmpty() && time - history.peekLast().time >= LIFE_TICKS) history.removeLast();
        // At most one sample per tick of time, so MAX_SAMPLES of 18 covers the 16-tick lifetime.
        if (history.isEmpty() || time - history.peekFirst().time >= 1.0D) {
            history.addFirst(new Sample(position, forward.scale(-1.0D), time));
            while (history.size() > MAX_SAMPLES) history.removeLast();
        }
        lastPosition = position;
        lastTime = time;
    }

    int size() { return history.size(); }

    void segments(double time, Segment consumer) {
        // Nothing is drawn before the first update or after clear.
        if (lastPosition == null) return;
        Vec3 previous = lastPosition;
        double previousFade = 1.0D;
        double consumed = 0.0D;
        for (Sample sample : history) {
            double age = time - sample.time;
            if (age < 0.0D || age >= LIFE_TICKS) continue;
            // Older samples drift backwards at 0.065 per tick, so a 10-tick-old sample sits 0.65
            // behind where it was taken.
            double offset = age * 0.065D;
            Vec3 position = sample.position.add(sample.backward.scale(offset));
            double length = position.subtract(previous).length();
            if (length < 0.0001D) continue;
            // Total drawn length is capped at 7; the last segment is cut so the trail ends exactly
            // at the cap with fade 0.
            if (consumed + length > MAX_LENGTH) {
                double remaining = MAX_LENGTH - consumed;
                if (remaining > 0.0001D) {
                    Vec3 direction = position.subtract(previous);
                    consumer.draw(previous, previous.add(direction.scale(remaining / length)),
                            previousFade, 0.0D);
                }
                break;
            }
            consumed += length;
            double timeFade = 1.0D - age / LIFE_TICKS;
            double distanceFade = Math.max(0.0D, 1.0D - consumed / MAX_LENGTH);
            // Time fade is squared, so a sample at half its life keeps a quarter of its strength
            // before distance fade is applied.
            double fade = timeFade * timeFade * distanceFade;
            consumer.draw(previous, position, previousFade, fade);
            previous = position;
            previousFade = fade;
        }
    }

    private record Sample(Vec3 position, Vec3 backward, double time) {}
}
