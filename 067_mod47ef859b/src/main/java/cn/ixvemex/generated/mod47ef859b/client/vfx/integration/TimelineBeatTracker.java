/*
 * Tracks one last-seen timeline time per source key so callers can tell, between two successive
 * samples, whether a beat time was crossed or a repeating emission interval rolled over. Each
 * frame a caller passes the key's current time to advance, then passes the returned previous time
 * and the current time to crossed or periodic. pruneMissing, given the set of keys still live,
 * drops the others and reports each one to a callback. viewerWeight and smooth are standalone
 * helpers for distance falloff and easing.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.integration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Beat / emission timing helpers for VFX adapters.
 */
public final class TimelineBeatTracker<K> {

    /**
     * Holds the largest time seen per key, unless a backward jump of more than 0.5 s has reset it.
     */
    private final Map<K, Double> previousTimes = new HashMap<>();

    /**
     * Advance internal time for a source; returns the previous time, or negative if this key was not seen before
     * or time jumped backwards by more than half a second.
     */
    public double advance(K key, double currentTimeSec) {
        Double prev = previousTimes.get(key);
        if (prev == null || currentTimeSec < prev - 0.5 /* timeline restart / scrub backwards */) {
            previousTimes.put(key, currentTimeSec);
            return -1.0;
        }
        // Small backward jitter keeps the larger stored value: stored 2.0 followed by a sample of
        // 1.8 keeps 2.0 and returns 2.0.
        previousTimes.put(key, currentTimeSec < prev ? prev : currentTimeSec);
        return prev;
    }

    /**
     * Drop bookkeeping for sources that disappeared from the active snapshot set.
     */
    public void pruneMissing(Set<K> liveKeys, Consumer<K> onEnded) {
        Iterator<K> it = previousTimes.keySet().iterator();
        while (it.hasNext()) {
            K key = it.next();
            if (!liveKeys.contains(key)) {
                it.remove();
                if (onEnded != null) {
                    onEnded.accept(key);
                }
            }
        }
    }

    public void clear(Consumer<K> onEnded) {
        if (onEnded != null) {
            for (K key : previousTimes.keySet()) {
                onEnded.accept(key);
            }
        }
        previousTimes.clear();
    }

    public static boolean crossed(double prevT, double curT, double beatSec) {
        if (prevT < 0.0) {
            // With no previous sample, the beat fires only within a 0.28 s window after it, so a
            // source first seen late does not fire. For a beat at 1.0, a time of 1.2 fires and 1.5
            // does not.
            return curT >= beatSec && curT < beatSec + 0.28;
        }
        return prevT < beatSec && curT >= beatSec;
    }

    public static boolean periodic(double prevT, double curT, double startSec, double endSec, double intervalSec) {
        if (curT < startSec || curT > endSec || intervalSec <= 0.01) {
            return false;
        }
        // The first sample inside the window fires at once.
        if (prevT < startSec) {
            return true;
        }
        // With start 1.0 and interval 0.5, a previous time of 1.4 is bucket 0 and a current time
        // of 1.6 is bucket 1, so it fires; skipping several buckets in one step still fires only
        // once.
        int prevBucket = (int) Math.floor((prevT - startSec) / intervalSec);
        int curBucket = (int) Math.floor((curT - startSec) / intervalSec);
        return curBucket > prevBucket;
    }

    /**
     * Distance-based viewer weighting. Local caster always full weight.
     */
    public static float viewerWeight(boolean isLocalCaster, Vec3 focalPos, double maxRange) {
        if (isLocalCaster) {
            return 1.0f;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameRenderer == null || focalPos == null) {
            return 0.0f;
        }
        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        double dist = cam.distanceTo(focalPos);
        if (dist >= maxRange) {
            return 0.0f;
        }
        // For distance 10 and range 40, f is 0.75 and the result is 0.5625 × 0.85 ≈ 0.48, so
        // viewers other than the local caster never exceed 0.85.
        float f = (float) (1.0 - dist / maxRange);
        return Mth.clamp(f * f * 0.85f, 0.0f, 0.85f);
    }

    public static float smooth(double t, double start, double end) {
        // An empty or inverted window acts as a step at start.
        if (end <= start) {
            return t >= start ? 1.0f : 0.0f;
        }
        float u = (float) Mth.clamp((t - start) / (end - start), 0.0, 1.0);
        // Smoothstep 3u² − 2u³; at u = 0.5 this gives 0.5.
        return u * u * (3.0f - 2.0f * u);
    }
}
