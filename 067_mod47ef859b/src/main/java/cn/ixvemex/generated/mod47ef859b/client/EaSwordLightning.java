/*
 * Keeps the client-side lightning bolts for a sword, split across four parts, in one shared static
 * list. update runs once per frame and is driven by a strength value. It clears everything when
 * strength is near zero or frames jump, then expires old bolts. Next, for each part it tops up
 * ordinary bolts toward a random target, and it may add one long-lived-per-part surge bolt.
 * Renderers read live() after update and derive each bolt's shape from its stored parameters and
 * seed.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

final class EaSwordLightning {

    static final int BOLT_PART_COUNT = 4;
    private static final int MAX_PER_PART = 8;
    private static final Random RND = new Random();
    private static final List<Bolt> BOLTS = new ArrayList<>();
    private static long lastFrame = Long.MIN_VALUE;
    private static long seedCounter = -0x61C8864680B583EBL;

    private EaSwordLightning() {
    }

    static void clear() {
        BOLTS.clear();
        lastFrame = Long.MIN_VALUE;
    }

    static List<Bolt> live() {
        return BOLTS;
    }

    /**
     * t0 and t1 bound the stretch of the part a bolt covers, both within 0 to 1. nodes, spiral,
     * lift and branch settings shape the zigzag that the reader draws from the seed.
     */
    static final class Bolt {
        int partIndex; long seed; long birthFrame; int lifeFrames;
        float t0, t1;
        float yVel;
        float angle; float angleVel;
        float drift; float lift;
        int nodes;
        float spiral;
        float width; float bright; boolean branch;
        float branchAt; float branchSide; float warm;
        boolean surge;
    }

    static void update(float strength, long frame) {
        if (frame == lastFrame) return;
        boolean live = strength > 0.01f;
        // The list is cleared when strength drops, when the frame runs backwards, or after a gap
        // of more than 16 frames. These checks come before lastFrame is updated, so they compare
        // against the previous frame.
        if (!live || frame < lastFrame || frame - lastFrame > 16) BOLTS.clear();
        lastFrame = frame;
        if (!live) return;

        Iterator<Bolt> it = BOLTS.iterator();
        while (it.hasNext()) { Bolt bolt = it.next(); if ((frame - bolt.birthFrame) >= bolt.lifeFrames) it.remove(); }

        for (int part = 0; part < BOLT_PART_COUNT; part++) {
            int cnt = 0, surge = 0;
            for (Bolt b : BOLTS) if (b.partIndex == part) { cnt++; if (b.surge) surge++; }
            // The target is 2–4 plus strength·4 truncated, for example 6–8 at strength 1.0. The
            // loop still caps each part at 8 bolts, and it stops early on a failed spawn roll.
            final int target = 2 + RND.nextInt(3) + (int) (strength * 4);
            for (; cnt < MAX_PER_PART && cnt < target && RND.nextFloat() < (0.7f + strength * 0.25f); cnt++) {
                BOLTS.add(spawn(part, frame, false));
            }
            // A part gains a surge only when it has none alive and still has room. The chance is
            // 5% per frame at strength 1.0.
            if (surge == 0 && cnt < MAX_PER_PART && RND.nextFloat() < 0.05f * strength) {
                BOLTS.add(spawn(part, frame, true));
            }
        }
    }

    /**
     * Surge bolts cover most of the part (t0 0.02–0.08, t1 at most 0.98). They are wider and
     * brighter, live 2–3 frames, and always branch.
     */
    private static Bolt spawn(int part, long frame, boolean surge) {
        Bolt b = new Bolt();
        b.partIndex = part; b.seed = seedCounter++ * 0x9E3779B97F4A7C15L + frame; b.birthFrame = frame;
        b.surge = surge;
        if (surge) {
            b.t0 = 0.02f + RND.nextFloat() * 0.06f; b.t1 = Math.min(0.98f, b.t0 + 0.55f + RND.nextFloat() * 0.35f);
            b.lifeFrames = 2 + RND.nextInt(2);
            b.width = 0.24f + RND.nextFloat() * 0.12f; b.bright = 1.5f + RND.nextFloat() * 0.5f;
            b.nodes = 8 + RND.nextInt(4); b.yVel = 0;
            b.angleVel = (RND.nextFloat() - 0.5f) * 0.1f;
            b.drift = 0.8f + RND.nextFloat() * 0.2f;
            b.lift = 1.12f + RND.nextFloat() * 0.45f;
            b.branch = true;
        } else {
            boolean medium = RND.nextFloat() < 0.18f;
            // About 18% of ordinary bolts are medium, spanning 0.36–0.81 of the part, and the rest
            // span 0.07–0.22. Choosing t0 within 1 − span keeps t1 at or below 1.
            float span = medium ? 0.36f + RND.nextFloat() * 0.45f : 0.07f + RND.nextFloat() * 0.15f;
            b.t0 = RND.nextFloat() * (1.0f - span); b.t1 = b.t0 + span;
            b.lifeFrames = 1 + RND.nextInt(5);
            float baseWidth = 0.16f + RND.nextFloat() * 0.11f; b.width = medium ? baseWidth * 0.80f : baseWidth;
            b.bright = 0.95f + RND.nextFloat() * 0.65f;
            b.nodes = medium ? (6 + RND.nextInt(3)) : (4 + RND.nextInt(3));
            b.yVel = (RND.nextFloat() - 0.5f) * 0.1f;
            b.angleVel = (RND.nextFloat() - 0.5f) * 0.14f;
            b.drift = 0.4f + RND.nextFloat() * 0.6f;
            float u = RND.nextFloat();
            // Squaring u skews lift toward its low end of 1.03. The maximum is 2.13.
            b.lift = 1.03f + u * u * 1.10f;
            b.branch = RND.nextFloat() < 0.55f;
        }
        b.angle = RND.nextFloat() * (float)(2.0 * Math.PI);
        b.spiral = (RND.nextFloat() - 0.5f) * 0.5f;
        b.branchAt = 0.25f + RND.nextFloat() * 0.5f;
        b.branchSide = RND.nextBoolean() ? 1.0f : -1.0f;
        b.warm = RND.nextFloat();
        return b;
    }

}
