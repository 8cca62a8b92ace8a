/*
 * Keeps the client-side particle state for a sword's charge aura. It holds a shared static list of
 * motes plus ring and swirl phases, and update advances all of it once per frame. On each new
 * frame, update rolls the phases forward and eases the swirl speed toward a target set by the
 * charge stage. It then drops expired motes and spawns new ones toward a stage-dependent count.
 * Renderers read live() and the phase getters after update. clear() resets everything so the next
 * update counts as interrupted.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

final class EaSwordChargeAura {

    /**
     * A mote stores only its spawn parameters: start and end radius, angle and angular speed,
     * height range, and birth frame with lifetime. Its position at any frame must be derived from
     * these by the reader.
     */
    static final class Mote {
        long seed;
        long birthFrame;
        int lifeFrames;
        float startR;
        float endR;
        float angle;
        float angleVel;
        float yFrom;
        float yTo;
        float size;
        float bright;
        boolean hot;
    }

    private static final Random RND = new Random();
    private static final List<Mote> MOTES = new ArrayList<>();
    /**
     * Long.MIN_VALUE marks "never updated". It makes the next update treat the frame as
     * interrupted and reseed the phases at random.
     */
    private static long lastFrame = Long.MIN_VALUE;
    private static long seedCounter = 5545389622482870017L;
    private static float ringPhase;
    private static float swirl;
    private static float swirlSpeed;
    private static final int MAX_MOTES = 112;

    private EaSwordChargeAura() {
    }

    static void clear() {
        MOTES.clear();
        lastFrame = Long.MIN_VALUE;
        ringPhase = 0f; swirl = 0f; swirlSpeed = 0f;
    }

    static List<Mote> live() {
        return MOTES;
    }

    static float ringPhase() {
        return ringPhase;
    }

    static float swirl() {
        return swirl;
    }

    static float swirlSpeed() {
        return swirlSpeed;
    }

    /**
     * Repeated calls for the same frame return early, so several render passes can call update
     * without advancing the state twice.
     */
    static void update(EaSwordSpinState.ChargeStage stage, long frame) {
        if (frame == lastFrame) {
            return;
        }
        // A first frame, a backwards jump or a long gap restarts the ring and swirl phases
        boolean interrupted = lastFrame == Long.MIN_VALUE || (frame - lastFrame) < 0 || (frame - lastFrame) > 8;
        lastFrame = frame;
        // Stage 0 wipes all motes and phases, so a later charge starts from zero swirl speed.
        if (stage.stage() == 0) {
            MOTES.clear();
            ringPhase = 0f; swirl = 0f; swirlSpeed = 0f;
            return;
        }
        float intens = stage.intensity();
        if (interrupted) {
            ringPhase = RND.nextFloat() * (float)(2.0 * Math.PI);
            swirl = RND.nextFloat() * (float)(2.0 * Math.PI);
        } else {
            // The ring advances 0.055 + 0.14·intensity rad per frame, for example 0.125 rad at
            // intensity 0.5. It is wrapped into [0, 2π).
            ringPhase = (ringPhase + 0.055f + 0.14f * intens) % (float)(2.0 * Math.PI);
        }
        float swirlTarget = switch (stage.stage()) {
            case 2 -> 0.16f + 0.3f * stage.progress();
            case 3 -> 0.52f;
            case 4 -> 0.30f;
            default -> 0.045f + 0.075f * intens;
        };
        // Outside an interruption, swirlSpeed closes 12% of the gap to its target each frame.
        // After an interruption it jumps straight to the target.
        swirlSpeed += (swirlTarget - swirlSpeed) * (interrupted ? 1f : 0.12f);
        swirl = (swirl + swirlSpeed) % (float)(2.0 * Math.PI);

        Iterator<Mote> it = MOTES.iterator();
        // A mote expires once its age reaches lifeFrames.
        while (it.hasNext()) { Mote mote = it.next(); if ((frame - mote.birthFrame) >= mote.lifeFrames) it.remove(); }
        int target = targetMotes(stage);
        int guard = 0;
        // At most 14 motes spawn per frame, and each further spawn continues only with 75%
        // probability. A large target therefore fills over several frames instead of at once.
        while (MOTES.size() < target && guard++ < 14 && RND.nextFloat() <= 0.75f) {
            MOTES.add(spawn(stage, frame));
        }
        // New motes are appended at the end, so clearing the front of the list drops the oldest
        // ones first. This keeps the list at no more than 112.
        if (MOTES.size() > MAX_MOTES) {
            MOTES.subList(0, MOTES.size() - MAX_MOTES).clear();
        }
    }

    /**
     * In the default branch, intensity 0.5 gives 16 + 17 = 33 motes. In stage 2, progress 0.5
     * gives 48 + 10 = 58.
     */
    private static int targetMotes(EaSwordSpinState.ChargeStage stage) {
        return switch (stage.stage()) {
            case 2 -> 48 + (int) (20 * stage.progress());
            case 3 -> 82;
            case 4 -> 28;
            default -> 16 + (int) (34 * stage.intensity());
        };
    }

    private static Mote spawn(EaSwordSpinState.ChargeStage stage, long frame) {
        Mote m = new Mote();
        // The increasing counter plus the frame gives each mote its own seed, even when several
        // motes spawn in one frame.
        m.seed = seedCounter++ * 0x9E3779B97F4A7C15L + frame;
        m.birthFrame = frame;
        // Stages 3 and up spawn burst motes. Compared with the others, they start farther out
        // (15–29 instead of 7.5–18.5), collapse much closer in, rise to near the top, and live
        // only 8–16 frames instead of 14–29.
        boolean burst = stage.stage() >= 3;
        m.startR = burst ? 15 + RND.nextFloat() * 14 : 7.5f + RND.nextFloat() * 11;
        m.endR   = burst ? (0.16f + RND.nextFloat() * 0.42f) : (0.8f + RND.nextFloat() * 1.3f);
        m.angle = RND.nextFloat() * (float)(2.0 * Math.PI);
        m.angleVel = (RND.nextFloat() - 0.5f) * (burst ? 0.26f : 0.11f);
        m.yFrom = burst ? (0.1f + RND.nextFloat() * 0.55f) : RND.nextFloat();
        m.yTo = burst
                ? (0.9f + RND.nextFloat() * 0.1f)
                : Math.min(1.0f, m.yFrom + 0.06f + RND.nextFloat() * 0.24f);
        m.lifeFrames = burst ? 8 + RND.nextInt(9) : 14 + RND.nextInt(16);
        m.size = 1.45f + RND.nextFloat() * 1.75f;
        m.hot = burst ? (RND.nextFloat() < 0.74f) : (RND.nextFloat() < 0.18f);
        m.bright = 0.55f + RND.nextFloat() * 0.6f;
        return m;
    }
}
