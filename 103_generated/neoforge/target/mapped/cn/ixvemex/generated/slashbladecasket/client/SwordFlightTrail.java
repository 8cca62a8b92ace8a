package cn.ixvemex.generated.slashbladecasket.client;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.phys.Vec3;

/**
 * Time-sampled trail of past positions, newest first. Samples expire after LIFE_TICKS and the
 * drawn length is capped at MAX_LENGTH.
 */
final class SwordFlightTrail {
    static final double LIFE_TICKS = 16.0D;
    static final double MAX_LENGTH = 7.0D;
    static final int MAX_SAMPLES = 18;

    private final Deque<Sample> history = new ArrayDeque<>();
    private Vec3 lastPosition;
    private double lastTime = Double.NaN;

    void clear() {
        history.clear();
        lastPosition = null;
        lastTime = Double.NaN;
    }

    void update(Vec3 position, Vec3 forward, double now) {
        // Time going backwards, long gaps or teleports break the trail.
        if (lastPosition != null && (now < lastTime || now - lastTime > 4.0D
                || lastPosition.distanceToSqr(position) > 64.0D)) {
            clear();
        }
        while (!history.isEmpty() && now - history.peekLast().time >= LIFE_TICKS) {
            history.removeLast();
        }
        // Adds at most one sample per tick, and the cap of 18 keeps the deque bounded.
        if (history.isEmpty() || now - history.peekFirst().time >= 1.0D) {
            // Stores the reversed direction so that aging pushes points behind the blade.
            history.addFirst(new Sample(position, forward.scale(-1.0D), now));
            while (history.size() > MAX_SAMPLES) {
                history.removeLast();
            }
        }
        lastPosition = position;
        lastTime = now;
    }

    int size() {
        return history.size();
    }

    /**
     * Chains segments from the current position back through the samples. Each segment's fade
     * joins the previous one so the ribbon stays continuous.
     */
    void segments(double now, Segment consumer) {
        if (lastPosition == null) return;
        Vec3 previous = lastPosition;
        double previousFade = 1.0D;
        double length = 0.0D;
        for (Sample sample : history) {
            double age = now - sample.time;
            if (age < 0.0D || age >= LIFE_TICKS) continue;
            // Older samples drift backwards along the flight direction.
            Vec3 point = sample.position.add(sample.backward.scale(age * 0.065D));
            double step = point.subtract(previous).length();
            if (step < 0.0001D) continue;
            // Cuts the final segment at the length cap and fades it to 0. For example, at length
            // 6.5 with a step of 1, it draws half that step.
            if (length + step > MAX_LENGTH) {
                double remaining = MAX_LENGTH - length;
                if (remaining > 0.0001D) {
                    Vec3 end = previous.add(point.subtract(previous).scale(remaining / step));
                    consumer.draw(previous, end, previousFade, 0.0D);
                }
                break;
            }
            length += step;
            double life = 1.0D - age / LIFE_TICKS;
            // Fades by both age squared and distance along the trail.
            double fade = life * life * Math.max(0.0D, 1.0D - length / MAX_LENGTH);
            consumer.draw(previous, point, previousFade, fade);
            previous = point;
            previousFade = fade;
        }
    }

    @FunctionalInterface
    interface Segment {
        void draw(Vec3 start, Vec3 end, double startFade, double endFade);
    }

    private record Sample(Vec3 position, Vec3 backward, double time) {
    }
}
