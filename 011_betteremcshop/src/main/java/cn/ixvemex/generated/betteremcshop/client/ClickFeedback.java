/*
 * Keeps short-lived visual pulses for clicks, up to LIMIT, each tied to a screen area and box. It
 * also times how long tooltips stay hidden after the last input. All times are nanoseconds. add
 * prunes expired pulses, replaces any pulse on the same area and box, and evicts the oldest when
 * full. active and product then read the surviving pulses.
 */
package cn.ixvemex.generated.betteremcshop.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ClickFeedback {
    static final int LIMIT = 24;
    /**
     * 240 ms expressed in nanoseconds.
     */
    static final long TOOLTIP_DELAY = 240_000_000L;

    enum Kind {
        ADD(0x77D9FF, 520),
        REMOVE(0xFFCC76, 520),
        NAVIGATE(0xB6B9FF, 400),
        SUBMIT(0xFFD976, 600),
        SUCCESS(0x63F5B7, 850),
        ERROR(0xFF827C, 600);

        final int rgb;
        final long duration;

        Kind(int rgb, int millis) {
            this.rgb = rgb;
            // Converts milliseconds to nanoseconds, e.g. 520 becomes 520,000,000.
            this.duration = millis * 1_000_000L;
        }
    }

    enum Area {
        PRODUCT, CART, CATEGORY, CONTROL
    }

    record Box(int x, int y, int width, int height) {}

    record Pulse(Kind kind, Area area, Box box, double x, double y, int product, long started) {
        double progress(long now) {
            // Clamped to 0..1, so a time before the start reads 0 and a time after the end reads
            // 1.
            return Math.max(0.0, Math.min(1.0, (double) (now - started) / kind.duration));
        }

        boolean expired(long now) {
            return now - started >= kind.duration;
        }

        double ease(long now) {
            double p = progress(now);
            // Cubic ease-out: at p = 0.5 this gives 1 - 0.125 = 0.875.
            return 1.0 - (1.0 - p) * (1.0 - p) * (1.0 - p);
        }

        int color(long now, int maximumAlpha) {
            // The alpha limit is clamped to 0..255 and fades linearly; 200 at progress 0.25 gives
            // 150, which is placed in the top byte above the colour.
            int alpha = (int) Math.round(Math.max(0, Math.min(255, maximumAlpha)) * (1.0 - progress(now)));
            return alpha << 24 | kind.rgb;
        }

        float iconScale(long now) {
            if (kind != Kind.ADD && kind != Kind.REMOVE) return 1.0F;
            // A bump over the first 240 ms: the scale peaks at 1.125 at 120 ms and is back to 1.0
            // afterwards.
            double p = Math.max(0.0, Math.min(1.0, (now - started) / 240_000_000.0));
            return 1.0F + (float) (Math.sin(p * Math.PI) * 0.125);
        }
    }

    private final List<Pulse> pulses = new ArrayList<>();
    private final List<Pulse> view = Collections.unmodifiableList(pulses);
    private long lastInput;
    private boolean hasInput;

    void add(Kind kind, Area area, Box box, double x, double y, int product, long now) {
        prune(now);
        // One pulse per area and box, so a repeated click restarts the effect instead of stacking
        // it.
        pulses.removeIf(p -> p.area == area && p.box.equals(box));
        // Pulses are appended in time order, so index 0 is the oldest.
        if (pulses.size() >= LIMIT) pulses.remove(0);
        pulses.add(new Pulse(kind, area, box, x, y, product, now));
        lastInput = now;
        hasInput = true;
    }

    List<Pulse> active(long now) {
        prune(now);
        return view;
    }

    private void prune(long now) {
        pulses.removeIf(p -> p.expired(now));
    }

    Pulse product(int id, long now) {
        // Searches from the newest pulse so the latest add or remove wins.
        for (int i = pulses.size() - 1; i >= 0; i--) {
            Pulse p = pulses.get(i);
            if (p.product == id && !p.expired(now) && (p.kind == Kind.ADD || p.kind == Kind.REMOVE)) {
                return p;
            }
        }
        return null;
    }

    boolean suppressTooltip(long now) {
        return hasInput && now - lastInput < TOOLTIP_DELAY;
    }

    void clear() {
        pulses.clear();
        // Clearing hasInput is enough to stop tooltip suppression; lastInput is ignored until the
        // next add.
        hasInput = false;
    }
}
