/*
 * Turns the client-side timelines of four abilities into shared visual effects once per frame,
 * after particles are rendered. Each drive method walks that ability's active instances, reads
 * elapsed seconds, and maps time windows and single beats onto atmosphere domains, dynamic lights,
 * bloom, shockwaves, impact frames, hitstop, camera motion and lightning. Beats are tested against
 * the time from the previous frame, which is kept per caster in a tracker or, for ρ-Aias, in an
 * age map. Each drive method refills the shared LIVE set and then uses it to prune casters that
 * are gone, releasing their domain and named lights. Three public hooks play one-off bursts for
 * shield impacts, melee slashes and projectile glows, and logout clears the per-caster state.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.integration;

import cn.ixvemex.generated.mod47ef859b.client.ClientCaladbolgState;
import cn.ixvemex.generated.mod47ef859b.client.ClientIshtarVenusState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhoAiasState;
import cn.ixvemex.generated.mod47ef859b.client.ClientUbwState;
import cn.ixvemex.generated.mod47ef859b.client.vfx.AnimeVfxEngine;
import cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeCameraController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeHitstopManager;
import cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer;
import cn.ixvemex.generated.mod47ef859b.client.vfx.lighting.AnimeDynamicLights;
import cn.ixvemex.generated.mod47ef859b.client.vfx.post.AnimePostState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Event-driven bridge between Ishtar/Caladbolg/UBW/ρ-Aias state and
 * the shared anime-VFX layers (post/atmosphere/lighting/camera/effects).
 * Listener-only: no gameplay effects, only re-animates already-synced state.
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class IshtarEmiyaVfxDirector {

    /**
     * Everything here is static state and static handlers, and this final class never creates an
     * instance.
     */
    private IshtarEmiyaVfxDirector() {}

    /**
     * One tracker per timed ability, keyed by caster UUID. Its advance result becomes prevT for
     * the beat tests, and pruneMissing and clear receive the cleanup that releases a caster's
     * domain and lights.
     */
    private static final TimelineBeatTracker<UUID> ISHTAR_TRACKER = new TimelineBeatTracker<>();
    private static final TimelineBeatTracker<UUID> CALAD_TRACKER = new TimelineBeatTracker<>();
    private static final TimelineBeatTracker<UUID> UBW_TRACKER = new TimelineBeatTracker<>();
    /**
     * Last seen shield age per ρ-Aias caster. It is the previous value for the bloom-complete
     * beat, and its key set is what the prune and logout steps use to remove rho_ lights.
     */
    private static final Map<UUID, Double> RHO_PREV_AGE = new HashMap<>();
    /**
     * Scratch set of caster IDs seen in the current pass. Each drive method clears and refills it
     * before pruning, so the four abilities can reuse one set without mixing their IDs.
     */
    private static final Set<UUID> LIVE = new HashSet<>();
    /**
     * Wall-clock time of the last projectile glow flash, shared by both glow kinds. It starts at
     * 0, so the first call passes the throttle.
     */
    private static long lastEmiyaProjLightMs;

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // RenderLevelStageEvent fires for several render stages each frame. Filtering to
        // AFTER_PARTICLES runs the four drivers a single time per frame, and each driver resets
        // LIVE at its own start.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        driveIshtarVenus();
        driveCaladbolg();
        driveUbw();
        driveRhoAias();
    }

    /* ═══════════════════════ Ishtar Venus Domain ═══════════════════════ */

    private static void driveIshtarVenus() {
        // The pass starts with an empty ID set. A caster still held by the tracker but not added
        // in this loop is pruned at the end.
        LIVE.clear();
        for (ClientIshtarVenusState.CastInstance cast : ClientIshtarVenusState.getAllActive()) {
            LIVE.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            // Called once per active caster each frame. The returned prevT pairs with t in every
            // crossed and periodic test in this loop.
            double prevT = ISHTAR_TRACKER.advance(cast.casterId, t);
            // The prefix keeps domain and light names for this ability apart from the other
            // abilities that use the same caster UUID. The prune callback rebuilds the same string
            // from the ID.
            String key = "ishtar_" + cast.casterId;
            Vec3 fireOrigin = cast.getFireOrigin();
            Vec3 fireDir = cast.getFireDirection();
            // The orb sits at the fire origin plus 5.5 times the fire direction. With origin (0,
            // 70, 0) and direction (0, 0, 1) that is (0, 70, 5.5). The orb light, bursts, cages
            // and ray all start from this point.
            Vec3 maannaPos = fireOrigin.add(fireDir.scale(5.5));
            Vec3 target = cast.targetCenter;
            // Taking the larger of two weights lets a viewer near either the fire origin (range
            // 165) or the target (range 185) get screen effects. The local-caster flag is passed
            // to both weights.
            float viewer = Math.max(
                TimelineBeatTracker.viewerWeight(cast.isLocalCaster, fireOrigin, 165.0),
                TimelineBeatTracker.viewerWeight(cast.isLocalCaster, target, 185.0));

            /* ── field takeover: fades in 1.0~4.0s, deepens 4.5~12.0s,
                  retracts 31.8~33.9s ── */
            float darkW;
            // Three pieces selected by time. The first ramps up to 0.78. The second lerps from
            // that same 0.78 toward 1.0, so the hand-over at 4.5s has no jump as long as smooth is
            // 0 at its start. The third scales 1.0 down to 0. Mth.lerp(d, a, b) is a + d * (b -
            // a).
            if (t < 4.5) darkW = 0.78f * TimelineBeatTracker.smooth(t, 1.0, 4.0);
            else if (t < 31.8) darkW = Mth.lerp(TimelineBeatTracker.smooth(t, 4.5, 12.0), 0.78f, 1.0f);
            else darkW = 1.0f * (1.0f - TimelineBeatTracker.smooth(t, 31.8, 33.9));
            // Domain weight is darkness times viewer weight. Values at or below 0.01 are skipped,
            // so distant or not-yet-started casts push no domain.
            if (viewer > 0.01f && darkW > 0.01f) {
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.ISHTAR_VENUS,
                    darkW * viewer, 0.25f);
            }

            /* ── Maanna orb light: 2.0~29.0s, gold until 17.8s, magenta after ── */
            float maannaGlow = cast.getMaannaChargeGlow();
            // The orb light and its bloom are only updated inside this window. Outside it this
            // loop does not touch the _maanna light, which the prune callback removes by name.
            if (t >= 2.0 && t < 29.0) {
                boolean magentaStage = t >= 17.8;
                float lr = 1.0f;
                // At 17.8s the color switches from gold (1.0, 0.84, 0.36) to magenta (1.0, 0.28,
                // 0.74). The same rgb values tint the sustained bloom below.
                float lg = magentaStage ? 0.28f : 0.84f;
                float lb = magentaStage ? 0.74f : 0.36f;
                // Two arguments grow with the charge glow. At glow 0.5 they are 2.2 + 1.6 = 3.8
                // and 24 + 7 = 31.0.
                AnimeDynamicLights.putLight(key + "_maanna", maannaPos,
                    lr, lg, lb, 2.2f + 3.2f * maannaGlow, 24.0f + 14.0f * maannaGlow,
                    0.55f, false, 0.18f, false);
                // Bloom needs both viewer weight and glow above 0.05. Its strengths scale with
                // glow times viewer, so glow 0.5 and viewer 1.0 give 0.21 and 0.27.
                if (viewer > 0.05f && maannaGlow > 0.05f) {
                    AnimePostState.sustainBloom(0.42f * maannaGlow * viewer,
                        0.54f * maannaGlow * viewer, 0.74f, lr, lg, lb);
                }
            }

            /* ── 14.76s gold burst in the sky above the caster ── */
            if (TimelineBeatTracker.crossed(prevT, t, 14.76)) {
                // The sky point is 34 blocks straight above the fire origin, whatever the fire
                // direction.
                Vec3 venusSky = fireOrigin.add(0.0, 34.0, 0.0);
                AnimeDynamicLights.flash(venusSky, 1.0f, 0.90f, 0.45f, 7.2f, 52.0f, 0.65f);
                AnimeVfxEngine.spawnLightningCage(venusSky, 10.0f, 3,
                    AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.115f, 0.4f);
                // The flash and cage above play for any viewer. The impact frame, shockwave, zoom
                // and shake only play when viewer weight exceeds 0.06.
                if (viewer > 0.06f) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK,
                        venusSky, 1.0f * viewer, 66.0f);
                    AnimePostState.triggerShockwave(venusSky, 0.46f, 0.72f,
                        0.016f * viewer, 0.08f, 0.010f * viewer);
                    AnimeCameraController.triggerChargeZoom(7.5f * viewer, 3.4f);
                    AnimeCameraController.addShake(0.38f * viewer, 0.44f * viewer, 0.36f * viewer, 0.65f);
                }
            }
            /* ── 18.3s magenta burst at the orb ── */
            if (TimelineBeatTracker.crossed(prevT, t, 18.30)) {
                AnimeDynamicLights.flash(maannaPos, 1.0f, 0.28f, 0.76f, 6.0f, 36.0f, 0.58f);
                AnimeVfxEngine.spawnLightningCage(maannaPos, 5.5f, 3,
                    AnimeLightningRenderer.LightningStyle.MAGENTA_ROSE, 0.095f, 0.34f);
                if (viewer > 0.06f) {
                    AnimePostState.pulseBloom(0.65f * viewer, 1.15f * viewer, 1.0f, 0.28f, 0.76f);
                    AnimePostState.triggerShockwave(maannaPos, 0.44f, 0.64f,
                        0.015f * viewer, 0.08f, 0.010f * viewer);
                    AnimeCameraController.triggerChargeZoom(8.0f * viewer, 4.8f);
                }
            }
            /* ── 18.7~23.0s compression buzz ── */
            if (TimelineBeatTracker.periodic(prevT, t, 18.7, 23.0, 0.95)) {
                // Fires on the ticks that periodic reports inside 18.7~23.0s at a 0.95s step. The
                // cage has a smaller size argument than the 18.3s burst and a count of 2 instead
                // of 3.
                AnimeVfxEngine.spawnLightningCage(maannaPos, 5.0f, 2,
                    AnimeLightningRenderer.LightningStyle.MAGENTA_ROSE, 0.085f, 0.26f);
            }

            /* ── 23.22s ray release: Maanna → target ── */
            if (TimelineBeatTracker.crossed(prevT, t, 23.22)) {
                // The release's screen effects need viewer weight above 0.05. The flash and helix
                // after this block are world effects and play for any viewer.
                if (viewer > 0.05f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.BW_INVERT,
                        maannaPos, 1.0f * viewer, 74.0f);
                    AnimeHitstopManager.trigger(3, 0.074f * viewer, 0.04f);
                    AnimeCameraController.triggerReleaseBurstFov(13.0f * viewer, 0.68f);
                    AnimeCameraController.addShake(0.98f * viewer, 0.92f * viewer, 0.80f * viewer, 1.05f);
                    AnimePostState.triggerShockwave(maannaPos, 0.54f, 0.90f,
                        0.020f * viewer, 0.09f, 0.018f * viewer);
                    AnimePostState.pulseBloom(0.88f * viewer, 1.25f * viewer, 1.0f, 0.26f, 0.78f);
                }
                AnimeDynamicLights.flash(maannaPos, 1.0f, 0.30f, 0.80f, 7.8f, 50.0f, 0.75f, 1.05f, true);
                // This is the first helix of the ray from orb to target. The periodic helices
                // during the sustained ray use nearly the same geometry but have 2 as the last
                // argument instead of 3.
                AnimeVfxEngine.spawnLightningHelix(maannaPos, target, 5.6f, 4.2f, 22.0f,
                    AnimeLightningRenderer.LightningStyle.MAGENTA_ROSE, 0.115f, 0.44f, 3);
            }
            /* sustained ray (23.22~27.2s) */
            if (t >= 23.22 && t < 27.2) {
                // Called on every frame of the ray window with count 6 under the _rail key. The
                // prune callback removes rail-suffixed lights #0 through #7 for this key.
                AnimeDynamicLights.emitBeamChain(key + "_rail", maannaPos, target, 6,
                    1.0f, 0.30f, 0.78f, 5.2f, 32.0f, 0.76f, 0.18f);
                if (viewer > 0.05f) {
                    AnimePostState.sustainBloom(0.56f * viewer, 0.72f * viewer, 0.74f, 1.0f, 0.28f, 0.80f);
                }
                // Extra helices every 0.75s from 23.75 to 26.85s, while the beam chain is being
                // emitted.
                if (TimelineBeatTracker.periodic(prevT, t, 23.75, 26.85, 0.75)) {
                    AnimeVfxEngine.spawnLightningHelix(maannaPos, target, 5.8f, 4.2f, 22.0f,
                        AnimeLightningRenderer.LightningStyle.MAGENTA_ROSE, 0.105f, 0.30f, 2);
                }
            }

            /* ── 26.75s burst wave at the target ── */
            if (TimelineBeatTracker.crossed(prevT, t, 26.75)) {
                // Shockwave, bloom and shake depend on viewer weight. The flash 3 blocks up and
                // the cage 4.5 blocks up always spawn.
                if (viewer > 0.05f) {
                    AnimePostState.triggerShockwave(target, 0.56f, 0.88f,
                        0.020f * viewer, 0.09f, 0.018f * viewer);
                    AnimePostState.pulseBloom(0.78f * viewer, 1.48f * viewer, 1.0f, 0.22f, 0.82f);
                    AnimeCameraController.addShake(0.92f * viewer, 0.80f * viewer, 0.66f * viewer, 0.92f);
                }
                AnimeDynamicLights.flash(target.add(0.0, 3.0, 0.0), 1.0f, 0.30f, 0.78f, 8.0f, 52.0f, 0.85f, 1.1f, true);
                AnimeVfxEngine.spawnLightningCage(target.add(0.0, 4.5, 0.0), 12.0f, 4,
                    AnimeLightningRenderer.LightningStyle.MAGENTA_ROSE, 0.115f, 0.38f);
            }
            /* ── 27.78s B/W cut hit ── */
            if (TimelineBeatTracker.crossed(prevT, t, 27.78)) {
                // This beat has only screen effects, so a viewer at or below weight 0.05 sees
                // nothing from it.
                if (viewer > 0.05f) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.BW_STARK,
                        target, 1.0f * viewer, 66.0f);
                    AnimePostState.triggerShockwave(target, 0.42f, 0.78f, 0.016f * viewer, 0.09f, 0.012f * viewer);
                }
            }
            /* ── 28.42s final gold strike on the target ── */
            if (TimelineBeatTracker.crossed(prevT, t, 28.42)) {
                // The lowest gate of the Ishtar beats, so the final strike reaches viewers with a
                // slightly lower weight than the other beats.
                if (viewer > 0.04f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.GOLD_INK,
                        target, 1.0f * viewer, 78.0f);
                    AnimeHitstopManager.trigger(3, 0.080f * viewer, 0.03f);
                    AnimeCameraController.triggerReleaseBurstFov(14.0f * viewer, 0.95f);
                    AnimeCameraController.addShake(1.20f * viewer, 1.00f * viewer, 0.80f * viewer, 1.15f);
                    AnimePostState.triggerShockwave(target, 0.85f, 1.18f, 0.022f * viewer, 0.10f, 0.022f * viewer);
                    AnimePostState.pulseBloom(0.95f * viewer, 1.32f * viewer, 1.0f, 0.54f, 0.14f);
                }
                // The flash and cage are both 8 blocks above the target. The cage size of 22 is
                // the largest this method spawns.
                AnimeDynamicLights.flash(target.add(0.0, 8.0, 0.0), 1.0f, 0.54f, 0.12f, 9.6f, 64.0f, 2.2f, 1.3f, true);
                AnimeVfxEngine.spawnLightningCage(target.add(0.0, 8.0, 0.0), 22.0f, 4,
                    AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.14f, 0.48f);
            }
            /* after the strike, the gold bloom holds and fades out over 31.6~33.2s */
            if (t >= 28.42 && t < 33.2 && viewer > 0.05f) {
                // domeFade is 1 minus the smooth weight over 31.6~33.2s. The enclosing condition
                // also ends the bloom at 33.2s.
                float domeFade = 1.0f - TimelineBeatTracker.smooth(t, 31.6, 33.2);
                AnimePostState.sustainBloom(0.56f * domeFade * viewer, 0.64f * domeFade * viewer,
                    0.74f, 1.0f, 0.54f, 0.14f);
            }
        }
        // After the loop, casters no longer active are dropped. For each one the callback rebuilds
        // the key and releases the domain, the orb light and rail lights #0 to #7.
        ISHTAR_TRACKER.pruneMissing(LIVE, id -> {
            String key = "ishtar_" + id;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_maanna");
            for (int i = 0; i < 8; i++) {
                AnimeDynamicLights.removeLight(key + "_rail#" + i);
            }
        });
    }

    /* ═══════════════════════ Caladbolg (22.85s) ═══════════════════════ */

    private static void driveCaladbolg() {
        // Same order as the Ishtar pass: clear LIVE, collect the active casters, prune the rest at
        // the end.
        LIVE.clear();
        for (ClientCaladbolgState.CastInstance cast : ClientCaladbolgState.getAllActive()) {
            LIVE.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            // Called once per caster per frame. prevT is shared by every beat and periodic test
            // for this cast.
            double prevT = CALAD_TRACKER.advance(cast.casterId, t);
            String key = "calad_" + cast.casterId;
            Vec3 bowPos = cast.getBowOrigin();
            Vec3 target = cast.targetCenter;
            // Here the viewer weight is measured from the cast origin, not the bow, with ranges
            // 145 and 175.
            float viewer = Math.max(
                TimelineBeatTracker.viewerWeight(cast.isLocalCaster, cast.origin, 145.0),
                TimelineBeatTracker.viewerWeight(cast.isLocalCaster, target, 175.0));

            /* ── field: fades in 0.2~7.0s, deepens 8.6~11.5s, holds until 20.5s,
               fades out 20.5~22.85s ── */
            float darkW;
            // Same three-piece shape as the Ishtar field, with a 0.68 ceiling in the first ramp
            // and the second piece lerping from that value so 8.6s joins smoothly.
            if (t < 8.6) darkW = 0.68f * TimelineBeatTracker.smooth(t, 0.2, 7.0);
            else if (t < 20.5) darkW = Mth.lerp(TimelineBeatTracker.smooth(t, 8.6, 11.5), 0.68f, 1.0f);
            else darkW = 1.0f * (1.0f - TimelineBeatTracker.smooth(t, 20.5, 22.85));
            if (viewer > 0.01f && darkW > 0.01f) {
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.CALADBOLG_TEMPEST,
                    darkW * viewer, 0.25f);
            }

            /* ── bow light until the 12.62s release: cyan, red from 3.6s, violet from 8.6s;
               red bloom flare from 10.45s ── */
            if (t < 12.62) {
                boolean overcharge = t >= 3.6;
                boolean tempest = t >= 8.6;
                // Three colors by stage: cyan (0.24, 0.94, 0.82) before 3.6s, red (1.0, 0.14,
                // 0.22) from 3.6s, and violet (0.68, 0.54, 1.0) from 8.6s. tempest is only read
                // once overcharge is true, which always holds by then because 8.6 > 3.6.
                float lr = overcharge ? (tempest ? 0.68f : 1.0f) : 0.24f;
                float lg = overcharge ? (tempest ? 0.54f : 0.14f) : 0.94f;
                float lb = overcharge ? (tempest ? 1.0f : 0.22f) : 0.82f;
                // power runs from 0.28 toward 1.0 as smooth rises across 3.0~12.2s.
                float power = 0.28f + 0.72f * TimelineBeatTracker.smooth(t, 3.0, 12.2);
                // At power 1.0 the scaled light arguments are 4.8, 28.0 and 0.45. At 0.28 they are
                // 2.64, 17.92 and 0.126. overcharge is the last flag, so it turns on at 3.6s.
                AnimeDynamicLights.putLight(key + "_bow", bowPos,
                    lr, lg, lb, 1.8f + 3.0f * power, 14.0f + 14.0f * power,
                    0.45f * power, false, 0.18f, overcharge);
                if (viewer > 0.05f && t >= 3.6) {
                    // From 10.45s the bloom ignores the stage color and uses red (1.0, 0.12,
                    // 0.16). The second strength becomes a flat 0.92 times viewer instead of 0.36
                    // times power. At power 0.5 and viewer 1.0 it goes from 0.18 to 0.92, and the
                    // first strength stays 0.43.
                    boolean redFlare = t >= 10.45;
                    AnimePostState.sustainBloom((0.28f + 0.30f * power) * viewer,
                        (redFlare ? 0.92f : 0.36f * power) * viewer, 0.74f,
                        redFlare ? 1.0f : lr, redFlare ? 0.12f : lg, redFlare ? 0.16f : lb);
                }
                /* charge beats at 4.45, 7.88, 8.58, 9.8 and 10.5s */
                if (TimelineBeatTracker.crossed(prevT, t, 4.45)) {
                    AnimeDynamicLights.flash(bowPos, 1.0f, 0.14f, 0.24f, 3.8f, 16.0f, 0.30f);
                    AnimeVfxEngine.spawnLightningCage(bowPos, 2.4f, 2,
                        AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.068f, 0.24f);
                }
                if (TimelineBeatTracker.crossed(prevT, t, 7.88)) {
                    AnimeDynamicLights.flash(bowPos, 1.0f, 0.24f, 0.34f, 4.2f, 18.0f, 0.28f);
                    AnimeVfxEngine.spawnLightningCage(bowPos, 2.8f, 2,
                        AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.072f, 0.24f);
                }
                if (TimelineBeatTracker.crossed(prevT, t, 8.58)) {
                    // This beat flashes cyan 1.4 above the cast origin instead of at the bow, and
                    // its cage is sapphire, in step with the violet stage that starts at 8.6s.
                    AnimeDynamicLights.flash(cast.origin.add(0.0, 1.4, 0.0), 0.30f, 0.84f, 1.0f, 4.6f, 24.0f, 0.40f);
                    AnimeVfxEngine.spawnLightningCage(bowPos, 4.2f, 3,
                        AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.082f, 0.30f);
                    if (viewer > 0.08f) {
                        AnimePostState.triggerShockwave(cast.origin.add(0.0, 1.2, 0.0), 0.44f, 0.64f,
                            0.016f * viewer, 0.08f, 0.010f * viewer);
                        AnimeCameraController.addShake(0.32f * viewer, 0.38f * viewer, 0.40f * viewer, 0.55f);
                    }
                }
                if (TimelineBeatTracker.crossed(prevT, t, 9.8)) {
                    AnimeDynamicLights.flash(bowPos, 1.0f, 0.16f, 0.24f, 4.8f, 22.0f, 0.34f);
                    AnimeVfxEngine.spawnLightningCage(bowPos, 3.8f, 2,
                        AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.080f, 0.26f);
                }
                if (TimelineBeatTracker.crossed(prevT, t, 10.5)) {
                    // The 10.5s beat has only screen effects, gated on viewer weight above 0.08.
                    if (viewer > 0.08f) {
                        AnimeCameraController.triggerChargeZoom(11.0f * viewer, 2.05f);
                        AnimePostState.triggerShockwave(bowPos, 0.40f, 0.58f, 0.015f * viewer, 0.08f, 0.012f * viewer);
                        AnimePostState.pulseBloom(0.62f * viewer, 1.38f * viewer, 1.0f, 0.12f, 0.16f);
                    }
                }
                // The style follows the quarter-second slot of t, (int)(t * 4) % 2. t = 9.1 gives
                // 36, which is even, so sapphire. t = 9.95 gives 39, which is odd, so crimson. The
                // result depends on the frame's t, not on a counter.
                if (TimelineBeatTracker.periodic(prevT, t, 9.1, 12.4, 0.85)) {
                    AnimeVfxEngine.spawnLightningCage(bowPos, 4.0f, 2,
                        (int) (t * 4.0) % 2 == 0 ? AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE
                                                 : AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK,
                        0.078f, 0.24f);
                }
            }
            // The release beat sits outside the t < 12.62 block, which would exclude any frame
            // whose t is at or past 12.62.
            if (TimelineBeatTracker.crossed(prevT, t, 12.62)) {
                if (viewer > 0.05f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.BW_INVERT,
                        bowPos, 1.0f * viewer, 74.0f);
                    AnimeHitstopManager.trigger(2, 0.064f * viewer, 0.04f);
                    AnimeCameraController.triggerReleaseBurstFov(11.5f * viewer, 0.52f);
                    // A recoil kick with a negative first argument scaled by viewer. Only the
                    // release beat uses it.
                    AnimeCameraController.addRecoilKick(-3.8f * viewer, 0.0f, 2.0f * viewer);
                    AnimeCameraController.addShake(0.78f * viewer, 0.84f * viewer, 0.78f * viewer, 0.90f);
                    AnimePostState.triggerShockwave(bowPos, 0.48f, 0.84f, 0.020f * viewer, 0.09f, 0.018f * viewer);
                    AnimePostState.pulseBloom(0.84f * viewer, 1.15f * viewer, 0.24f, 0.76f, 1.0f);
                }
                // The release flash uses cyan-blue (0.24, 0.76, 1.0), the same tint as the
                // projectile light that follows it.
                AnimeDynamicLights.flash(bowPos, 0.24f, 0.76f, 1.0f, 7.2f, 40.0f, 0.60f, 0.95f, true);
                /* release: sapphire and counter-twisted crimson helices from bow to target */
                AnimeVfxEngine.spawnLightningHelix(bowPos, target, 3.6f, 4.8f, 22.0f,
                    AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.105f, 0.44f, 3);
                AnimeVfxEngine.spawnLightningHelix(bowPos, target, 4.4f, 4.2f, -20.0f,
                    AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.092f, 0.40f, 2);
            }

            /* ── projectile flight: 12.62→14.85s, blue light follows the projectile ── */
            if (t >= 12.62 && t < 14.85) {
                // The projectile position is read on every frame of the flight window, so the
                // _proj light is put at the current point each time.
                Vec3 proj = cast.getProjectilePos();
                AnimeDynamicLights.putLight(key + "_proj", proj,
                    0.24f, 0.76f, 1.0f, 5.4f, 28.0f, 0.72f, false, 0.14f, false);
                if (viewer > 0.05f) {
                    AnimePostState.sustainBloom(0.50f * viewer, 0.56f * viewer, 0.74f, 0.24f, 0.78f, 1.0f);
                }
                // The periodic helices start 0.45s after release (13.07 − 12.62). They run from
                // the bow, not the cast origin, to the current projectile point.
                if (TimelineBeatTracker.periodic(prevT, t, 13.069999999999999, 14.85, 0.72)) {
                    AnimeVfxEngine.spawnLightningHelix(bowPos, proj, 3.2f, 3.8f, 20.0f,
                        AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.092f, 0.28f, 2);
                }
            }
            /* ── 14.85s impact at the target ── */
            if (TimelineBeatTracker.crossed(prevT, t, 14.85)) {
                // The _proj light is removed at the impact beat. The flight window ends at the
                // same 14.85s, so no later frame puts it back.
                AnimeDynamicLights.removeLight(key + "_proj");
                if (viewer > 0.05f) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.BW_INVERT,
                        target, 1.0f * viewer, 68.0f);
                    AnimePostState.triggerShockwave(target, 0.48f, 0.78f, 0.018f * viewer, 0.09f, 0.016f * viewer);
                    AnimeCameraController.addShake(0.78f * viewer, 0.74f * viewer, 0.62f * viewer, 0.80f);
                    AnimePostState.pulseBloom(0.76f * viewer, 1.05f * viewer, 0.28f, 0.88f, 1.0f);
                }
                AnimeDynamicLights.flash(target.add(0.0, 2.5, 0.0), 0.32f, 0.88f, 1.0f, 7.2f, 44.0f, 0.70f);
                AnimeVfxEngine.spawnLightningCage(target.add(0.0, 3.0, 0.0), 9.0f, 3,
                    AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.105f, 0.34f);
            }
            /* ── 15.65~16.01s cyan bloom build-up ── */
            if (t >= 15.65 && t < 16.01) {
                if (viewer > 0.05f) {
                    AnimePostState.sustainBloom(0.68f * viewer, 0.95f * viewer, 0.72f, 0.42f, 0.94f, 1.0f);
                }
            }
            /* ── 16.01s crimson/violet detonation at the target ── */
            if (TimelineBeatTracker.crossed(prevT, t, 16.01)) {
                // The heaviest Caladbolg beat uses the lowest gate, 0.04.
                if (viewer > 0.04f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.CRIMSON_INK,
                        target, 1.0f * viewer, 78.0f);
                    AnimeHitstopManager.trigger(3, 0.080f * viewer, 0.03f);
                    AnimeCameraController.triggerReleaseBurstFov(13.5f * viewer, 0.88f);
                    AnimeCameraController.addShake(1.18f * viewer, 1.02f * viewer, 0.85f * viewer, 1.15f);
                    AnimePostState.triggerShockwave(target, 0.82f, 1.16f, 0.022f * viewer, 0.10f, 0.022f * viewer);
                    AnimePostState.pulseBloom(0.95f * viewer, 1.32f * viewer, 1.0f, 0.20f, 0.18f);
                }
                AnimeDynamicLights.flash(target.add(0.0, 5.0, 0.0), 1.0f, 0.22f, 0.16f, 9.2f, 62.0f, 2.0f, 1.25f, true);
                AnimeVfxEngine.spawnLightningCage(target.add(0.0, 6.0, 0.0), 16.0f, 4,
                    AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.13f, 0.46f);
                AnimeVfxEngine.spawnLightningCage(target.add(0.0, 8.0, 0.0), 14.0f, 2,
                    AnimeLightningRenderer.LightningStyle.VIOLET_VOID, 0.115f, 0.40f);
            }
            /* ── 16.75~19.6s alternating crimson/violet cages above the target ── */
            if (TimelineBeatTracker.periodic(prevT, t, 16.75, 19.6, 0.90)) {
                // The style follows the half-second slot, (int)(t * 2) % 2. t = 17.2 gives 34, so
                // crimson. t = 17.6 gives 35, so violet.
                AnimeVfxEngine.spawnLightningCage(target.add(0.0, 7.0, 0.0), 18.0f, 2,
                    (int) (t * 2.0) % 2 == 0 ? AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK
                                             : AnimeLightningRenderer.LightningStyle.VIOLET_VOID,
                    0.115f, 0.30f);
            }
            /* ── 16.01~22.4s aftermath bloom, fading out over 20.4~22.4s ── */
            if (t >= 16.01 && t < 22.4) {
                if (viewer > 0.05f) {
                    // fade is 1 minus the smooth weight over 20.4~22.4s and scales both bloom
                    // strengths.
                    float fade = 1.0f - TimelineBeatTracker.smooth(t, 20.4, 22.4);
                    /* 18.65~20.35s: red → violet */
                    float violetShift = TimelineBeatTracker.smooth(t, 18.65, 20.35);
                    // The tint lerps from red (1.0, 0.22, 0.18) to violet (0.96, 0.28, 0.96). At
                    // violetShift 0.5 it is (0.98, 0.25, 0.57).
                    float br = Mth.lerp(violetShift, 1.0f, 0.96f);
                    float bg = Mth.lerp(violetShift, 0.22f, 0.28f);
                    float bb = Mth.lerp(violetShift, 0.18f, 0.96f);
                    AnimePostState.sustainBloom(0.58f * fade * viewer, 0.62f * fade * viewer,
                        0.74f, br, bg, bb);
                }
            }
        }
        // For each caster gone from the active list, the prune releases the domain and both the
        // _bow and _proj lights.
        CALAD_TRACKER.pruneMissing(LIVE, id -> {
            String key = "calad_" + id;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_bow");
            AnimeDynamicLights.removeLight(key + "_proj");
        });
    }

    /* ═══════════════════════ Unlimited Blade Works ═══════════════════════ */

    private static void driveUbw() {
        // UBW instances are domain states rather than casts, but the pass follows the same clear,
        // collect and prune order.
        LIVE.clear();
        for (ClientUbwState.DomainInstance dom : ClientUbwState.getAllActive()) {
            LIVE.add(dom.casterId);
            double t = dom.getElapsedSeconds();
            double prevT = UBW_TRACKER.advance(dom.casterId, t);
            String key = "ubw_" + dom.casterId;
            Vec3 o = dom.origin;
            // The collapse fade is read every frame but is used only in phase 2, where it scales
            // the dusk domain and its bloom.
            float fade = dom.getCollapseFade();
            // A single viewer weight around the domain origin, with range 140.
            float viewer = TimelineBeatTracker.viewerWeight(dom.isLocalCaster, o, 140.0);

            /* phase 1: chant, before the reality marble is visible — cyan atmosphere */
            if (!dom.isRealityMarbleVisible()) {
                // Two stacked ramps: 0.55 over 0~5s and another 0.45 over 16~32.5s, 1.0 in total.
                // Between the ramps, for example at t = 10, the sum is 0.55 once the first ramp
                // has finished.
                float darkW = 0.55f * TimelineBeatTracker.smooth(t, 0.0, 5.0)
                            + 0.45f * TimelineBeatTracker.smooth(t, 16.0, 32.5);
                if (viewer > 0.01f && darkW > 0.01f) {
                    AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.UBW_CHANT_CYAN,
                        darkW * viewer, 0.25f);
                }
                // The hand light is only put during 8.80~11.75s. The later column reuses the same
                // _hand key, and the prune callback removes it under that name.
                if (t >= 8.80 && t < 11.75) {
                    AnimeDynamicLights.putLight(key + "_hand", o.add(0.0, 1.5, 0.0),
                        0.18f, 0.86f, 1.0f, 2.8f, 13.0f, 0.35f, false, 0.16f, true);
                    if (TimelineBeatTracker.periodic(prevT, t, 8.85, 11.65, 0.72)) {
                        AnimeVfxEngine.spawnLightningCage(o.add(0.0, 1.45, 0.0), 2.4f, 2,
                            AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.062f, 0.22f);
                    }
                }
                if (TimelineBeatTracker.crossed(prevT, t, 13.58)) {
                    /* 13.58s flash in front of the caster */
                    Vec3 heroPos = o.add(dom.getHorizontalForward().scale(4.2));
                    // The flash point is 4.2 along the horizontal forward from the origin, raised
                    // 1.2. The cage sits 1.4 up at the same spot.
                    AnimeDynamicLights.flash(heroPos.add(0.0, 1.2, 0.0), 0.22f, 0.94f, 1.0f, 4.8f, 20.0f, 0.44f);
                    AnimeVfxEngine.spawnLightningCage(heroPos.add(0.0, 1.4, 0.0), 3.6f, 2,
                        AnimeLightningRenderer.LightningStyle.EMERALD_CYAN, 0.070f, 0.28f);
                    if (viewer > 0.08f) {
                        AnimePostState.triggerShockwave(heroPos, 0.38f, 0.50f, 0.014f * viewer, 0.08f, 0.006f * viewer);
                        AnimeCameraController.addShake(0.26f * viewer, 0.34f * viewer, 0.28f * viewer, 0.45f);
                    }
                }
                /* from 28.45s: rising emerald light column */
                if (t >= 28.45) {
                    // surge scales the column light and its bloom. At surge 1.0 the light's second
                    // scaled argument is 3.2 + 3.4 = 6.6, and the bloom strengths are 0.46 and
                    // 0.52 times viewer.
                    float surge = TimelineBeatTracker.smooth(t, 28.45, 34.4);
                    AnimeDynamicLights.putLight(key + "_hand", o.add(0.0, 3.5, 0.0),
                        0.20f, 0.95f, 0.92f, 3.2f + 3.4f * surge, 32.0f, 0.65f * surge, false, 0.18f, false);
                    if (viewer > 0.05f) {
                        AnimePostState.sustainBloom((0.20f + 0.26f * surge) * viewer,
                            (0.18f + 0.34f * surge) * viewer, 0.86f, 0.26f, 0.96f, 0.94f);
                    }
                    if (TimelineBeatTracker.periodic(prevT, t, 28.8, 34.8, 0.90)) {
                        AnimeVfxEngine.spawnLightningHelix(o.add(0.0, 0.5, 0.0), o.add(0.0, 42.0, 0.0),
                            6.0f, 3.6f, 18.0f, AnimeLightningRenderer.LightningStyle.EMERALD_CYAN, 0.092f, 0.30f, 2);
                    }
                    // Nested under t >= 28.45, so this beat is only tested on frames already at or
                    // past 28.45.
                    if (TimelineBeatTracker.crossed(prevT, t, 28.45)) {
                        if (viewer > 0.08f) {
                            AnimeCameraController.triggerChargeZoom(7.5f * viewer, 6.4f);
                            AnimePostState.triggerShockwave(o.add(0.0, 1.5, 0.0), 0.60f, 0.84f, 0.018f * viewer, 0.09f, 0.008f * viewer);
                        }
                    }
                }
                // Phase 1 ends the iteration here. Phase 2 runs only once the reality marble is
                // visible, so the 35.07s reveal beat is only tested from then on.
                continue;
            }
            /* phase 2: reality marble visible — golden world */
            if (TimelineBeatTracker.crossed(prevT, t, 35.07)) {
                /* 35.07s reveal burst */
                if (viewer > 0.04f) {
                    // The reveal's screen effects need viewer weight above 0.04.
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.BW_INVERT,
                        o.add(0.0, 2.0, 0.0), 1.0f * viewer, 76.0f);
                    AnimeHitstopManager.trigger(3, 0.072f * viewer, 0.04f);
                    AnimeCameraController.triggerReleaseBurstFov(12.5f * viewer, 0.78f);
                    AnimeCameraController.addShake(0.95f * viewer, 0.82f * viewer, 0.68f * viewer, 0.95f);
                    AnimePostState.triggerShockwave(o.add(0.0, 2.0, 0.0), 0.78f, 1.12f, 0.020f * viewer, 0.10f, 0.018f * viewer);
                    AnimePostState.pulseBloom(0.84f * viewer, 1.10f * viewer, 1.0f, 0.74f, 0.34f);
                }
                // The world flash and the 14-wide emerald cage play for any viewer. Unlike the
                // other long flashes in this file, this one passes false as its last flag.
                AnimeDynamicLights.flash(o.add(0.0, 4.0, 0.0), 1.0f, 0.70f, 0.30f, 7.6f, 54.0f, 1.05f, 0.9f, false);
                AnimeVfxEngine.spawnLightningCage(o.add(0.0, 4.0, 0.0), 14.0f, 4,
                    AnimeLightningRenderer.LightningStyle.EMERALD_CYAN, 0.105f, 0.40f);
            }
            /* golden dusk atmosphere, scaled by the collapse fade */
            if (viewer > 0.01f && fade > 0.01f) {
                // The dusk domain weight is 0.92 × fade × viewer. With fade 0.5 and viewer 1.0 it
                // is 0.46, and the bloom strengths are 0.07 and 0.05.
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.UBW_DUSK,
                    0.92f * fade * viewer, 0.25f);
                AnimePostState.sustainBloom(0.14f * fade * viewer, 0.10f * fade * viewer,
                    0.88f, 1.0f, 0.74f, 0.34f);
            }
            /* 38.25s cyan flash at the caster */
            if (TimelineBeatTracker.crossed(prevT, t, 38.25)) {
                AnimeDynamicLights.flash(o.add(0.0, 1.4, 0.0), 0.34f, 0.84f, 1.0f, 4.6f, 20.0f, 0.45f);
                AnimeVfxEngine.spawnLightningCage(o.add(0.0, 1.5, 0.0), 3.0f, 2,
                    AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.070f, 0.28f);
                if (viewer > 0.08f) {
                    AnimePostState.pulseBloom(0.45f * viewer, 0.62f * viewer, 0.34f, 0.84f, 1.0f);
                    AnimeCameraController.addShake(0.22f * viewer, 0.28f * viewer, 0.30f * viewer, 0.40f);
                }
            }
        }
        // The prune releases the domain and the _hand light, a key shared by the hand light and
        // the rising column.
        UBW_TRACKER.pruneMissing(LIVE, id -> {
            String key = "ubw_" + id;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_hand");
        });
    }

    /* ══════════════════ ρ-Aias — shield light and impacts ══════════════════ */

    private static void driveRhoAias() {
        // Shield state comes from the client world: each caster is looked up by UUID, so this pass
        // needs a loaded level.
        var mc = net.minecraft.client.Minecraft.getInstance();
        var level = mc.level;
        // LIVE is cleared before the level check. With no level it stays empty, and the removeIf
        // below drops every stored age along with its rho_ light.
        LIVE.clear();
        if (level != null) {
            for (ClientRhoAiasState.ShieldVisual vis : ClientRhoAiasState.getAll()) {
                // The ID is added before the player lookup. A shield whose player is not loaded
                // therefore keeps its stored age, although that age is not updated.
                LIVE.add(vis.casterId);
                Player caster = level.getPlayerByUUID(vis.casterId);
                if (caster == null) continue;
                // The shield point is 2.2 times smoothNormal away from the caster's eye position.
                Vec3 shieldPos = caster.getEyePosition()
                    .add(vis.smoothNormal.scale(2.2));
                // The caster counts as local when the client player's UUID matches. With no client
                // player it counts as not local.
                boolean local = mc.player != null && mc.player.getUUID().equals(vis.casterId);
                float viewer = TimelineBeatTracker.viewerWeight(local, shieldPos, 64.0);
                // A new shield starts from -1.0, below any beat time, so its first frame compares
                // from before age zero.
                double prevAge = RHO_PREV_AGE.getOrDefault(vis.casterId, -1.0);
                // The age is stored before the dissipating check, so it keeps advancing while the
                // shield dissipates.
                RHO_PREV_AGE.put(vis.casterId, vis.ageSec);
                // While the shield is dissipating, this pass neither puts the shield light nor
                // plays the bloom beat.
                if (!vis.dissipating) {
                    // Light strength follows the layers left out of 7, clamped to 0.25..1.0. 3
                    // layers give 0.43, so 2.0 + 1.6 × 0.43 ≈ 2.69. 1 or 0 layers clamp to 0.25,
                    // giving 2.4.
                    float layerFrac = Mth.clamp(vis.layersRemaining / 7.0f, 0.25f, 1.0f);
                    AnimeDynamicLights.putLight("rho_" + vis.casterId, shieldPos,
                        1.0f, 0.28f, 0.72f, 2.0f + 1.6f * layerFrac, 14.0f, 0.35f, false, 0.18f, false);
                    if (viewer > 0.08f) {
                        AnimePostState.sustainBloom(0.18f * viewer, 0.16f * viewer, 0.87f, 1.0f, 0.34f, 0.76f);
                    }
                    /* bloom-complete pulse: 9.14s after raise for a full chant, 5.2s otherwise */
                    double bloomCompleteSec = vis.fullChant ? 9.14 : 5.20;
                    // The beat time depends on fullChant: 9.14s of shield age for a full chant,
                    // 5.2s otherwise. The pulse also needs viewer weight above 0.1.
                    if (TimelineBeatTracker.crossed(prevAge, vis.ageSec, bloomCompleteSec) && viewer > 0.1f) {
                        AnimePostState.pulseBloom(0.40f * viewer, 0.56f * viewer, 1.0f, 0.38f, 0.78f);
                        AnimePostState.triggerShockwave(shieldPos, 0.36f, 0.48f, 0.012f * viewer, 0.08f, 0.006f * viewer);
                        AnimeDynamicLights.flash(shieldPos, 1.0f, 0.38f, 0.80f, 4.2f, 20.0f, 0.32f);
                    }
                }
            }
        }
        // Drops stored ages for casters not seen in this pass and removes their rho_ light.
        // removeIf on the key-set view deletes the entries from the map itself.
        RHO_PREV_AGE.keySet().removeIf(id -> {
            if (!LIVE.contains(id)) {
                AnimeDynamicLights.removeLight("rho_" + id);
                return true;
            }
            return false;
        });
    }

    /** Per-impact burst on the shield. A shattered layer gets the heavy burst
       (critical when two or fewer layers remain); otherwise a light flash only. */
    public static void onRhoAiasImpact(UUID casterId, boolean shattered, int layersRemaining, Vec3 normal) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        var level = mc.level;
        // With no world or no loaded caster player, the impact plays nothing and nothing is
        // stored.
        if (level == null) return;
        Player caster = level.getPlayerByUUID(casterId);
        if (caster == null) return;
        // normal is normalized before scaling, so the offset is 2.2 along its direction whatever
        // its length. The cage below uses 0.9 along the same direction.
        Vec3 shieldPos = caster.getEyePosition().add(normal.normalize().scale(2.2));
        boolean local = mc.player != null && mc.player.getUUID().equals(casterId);
        float viewer = TimelineBeatTracker.viewerWeight(local, shieldPos, 68.0);
        if (shattered) {
            /* shattered layer: magenta burst plus a sapphire cage at the shield */
            boolean critical = layersRemaining <= 2;
            // Critical means 2 or fewer layers remain: 2 is critical, 3 is not. Being critical
            // raises the flash and cage sizes, the cage count (3 vs 2), the hitstop, the shockwave
            // and the shake.
            AnimeDynamicLights.flash(shieldPos, 1.0f, 0.28f, 0.74f,
                critical ? 6.0f : 4.4f, critical ? 26.0f : 18.0f, 0.40f);
            AnimeVfxEngine.spawnLightningCage(
                caster.getEyePosition().add(normal.normalize().scale(0.9)),
                critical ? 2.6f : 2.0f, critical ? 3 : 2,
                AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE,
                critical ? 0.072f : 0.056f, 0.26f);
            // Shatter screen effects need viewer weight above 0.08. The impact mode is BW_INVERT
            // when critical and BW_STARK otherwise, with strength 1.0 or 0.9 times viewer.
            if (viewer > 0.08f) {
                AnimePostState.triggerImpactFrame(4,
                    critical ? AnimePostState.ImpactMode.BW_INVERT : AnimePostState.ImpactMode.BW_STARK,
                    shieldPos, (critical ? 1.0f : 0.9f) * viewer, 62.0f);
                AnimeHitstopManager.trigger(2, (critical ? 0.062f : 0.038f) * viewer, 0.05f);
                AnimePostState.triggerShockwave(shieldPos, 0.42f, critical ? 0.76f : 0.54f,
                    (critical ? 0.020f : 0.014f) * viewer, 0.09f, (critical ? 0.014f : 0.008f) * viewer);
                AnimeCameraController.addImpactShake((critical ? 0.78f : 0.48f) * viewer);
                AnimePostState.pulseBloom(0.52f * viewer, 0.66f * viewer, 1.0f, 0.34f, 0.76f);
            }
        } else {
            /* absorbed hit: light flash and a small shockwave */
            AnimeDynamicLights.flash(shieldPos, 1.0f, 0.38f, 0.80f, 3.0f, 14.0f, 0.20f);
            // Absorbed hits use a stricter gate, 0.12, than shattered ones.
            if (viewer > 0.12f) {
                AnimePostState.triggerShockwave(shieldPos, 0.24f, 0.32f, 0.009f * viewer, 0.07f, 0.004f * viewer);
                AnimeCameraController.addShake(0.16f * viewer, 0.24f * viewer, 0.20f * viewer, 0.30f);
                AnimePostState.pulseBloom(0.30f * viewer, 0.36f * viewer, 1.0f, 0.38f, 0.80f);
            }
        }
    }

    /* ═══════════════════════ Emiya melee slash ═══════════════════════
       Flash, arc and camera feedback per slash style; hit effects only
       play when the slash connected. */

    public static void onMeleeSlash(Vec3 origin, Vec3 dir, Vec3 hitPos, byte style, boolean hasHit) {
        // Effects center on the hit point when the slash connected, and otherwise 2.2 along dir
        // from the origin.
        Vec3 pos = hasHit ? hitPos : origin.add(dir.scale(2.2));
        // Weight with range 32 and the local flag false. The next check can replace it.
        float viewer = TimelineBeatTracker.viewerWeight(false, pos, 32.0);
        /* slashes right next to the local player always get full weight */
        var mc = net.minecraft.client.Minecraft.getInstance();
        // distanceToSqr below 12 means within √12 ≈ 3.46 blocks of the slash origin, measured from
        // the player's position.
        if (mc.player != null && mc.player.position().distanceToSqr(origin) < 12.0) {
            viewer = 1.0f;
        }
        // Style values 0, 1, 2, 5, 6 and 7 have effects. Any other byte falls through every branch
        // and plays nothing.
        if (style == 0) {
            /* crimson lightning edge */
            AnimeDynamicLights.flash(pos, 1.0f, 0.16f, 0.12f, hasHit ? 4.0f : 2.5f, hasHit ? 15.0f : 10.0f, 0.22f);
            if (hasHit) {
                // The crimson arc starts 0.6 out from the origin and ends 2.8 past the effect
                // point along dir. The gold and cyan arcs end 2.4 past it.
                Vec3 end = pos.add(dir.scale(2.8));
                AnimeVfxEngine.spawnLightningArc(origin.add(dir.scale(0.6)), end,
                    AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.062f, 0.40f, 0.18f, 1);
            }
            // Hit feedback needs a hit and viewer weight above 0.15. A miss only flashes.
            if (hasHit && viewer > 0.15f) {
                AnimeHitstopManager.trigger(1, 0.036f * viewer, 0.08f);
                AnimePostState.triggerShockwave(pos, 0.24f, 0.34f, 0.011f * viewer, 0.07f, 0.007f * viewer);
                AnimePostState.pulseBloom(0.42f * viewer, 0.50f * viewer, 1.0f, 0.20f, 0.12f);
                AnimeCameraController.addShake(0.24f * viewer, 0.36f * viewer, 0.30f * viewer, 0.45f);
            }
        } else if (style == 1) {
            /* gold arc */
            AnimeDynamicLights.flash(pos, 1.0f, 0.86f, 0.28f, hasHit ? 3.8f : 2.4f, hasHit ? 15.0f : 10.0f, 0.22f);
            if (hasHit) {
                AnimeVfxEngine.spawnLightningArc(origin.add(dir.scale(0.6)), pos.add(dir.scale(2.4)),
                    AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.056f, 0.34f, 0.16f, 1);
            }
            if (hasHit && viewer > 0.15f) {
                AnimeHitstopManager.trigger(1, 0.034f * viewer, 0.08f);
                AnimePostState.triggerShockwave(pos, 0.24f, 0.32f, 0.010f * viewer, 0.07f, 0.005f * viewer);
                AnimePostState.pulseBloom(0.42f * viewer, 0.52f * viewer, 1.0f, 0.88f, 0.34f);
                AnimeCameraController.addShake(0.20f * viewer, 0.32f * viewer, 0.26f * viewer, 0.40f);
            }
        } else if (style == 2) {
            /* cyan arc; chromatic aberration on hit */
            AnimeDynamicLights.flash(pos, 0.30f, 0.78f, 1.0f, hasHit ? 3.4f : 2.0f, 13.0f, 0.20f);
            if (hasHit) {
                AnimeVfxEngine.spawnLightningArc(origin.add(dir.scale(0.6)), pos.add(dir.scale(2.4)),
                    AnimeLightningRenderer.LightningStyle.SAPPHIRE_WHITE, 0.056f, 0.34f, 0.16f, 1);
            }
            if (hasHit && viewer > 0.15f) {
                AnimeHitstopManager.trigger(1, 0.032f * viewer, 0.08f);
                AnimePostState.pulseChromaticAberration(0.006f * viewer);
                AnimePostState.pulseBloom(0.36f * viewer, 0.42f * viewer, 0.36f, 0.84f, 1.0f);
                AnimeCameraController.addShake(0.18f * viewer, 0.30f * viewer, 0.24f * viewer, 0.40f);
            }
        } else if (style == 5 || style == 6) {
            /* emerald: 5 is the light variant, 6 the heavier one with an arc */
            boolean over = style == 6;
            // Style 5 gets a pale near-white flash and style 6 an emerald one with larger size
            // arguments. Only style 6 spawns an arc and pulses bloom on a hit.
            AnimeDynamicLights.flash(pos, over ? 0.24f : 0.82f, over ? 0.94f : 0.88f, over ? 0.86f : 0.96f,
                over ? 3.2f : 2.0f, over ? 12.0f : 8.5f, 0.18f);
            if (over && hasHit) {
                AnimeVfxEngine.spawnLightningArc(origin.add(dir.scale(0.6)), pos.add(dir.scale(2.2)),
                    AnimeLightningRenderer.LightningStyle.EMERALD_CYAN, 0.056f, 0.32f, 0.16f, 1);
            }
            if (hasHit && viewer > 0.15f) {
                // Styles 5 and 6 both get hitstop and shake on a hit, with larger amounts for 6,
                // such as hitstop 0.036 against 0.022 times viewer.
                AnimeHitstopManager.trigger(1, (over ? 0.036f : 0.022f) * viewer, 0.10f);
                AnimeCameraController.addShake(0.16f * viewer, (over ? 0.32f : 0.20f) * viewer, 0.24f * viewer, 0.35f);
                if (over) AnimePostState.pulseBloom(0.40f * viewer, 0.46f * viewer, 0.28f, 0.96f, 0.88f);
            }
        } else if (style == 7) {
            /* emerald finisher: decisive strike, plays regardless of hasHit */
            AnimeDynamicLights.flash(pos, 0.30f, 0.96f, 0.90f,
                5.8f, 22.0f, 0.38f, 0.65f, false);
            // The cage and flash spawn with or without a hit. The screen effects need viewer
            // weight above 0.12.
            AnimeVfxEngine.spawnLightningCage(pos, 3.4f, 3,
                AnimeLightningRenderer.LightningStyle.EMERALD_CYAN, 0.075f, 0.28f);
            if (viewer > 0.12f) {
                /* B/W stark impact frame */
                AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.BW_STARK,
                    pos, 1.0f * viewer, 70.0f);
                AnimeHitstopManager.trigger(3, 0.064f * viewer, 0.04f);
                AnimeCameraController.triggerReleaseBurstFov(8.5f * viewer, 0.36f);
                AnimePostState.triggerShockwave(pos, 0.38f, 0.64f,
                    0.018f * viewer, 0.09f, 0.014f * viewer);
                AnimePostState.pulseBloom(0.84f * viewer, 1.05f * viewer, 0.36f, 0.98f, 0.92f);
                AnimeCameraController.addImpactShake(0.68f * viewer);
            }
        }
    }

    /* ═══════════════════════ Emiya projectile glow ═══════════════════════
       Throttled flashes for freshly embedded UBW swords (50 ms) and black-bow
       shots (45 ms); both share one timestamp. */

    public static void onEmiyaProjectileGlow(Vec3 pos, boolean isUbwSword, boolean isJustEmbedded, boolean isBlackBow) {
        // The throttle reads the wall clock through System.currentTimeMillis.
        long now = System.currentTimeMillis();
        // The embedded sword takes precedence. If it and isBlackBow are both true, only the sword
        // branch is tried, even when its throttle blocks the flash.
        if (isJustEmbedded && isUbwSword) {
            /* embedded UBW sword: warm flash */
            if (now - lastEmiyaProjLightMs >= 50L) {
                // The timestamp is shared. A sword flash at 1000 ms blocks a bow flash at 1040 ms
                // (40 < 45), and a bow flash at 1000 ms blocks a sword flash at 1046 ms (46 < 50).
                lastEmiyaProjLightMs = now;
                AnimeDynamicLights.flash(pos, 1.0f, 0.76f, 0.34f, 2.6f, 10.0f, 0.22f);
            }
        } else if (isBlackBow) {
            /* black bow: short cyan flash */
            if (now - lastEmiyaProjLightMs >= 45L) {
                // This writes the same field as the sword branch, so the two glow kinds are
                // throttled against each other.
                lastEmiyaProjLightMs = now;
                AnimeDynamicLights.flash(pos, 0.36f, 0.84f, 1.0f, 2.0f, 9.0f, 0.12f);
            }
        }
    }

    /* ═══════════════════════ lifecycle ═══════════════════════ */

    @SubscribeEvent
    public static void onLogout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // Each tracker's clear is given a callback that releases that ability's domain key for
        // every stored caster.
        ISHTAR_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("ishtar_" + id));
        CALAD_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("calad_" + id));
        UBW_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("ubw_" + id));
        // Shield lights are removed for every stored caster before the map is emptied. Clearing
        // first would leave no IDs to remove.
        for (UUID id : RHO_PREV_AGE.keySet()) AnimeDynamicLights.removeLight("rho_" + id);
        RHO_PREV_AGE.clear();
    }
}
