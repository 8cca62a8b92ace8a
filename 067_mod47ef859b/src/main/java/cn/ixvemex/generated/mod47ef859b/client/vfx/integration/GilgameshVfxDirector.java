/*
 * Drives client-side effects for several abilities from the render loop at the after-particles
 * stage, and from hooks that entity renderers and other client code call. Three per-frame drivers
 * read the active casts or sessions. Each turns elapsed seconds or a volley tier into smooth
 * weights and pushes domains, dynamic lights, bloom, shockwaves, hitstop, camera shake and
 * lightning into the engine classes. Two tracker instances hold per-caster timing for the cast
 * timelines, and static maps keyed by entity id hold previous ticks or state for the render hooks.
 * Keys built from caster or entity ids tie each pushed domain or light to its release when a cast
 * disappears and on logout.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.integration;

import cn.ixvemex.generated.mod47ef859b.EaSummoningEntity;
import cn.ixvemex.generated.mod47ef859b.EnkiduChainEntity;
import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;
import cn.ixvemex.generated.mod47ef859b.client.ClientBabylonDominionState;
import cn.ixvemex.generated.mod47ef859b.client.ClientEaCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.GateOfBabylonClientState;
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * 吉尔伽美什系技能的客户端 VFX 导演：每帧按时间轴驱动领域、动态光、后期与镜头效果。
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class GilgameshVfxDirector {
    /**
     * No instances; every field and method is static, so all state is shared across the client
     * session.
     */
    private GilgameshVfxDirector() {}

    // ================= 天地乖离开辟 · 导演跳帧轨 =================
    private static final TimelineBeatTracker<UUID> EA_TRACKER = new TimelineBeatTracker<>();

    // ================= 巴比伦统御 · 导演跳帧轨 =================
    private static final TimelineBeatTracker<UUID> DOMINION_TRACKER = new TimelineBeatTracker<>();

    /**
     * The event is also posted for other stages, so the stage filter keeps each driver to one pass
     * per frame, and its trackers and beats to one update.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        driveEnumaElish();
        driveBabylonDominion();
        driveGateOfBabylon();
    }

    // ================= 天地乖离开辟：全程导演（跳帧 + 摄机 + 镜语 + 领域） =================

    private static final Set<UUID> LIVE_UUIDS = new HashSet<>();

    /**
     * Per cast, t is elapsed seconds and prevT is what EA_TRACKER.advance returns for the same
     * caster; the beat checks below all pair prevT with t. Positions come from the origin and beam
     * direction only. After the loop, pruneMissing gets the ids seen this frame, and its callback
     * removes the domain and lights of casters no longer listed.
     */
    private static void driveEnumaElish() {
        // Cleared first so that only casters active in this frame reach pruneMissing; ids from
        // earlier frames would otherwise keep ended casts from being cleaned up.
        LIVE_UUIDS.clear();
        for (ClientEaCinematicState.CastInstance cast : ClientEaCinematicState.getAllActive()) {
            LIVE_UUIDS.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            double prevT = EA_TRACKER.advance(cast.casterId, t);
            // The prune callback and the logout handler rebuild this same "ea_" prefix, so the
            // strings must stay identical or the domain and lights of an ended cast are never
            // removed.
            String key = "ea_" + cast.casterId;
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            // Example: origin (0, 64, 0), beam direction (1, 0, 0) and beamLength 80 give a muzzle
            // at (3.8, 65.55, 0) and an impact point at (83.8, 65.55, 0).
            Vec3 muzzle = o.add(beamDir.scale(3.8D)).add(0.0D, 1.55D, 0.0D);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            // The viewer weight scales every screen-space effect below. The checks against 0.01 to
            // 0.15 skip camera and post work for distant viewers, while world flashes and
            // lightning are mostly spawned regardless.
            float viewer = TimelineBeatTracker.viewerWeight(cast.isLocalCaster, o, 145.0D);

            // 域深度：按时间轴分段渐浓，39.8 秒后淡出
            float darkWeight;
            // Targets per segment: up to 0.55 by 5.5 s, 0.55 to 0.88 between 6.8 and 14.5 s, 0.88
            // to 1.0 between 16.2 and 23 s, held until 39.8 s, then down toward 0 by 41.55 s.
            if (t < 6.8D) darkWeight = 0.55F * TimelineBeatTracker.smooth(t, 0.0D, 5.5D);
            else if (t < 16.2D) darkWeight = Mth.lerp(TimelineBeatTracker.smooth(t, 6.8D, 14.5D), 0.55F, 0.88F);
            else if (t < 39.8D) darkWeight = Mth.lerp(TimelineBeatTracker.smooth(t, 16.2D, 23.0D), 0.88F, 1.0F);
            else darkWeight = 1.0F - TimelineBeatTracker.smooth(t, 39.8D, 41.55D);
            // When either weight is at or below 0.01, no push is made this frame; the domain is
            // released only in the prune callback or on logout.
            if (viewer > 0.01F && darkWeight > 0.01F) {
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.ENUMA_ELISH, darkWeight * viewer, 0.25F);
            }

            // 蓄力阶段（26.5 秒前）：核心光、泛光与蓄力节拍
            if (t < 26.5D) {
                // chargePower runs from 0.3 to 1.0 as smooth goes from 0 to 1. At 1.0 the core
                // light gets green 0.36, intensity 5.2 and radius 28.
                float chargePower = 0.3F + 0.7F * TimelineBeatTracker.smooth(t, 4.0D, 25.5D);
                // From 24.5 s the core light jumps ahead of the muzzle, to 11 blocks along the
                // beam and 2.5 up from the origin.
                Vec3 lightPos = t >= 24.5D ? o.add(beamDir.scale(11.0D)).add(0.0D, 2.5D, 0.0D) : muzzle;
                AnimeDynamicLights.putLight(key + "_core", lightPos, 1.0F,
                        0.16F + 0.2F * chargePower, 0.08F,
                        2.0F + 3.2F * chargePower, 15.0F + 13.0F * chargePower, 0.45F * chargePower,
                        false, 0.18F, false);
                if (viewer > 0.05F) {
                    AnimePostState.sustainBloom((0.24F + 0.34F * chargePower) * viewer,
                            (0.22F + 0.48F * chargePower) * viewer, 0.74F, 1.0F, 0.2F, 0.1F);
                }
                // These crossed checks sit inside the t < 26.5 guard. A frame that jumps from
                // before a beat to 26.5 s or later skips that beat entirely.
                if (TimelineBeatTracker.crossed(prevT, t, 6.8D) && viewer > 0.15F) {
                    AnimeCameraController.triggerChargeZoom(6.0F * viewer, 8.5F);
                }
                // The 16.2 s beat lines up with the start of the second darkening segment;
                // shockwave, shake, flash and cage all sit at the muzzle.
                if (TimelineBeatTracker.crossed(prevT, t, 16.2D) && viewer > 0.08F) {
                    AnimePostState.triggerShockwave(muzzle, 0.4F, 0.56F, 0.016F * viewer, 0.08F, 0.01F * viewer);
                    AnimeCameraController.addShake(0.24F * viewer, 0.32F * viewer, 0.34F * viewer, 0.55F);
                    AnimeDynamicLights.flash(muzzle, 1.0F, 0.18F, 0.1F, 3.8F, 22.0F, 0.36F);
                    AnimeVfxEngine.spawnLightningCage(muzzle, 4.5F, 3, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.088F, 0.32F);
                }
                // 蓄力闪电：每 0.9 秒一圈，23 秒后半径与数量加大
                if (TimelineBeatTracker.periodic(prevT, t, 16.8D, 26.2D, 0.9D)) {
                    // From 23 s each periodic cage widens from 3.6 to 5.6 and gets 3 bolts instead
                    // of 2. Thickness is 0.08 + 0.02 * chargePower, for example 0.086 at
                    // chargePower 0.3 and 0.1 at 1.0.
                    float rCage = t >= 23.0D ? 5.6F : 3.6F;
                    int bolts = t >= 23.0D ? 3 : 2;
                    AnimeVfxEngine.spawnLightningCage(muzzle, rCage, bolts, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.08F + 0.02F * chargePower, 0.26F);
                }
                // The last beat inside the charge guard; the short zoom duration here (1.65
                // against 8.5 at 6.8 s) leads straight into the release at 26.55 s.
                if (TimelineBeatTracker.crossed(prevT, t, 24.8D) && viewer > 0.08F) {
                    // 蓄力尾声：推镜并脉冲泛光
                    AnimeCameraController.triggerChargeZoom(9.5F * viewer, 1.65F);
                    AnimePostState.pulseBloom(0.62F * viewer, 1.05F * viewer, 1.0F, 0.22F, 0.1F);
                }
            }
            // 第一枪：光束释放
            if (TimelineBeatTracker.crossed(prevT, t, 26.55D)) {
                // Only screen effects are gated by viewer weight here. The flash, helix and cage
                // below are spawned for everyone, so distant players still see the world-space
                // release.
                if (viewer > 0.05F) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.CRIMSON_INK, muzzle, 1.0F * viewer, 72.0F);
                    AnimeHitstopManager.trigger(3, 0.074F * viewer, 0.04F);
                    AnimeCameraController.triggerReleaseBurstFov(13.5F * viewer, 0.68F);
                    AnimeCameraController.addShake(1.05F * viewer, 0.95F * viewer, 0.8F * viewer, 1.1F);
                    AnimePostState.triggerShockwave(muzzle, 0.52F, 0.92F, 0.022F * viewer, 0.09F, 0.02F * viewer);
                    AnimePostState.pulseBloom(0.95F * viewer, 1.25F * viewer, 1.0F, 0.2F, 0.1F);
                }
                AnimeDynamicLights.flash(muzzle, 1.0F, 0.24F, 0.1F, 7.6F, 48.0F, 0.8F, 1.05F, true);
                // The helix length is capped at 72 blocks even when beamLength is longer.
                AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(72.0D, cast.beamLength))),
                        5.2F, 3.8F, 18.0F, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.115F, 0.44F, 3);
                AnimeVfxEngine.spawnLightningCage(muzzle, 6.2F, 3, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.095F, 0.34F);
            }
            // 连续狂轰
            if (t >= 26.5D && t < 38.2D) {
                // The beam grows from the muzzle to full length between 26.5 and 27.45 s. For
                // example, beamLength 80 with smooth at 0.5 gives curLen 40. The tip stays at
                // least 4 blocks out, so the chain never has zero length in the first frames.
                double curLen = cast.beamLength * TimelineBeatTracker.smooth(t, 26.5D, 27.45D);
                Vec3 tip = muzzle.add(beamDir.scale(Math.max(4.0D, curLen)));
                // fadeOut stays at 1 until 37.3 s and falls to 0 by 38.2 s. It scales the beam
                // light, bloom, shake and helix thickness together.
                float fadeOut = 1.0F - TimelineBeatTracker.smooth(t, 37.3D, 38.2D);
                // The chain is emitted under the "_beam" key with 7 as its count argument. The
                // prune callback later removes the keys "_beam#0" through "_beam#7".
                AnimeDynamicLights.emitBeamChain(key + "_beam", muzzle, tip, 7, 1.0F, 0.24F, 0.1F,
                        5.2F * fadeOut, 30.0F, 0.78F, 0.18F);
                if (viewer > 0.05F) {
                    AnimePostState.sustainBloom(0.58F * fadeOut * viewer, 0.68F * fadeOut * viewer, 0.74F, 1.0F, 0.24F, 0.1F);
                    // A shake every 0.3 s between 27.4 and 37.2 s, only while the viewer weight
                    // passes 0.05.
                    if (TimelineBeatTracker.periodic(prevT, t, 27.4D, 37.2D, 0.3D)) {
                        AnimeCameraController.addShake(0.32F * fadeOut * viewer, 0.24F * fadeOut * viewer, 0.2F * fadeOut * viewer, 0.5F);
                    }
                }
                // A helix every 0.78 s, capped at 76 blocks. Its thickness never drops below 0.105
                // * 0.5 = 0.0525, because fadeOut is floored at 0.5 here.
                if (TimelineBeatTracker.periodic(prevT, t, 27.2D, 37.8D, 0.78D)) {
                    AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(76.0D, curLen))),
                            6.4F, 4.0F, 20.0F, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK,
                            0.105F * Math.max(0.5F, fadeOut), 0.3F, 2);
                }
            }
            // 终光命中
            if (TimelineBeatTracker.crossed(prevT, t, 38.0D)) {
                // 命中点附近的观察者也计入权重
                float impViewer = Math.max(viewer, TimelineBeatTracker.viewerWeight(cast.isLocalCaster, impactPos, 170.0D));
                // impViewer takes the larger of the caster-side weight and a weight measured at
                // the impact point with radius 170. A player standing at the far end of the beam
                // therefore gets full hit effects even when far from the caster.
                if (impViewer > 0.05F) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.CRIMSON_INK, impactPos, 1.0F * impViewer, 74.0F);
                    AnimeHitstopManager.trigger(3, 0.07F * impViewer, 0.04F);
                    AnimeCameraController.triggerReleaseBurstFov(10.5F * impViewer, 0.8F);
                    AnimeCameraController.addShake(1.1F * impViewer, 0.85F * impViewer, 0.68F * impViewer, 1.0F);
                    AnimePostState.triggerShockwave(impactPos, 0.68F, 1.02F, 0.022F * impViewer, 0.1F, 0.02F * impViewer);
                    AnimePostState.pulseBloom(0.92F * impViewer, 1.22F * impViewer, 1.0F, 0.42F, 0.14F);
                }
                // The flash sits 3 blocks above the impact point and the 16-radius, 5-bolt cage
                // sits 5.5 above, both spawned whatever the viewer weight.
                AnimeDynamicLights.flash(impactPos.add(0.0D, 3.0D, 0.0D), 1.0F, 0.36F, 0.12F, 7.8F, 54.0F, 1.35F, 1.1F, true);
                AnimeVfxEngine.spawnLightningCage(impactPos.add(0.0D, 5.5D, 0.0D), 16.0F, 5,
                        AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.13F, 0.44F);
            }
            // 余波：命中点上方周期性闪电笼
            if (TimelineBeatTracker.periodic(prevT, t, 38.65D, 40.4D, 0.9D)) {
                // Aftershock cages every 0.9 s between 38.65 and 40.4 s, 6 blocks above the impact
                // point with radius 19.
                AnimeVfxEngine.spawnLightningCage(impactPos.add(0.0D, 6.0D, 0.0D), 19.0F, 3,
                        AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.118F, 0.32F);
            }
        }
        // The callback runs for tracked ids absent from LIVE_UUIDS. It rebuilds the "ea_" key to
        // release the domain, the core light and the beam-chain lights.
        EA_TRACKER.pruneMissing(LIVE_UUIDS, endedId -> {
            String key = "ea_" + endedId;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_core");
            // Removes eight indexed beam keys, 0 through 7.
            for (int i = 0; i < 8; i++) AnimeDynamicLights.removeLight(key + "_beam#" + i);
        });
    }

    /** EA 召唤实体渲染时调用：按 ageTicks / finaleTicks 越过的阈值触发光效与镜头节拍。 */
    public static void onEaSummoningRender(EaSummoningEntity entity, float ageTicks, float finaleTicks) {
        // Returns on a null entity before any map is touched.
        if (entity == null) return;
        int id = entity.getId();
        Vec3 pos = entity.position();
        Minecraft mc = Minecraft.getInstance();
        // A viewer within 12 blocks (144 is 12 squared) gets full weight; anyone else gets the
        // tracker's weight over a 72-block radius.
        float viewer = TimelineBeatTracker.viewerWeight(false, pos, 72.0D);
        if (mc.player != null && mc.player.distanceToSqr(pos) < 144.0D) viewer = 1.0F;
        // The default of -1 marks a first render for this id. Every beat check requires a previous
        // value of at least 0, so an entity first seen at age 120 fires none of the 64, 104 or 190
        // beats it has already passed.
        float prevAge = SUMMON_PREV_AGE.getOrDefault(id, -1.0F);
        // Stored before branching, including during the finale, so the next render always compares
        // against this frame.
        SUMMON_PREV_AGE.put(id, ageTicks);

        if (finaleTicks < 0.0F) {
            // 召唤阶段：持续光源，并根据 prevAge 检测越过阈值的节拍
            boolean crimsonPhase = ageTicks >= 82.0F;
            float r = 1.0F;
            float g = crimsonPhase ? 0.18F : 0.78F;
            float b = crimsonPhase ? 0.14F : 0.20F;
            // Age 20 clamps up to 0.25, age 40 gives 0.5 and age 80 or more gives 1.0, so the
            // light intensity runs from 0.75 to 3.0.
            float power = Mth.clamp(ageTicks / 80.0F, 0.25F, 1.0F);
            AnimeDynamicLights.putLight("ea_key_" + id, pos.add(0.0D, 1.4D, 0.0D), r, g, b,
                    3.0F * power, 16.0F, 0.4F, false, 0.16F, false);
            // One-shot gold flash when the age passes 64 ticks between two renders.
            if (prevAge >= 0.0F && prevAge < 64.0F && ageTicks >= 64.0F) {
                AnimeDynamicLights.flash(pos.add(0.0D, 1.2D, 0.0D), 1.0F, 0.82F, 0.24F, 3.8F, 18.0F, 0.36F);
                if (viewer > 0.1F) AnimePostState.pulseBloom(0.42F * viewer, 0.68F * viewer, 1.0F, 0.80F, 0.24F);
            }
            // 104 tick 节拍：黑白冲击帧
            if (prevAge >= 0.0F && prevAge < 104.0F && ageTicks >= 104.0F) {
                // At 104 ticks only the impact frame, chromatic pulse and shake are viewer-gated;
                // the small cage is always spawned.
                if (viewer > 0.1F) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.BW_STARK, pos.add(0.0D, 2.0D, 0.0D), 0.95F * viewer, 62.0F);
                    AnimePostState.pulseChromaticAberration(0.016F * viewer);
                    AnimeCameraController.addShake(0.24F * viewer, 0.36F * viewer, 0.42F * viewer, 0.6F);
                }
                AnimeVfxEngine.spawnLightningCage(pos.add(0.0D, 1.8D, 0.0D), 3.6F, 2, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.074F, 0.28F);
            }
            // 190 tick 节拍：暗化 + 冲击
            if (prevAge >= 0.0F && prevAge < 190.0F && ageTicks >= 190.0F) {
                // At 190 ticks the flash and cage are always spawned; darkening, bloom, shockwave
                // and impact shake need a viewer weight above 0.1.
                AnimeDynamicLights.flash(pos.add(0.0D, 1.6D, 0.0D), 1.0F, 0.16F, 0.12F, 6.4F, 30.0F, 0.75F, 0.88F, true);
                AnimeVfxEngine.spawnLightningCage(pos.add(0.0D, 1.6D, 0.0D), 4.6F, 3, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.088F, 0.34F);
                if (viewer > 0.1F) {
                    AnimeAtmosphereController.pulseDarkening(0.94F * viewer, 0.22F, 0.02F, 0.04F, 1.65F);
                    AnimePostState.pulseBloom(0.54F * viewer, 1.45F * viewer, 1.0F, 0.12F, 0.12F);
                    AnimePostState.triggerShockwave(pos.add(0.0D, 1.6D, 0.0D), 0.46F, 0.68F, 0.018F * viewer, 0.08F, 0.016F * viewer);
                    AnimeCameraController.addImpactShake(0.55F * viewer);
                }
            }
        } else {
            // The finale keeps its own previous-tick map, so its first frame reads -1 and fires
            // nothing, the same rule as the summon phase.
            float prevFin = SUMMON_PREV_FINALE.getOrDefault(id, -1.0F);
            SUMMON_PREV_FINALE.put(id, finaleTicks);
            // The viewer weight is part of the crossing condition here. A viewer at 0.1 or below
            // misses the whole beat, including the world-space cage that other beats spawn for
            // everyone.
            if (prevFin >= 0.0F && prevFin < 63.0F && finaleTicks >= 63.0F && viewer > 0.1F) {
                AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.CRIMSON_INK, pos.add(0.0D, 1.4D, 0.0D), 1.0F * viewer, 72.0F);
                AnimeHitstopManager.trigger(2, 0.056F * viewer, 0.05F);
                AnimePostState.pulseChromaticAberration(0.028F * viewer);
                AnimePostState.triggerShockwave(pos.add(0.0D, 1.4D, 0.0D), 0.38F, 0.64F, 0.018F * viewer, 0.09F, 0.024F * viewer);
                AnimeCameraController.addImpactShake(0.56F * viewer);
                AnimeVfxEngine.spawnLightningCage(pos.add(0.0D, 1.4D, 0.0D), 4.0F, 3, AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.082F, 0.30F);
            }
            // 收尾 124 tick 节拍
            if (prevFin >= 0.0F && prevFin < 124.0F && finaleTicks >= 124.0F) {
                // A cool-toned flash (r 0.65, g 0.8, b 1.0) at 124 ticks, always spawned; the
                // screen effects stay viewer-gated.
                AnimeDynamicLights.flash(pos.add(0.0D, 1.5D, 0.0D), 0.65F, 0.8F, 1.0F, 6.4F, 30.0F, 0.58F);
                if (viewer > 0.1F) {
                    AnimePostState.pulseChromaticAberration(0.028F * viewer);
                    AnimeCameraController.triggerReleaseBurstFov(9.0F * viewer, 0.42F);
                    AnimeCameraController.addImpactShake(0.62F * viewer);
                    AnimePostState.pulseBloom(0.74F * viewer, 1.25F * viewer, 1.0F, 0.22F, 0.18F);
                }
            }
            // From 156 ticks both entries are dropped. If rendering continues, the next frame
            // stores fresh values and reads -1 for the finale, so the 63 and 124 beats cannot fire
            // again.
            if (finaleTicks >= 156.0F) {
                SUMMON_PREV_AGE.remove(id);
                SUMMON_PREV_FINALE.remove(id);
            }
        }
    }

    /**
     * Previous summon age and previous finale ticks, keyed by entity id; entries whose finale
     * never reaches 156 ticks stay until the logout handler clears them.
     */
    private static final Map<Integer, Float> SUMMON_PREV_AGE = new HashMap<>();
    private static final Map<Integer, Float> SUMMON_PREV_FINALE = new HashMap<>();

    // ================= 王之财宝 =================

    /** 每帧为施法者背后点亮光环；本地施法者另加泛光，高档位时推领域。 */
    private static void driveGateOfBabylon() {
        // With no level or no sessions, the shared local domain is released and nothing else runs
        // this frame.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || GateOfBabylonClientState.isEmpty()) {
            AnimeVfxEngine.releaseDomain("gob_local");
            return;
        }
        boolean anyLocalDomain = false;
        for (GateOfBabylonClientState.Session session : GateOfBabylonClientState.sessions()) {
            Player caster = level.getPlayerByUUID(session.casterId);
            // Sessions whose caster is not loaded in the client level get no light this frame.
            if (caster == null) continue;
            float tierW = tierWeight(session.volley);
            // The halo sits 2.6 above the caster's feet and 2.2 blocks against the look vector,
            // pitch included. A caster looking straight down, look (0, -1, 0), puts it 4.8 blocks
            // above the feet.
            Vec3 backHalo = caster.position().add(0.0D, 2.6D, 0.0D).subtract(caster.getLookAngle().scale(2.2D));
            // Per-caster light keyed "gob_" plus the caster id. Intensity is 1.5 + 2.4 * tierW,
            // for example about 2.17 for SMALL and 3.9 for ULTRA.
            AnimeDynamicLights.putLight("gob_" + session.casterId, backHalo, 1.0F, 0.80F, 0.24F,
                    1.5F + 2.4F * tierW, 12.0F + 14.0F * tierW, 0.3F * tierW, false, 0.18F, false);
            boolean isLocal = mc.player != null && mc.player.getUUID().equals(session.casterId);
            if (isLocal) {
                AnimePostState.sustainBloom(0.28F + 0.30F * tierW, 0.22F + 0.36F * tierW, 0.74F, 1.0F, 0.84F, 0.30F);
                // Only LARGE (0.76) and ULTRA or DOMINION (1.0) pass 0.7. The domain weight is
                // 0.36 from 0.95 up and 0.20 otherwise.
                if (tierW >= 0.7F) {
                    anyLocalDomain = true;
                    AnimeVfxEngine.pushDomain("gob_local", AnimeAtmosphereController.DomainStyle.EXCALIBUR,
                            tierW >= 0.95F ? 0.36F : 0.20F, 0.25F);
                }
            }
        }
        // Released in any frame where no local session pushed it, so the domain ends as soon as
        // the local tier drops or the local session ends.
        if (!anyLocalDomain) AnimeVfxEngine.releaseDomain("gob_local");
    }

    /** 按齐射档位映射 0~1 的强度权重。 */
    private static float tierWeight(GateOfBabylonData.Volley volley) {
        // A switch expression over the enum must cover every constant, so adding a Volley value
        // breaks compilation here until a weight is assigned.
        return switch (volley) {
            case SMALL -> 0.28F;
            case MEDIUM -> 0.50F;
            case LARGE -> 0.76F;
            case ULTRA, DOMINION -> 1.0F;
        };
    }

    // ================= 巴比伦统御 · 圣域导演 =================

    private static final Set<UUID> LIVE_DOMINION_UUIDS = new HashSet<>();

    /**
     * 巴比伦统御全程导演：领域、施法者与宝库上方的金色光源、持续泛光，以及按时间轴触发的冲击节拍。
     */
    private static void driveBabylonDominion() {
        // Same pattern as the EA driver, with its own tracker, live-id set and "babylon_dom_" key
        // prefix.
        LIVE_DOMINION_UUIDS.clear();
        for (ClientBabylonDominionState.CastInstance cast : ClientBabylonDominionState.getAllActive()) {
            LIVE_DOMINION_UUIDS.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            double prevT = DOMINION_TRACKER.advance(cast.casterId, t);
            String key = "babylon_dom_" + cast.casterId;
            Vec3 casterPos = cast.getCasterWorldPos();
            Vec3 tc = cast.targetCenter;
            // The larger of two weights counts: near the caster within 170, or near the target
            // center within 190.
            float viewer = Math.max(
                    TimelineBeatTracker.viewerWeight(cast.isLocalCaster, casterPos, 170.0D),
                    TimelineBeatTracker.viewerWeight(cast.isLocalCaster, tc, 190.0D));

            // 域深度：开场渐浓，15.6 秒后淡出
            float darkWeight;
            // Reaches 0.86 by 1.9 s, rises to 1.0 between 2.2 and 5.2 s, holds, then fades between
            // 15.6 and 17.85 s.
            if (t < 2.2D) darkWeight = 0.86F * TimelineBeatTracker.smooth(t, 0.0D, 1.9D);
            else if (t < 15.6D) darkWeight = Mth.lerp(TimelineBeatTracker.smooth(t, 2.2D, 5.2D), 0.86F, 1.0F);
            else darkWeight = 1.0F - TimelineBeatTracker.smooth(t, 15.6D, 17.85D);
            if (viewer > 0.01F && darkWeight > 0.01F) {
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.EXCALIBUR, darkWeight * viewer, 0.25F);
            }

            // 施法者与宝库上方的金色光源
            float vaultGlow = TimelineBeatTracker.smooth(t, 0.25D, 2.8D)
                    * (1.0F - TimelineBeatTracker.smooth(t, 15.4D, 17.6D));
            if (vaultGlow > 0.02F) {
                AnimeDynamicLights.putLight(key + "_king", casterPos.add(0.0D, 3.2D, 0.0D),
                        1.0F, 0.82F, 0.24F, 2.8F + 2.4F * vaultGlow, 28.0F, 0.42F * vaultGlow, false, 0.20F, false);
                AnimeDynamicLights.putLight(key + "_vault", tc.add(0.0D, 22.0D, 0.0D),
                        1.0F, 0.78F, 0.22F, 3.2F + 3.6F * vaultGlow, 56.0F, 0.55F * vaultGlow, false, 0.20F, false);
            }
            // 持续泛光：8.1 秒前渐强，之后淡出
            if (viewer > 0.05F) {
                // Before 8.1 s the envelope climbs from 0.28 toward 0.58. At 8.1 s it steps to
                // 0.64, together with the impact beat, then fades between 15.2 and 17.5 s.
                float bloomEnv = t < 8.1D ? 0.28F + 0.30F * TimelineBeatTracker.smooth(t, 1.0D, 6.2D)
                        : 0.64F * (1.0F - TimelineBeatTracker.smooth(t, 15.2D, 17.5D));
                AnimePostState.sustainBloom(bloomEnv * viewer, bloomEnv * 1.15F * viewer, 0.72F, 1.0F, 0.82F, 0.28F);
            }

            // 开门节拍
            if (TimelineBeatTracker.crossed(prevT, t, 0.35D) && viewer > 0.08F) {
                // The opening beat at 0.35 s; the whole beat, including the world flash, needs a
                // viewer weight above 0.08.
                AnimePostState.triggerShockwave(casterPos.add(0.0D, 1.6D, 0.0D), 0.42F, 0.52F, 0.014F * viewer, 0.08F, 0.008F * viewer);
                AnimeDynamicLights.flash(casterPos.add(0.0D, 2.4D, 0.0D), 1.0F, 0.84F, 0.28F, 5.2F, 30.0F, 0.48F);
            }
            if (TimelineBeatTracker.crossed(prevT, t, 7.45D) && viewer > 0.12F) {
                // This zoom at 7.45 s leads into the 8.1 s impact over the vault.
                AnimeCameraController.triggerChargeZoom(6.5F * viewer, 0.62F);
            }
            // 8.1 秒：宝库上空冲击帧
            if (TimelineBeatTracker.crossed(prevT, t, 8.1D)) {
                if (viewer > 0.05F) {
                    // The impact frame is 24 blocks above the target center and the shockwave and
                    // flash are 18 up, matching the vault light height of 22.
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK, tc.add(0.0D, 24.0D, 0.0D), 1.0F * viewer, 68.0F);
                    AnimeHitstopManager.trigger(2, 0.064F * viewer, 0.04F);
                    AnimeCameraController.triggerReleaseBurstFov(12.5F * viewer, 0.62F);
                    AnimeCameraController.addShake(0.95F * viewer, 0.82F * viewer, 0.65F * viewer, 0.95F);
                    AnimePostState.triggerShockwave(tc.add(0.0D, 18.0D, 0.0D), 0.58F, 0.94F, 0.022F * viewer, 0.09F, 0.018F * viewer);
                    AnimePostState.pulseBloom(0.95F * viewer, 1.32F * viewer, 1.0F, 0.86F, 0.32F);
                }
                AnimeDynamicLights.flash(tc.add(0.0D, 18.0D, 0.0D), 1.0F, 0.86F, 0.34F, 8.2F, 64.0F, 0.85F, 1.05F, true);
                AnimeVfxEngine.spawnLightningCage(tc.add(0.0D, 22.0D, 0.0D), 22.0F, 3, AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.105F, 0.36F);
            }
            // 齐射期间：目标周围环绕的落点闪光
            if (TimelineBeatTracker.periodic(prevT, t, 8.55D, 14.55D, 0.42D)) {
                // Cast precedence makes the radius 10 + ((int)(t * 17) % 28), which ranges from 10
                // to 37. At t = 9.0: the angle is 47.7 rad, (int)153 % 28 = 13, so the radius is
                // 23.
                double ang = (t * 5.3D);
                double rad = 10.0D + (int) (t * 17.0D) % 28;
                Vec3 fPos = tc.add(Math.cos(ang) * rad, 3.0D, Math.sin(ang) * rad);
                AnimeDynamicLights.flash(fPos, 1.0F, 0.80F, 0.24F, 5.4F, 32.0F, 0.34F);
                if (viewer > 0.08F) {
                    AnimeCameraController.addShake(0.24F * viewer, 0.20F * viewer, 0.16F * viewer, 0.38F);
                }
            }
            // 10.3 秒：目标处冲击波
            if (TimelineBeatTracker.crossed(prevT, t, 10.3D) && viewer > 0.06F) {
                // A beat at 10.3 s centred 6 blocks above the target; the whole beat is
                // viewer-gated.
                AnimePostState.triggerShockwave(tc.add(0.0D, 6.0D, 0.0D), 0.48F, 0.72F, 0.018F * viewer, 0.09F, 0.012F * viewer);
                AnimePostState.pulseBloom(0.76F * viewer, 1.08F * viewer, 1.0F, 0.82F, 0.26F);
                AnimeCameraController.addShake(0.58F * viewer, 0.50F * viewer, 0.42F * viewer, 0.65F);
            }
            // 11.15 秒：首个命中点的冲击
            if (TimelineBeatTracker.crossed(prevT, t, 11.15D)) {
                // Uses index 0 of the hit arrays, so they must hold at least one entry when 11.15
                // s is crossed. The point is lifted 1.5 blocks.
                Vec3 heroHit = new Vec3(cast.hitX[0], cast.hitY[0] + 1.5D, cast.hitZ[0]);
                if (viewer > 0.05F) {
                    AnimeHitstopManager.trigger(2, 0.054F * viewer, 0.04F);
                    AnimeCameraController.triggerReleaseBurstFov(9.5F * viewer, 0.48F);
                    AnimeCameraController.addShake(0.92F * viewer, 0.84F * viewer, 0.68F * viewer, 0.80F);
                    AnimePostState.triggerShockwave(heroHit, 0.52F, 0.86F, 0.022F * viewer, 0.09F, 0.016F * viewer);
                    AnimePostState.pulseBloom(0.92F * viewer, 1.28F * viewer, 1.0F, 0.86F, 0.30F);
                }
                AnimeDynamicLights.flash(heroHit, 1.0F, 0.86F, 0.32F, 7.8F, 48.0F, 0.72F, 0.95F, true);
            }
            // 12.68 秒：终结冲击
            if (TimelineBeatTracker.crossed(prevT, t, 12.68D)) {
                if (viewer > 0.05F) {
                    // The final beat: the largest flash (radius 68) and cage (radius 24, 4 bolts)
                    // of this timeline, placed 8 and 10 blocks above the target.
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK, tc.add(0.0D, 6.0D, 0.0D), 1.0F * viewer, 74.0F);
                    AnimeHitstopManager.trigger(2, 0.068F * viewer, 0.04F);
                    AnimeCameraController.triggerReleaseBurstFov(11.0F * viewer, 0.70F);
                    AnimeCameraController.addShake(1.05F * viewer, 0.88F * viewer, 0.72F * viewer, 1.05F);
                    AnimePostState.triggerShockwave(tc.add(0.0D, 4.0D, 0.0D), 0.68F, 1.0F, 0.024F * viewer, 0.10F, 0.020F * viewer);
                    AnimePostState.pulseBloom(0.96F * viewer, 1.35F * viewer, 1.0F, 0.86F, 0.30F);
                }
                AnimeDynamicLights.flash(tc.add(0.0D, 8.0D, 0.0D), 1.0F, 0.88F, 0.36F, 8.8F, 68.0F, 1.25F, 1.12F, true);
                AnimeVfxEngine.spawnLightningCage(tc.add(0.0D, 10.0D, 0.0D), 24.0F, 4, AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.115F, 0.42F);
            }
        }
        // Removes the domain, the caster light and the vault light of each dominion cast that was
        // not active this frame.
        DOMINION_TRACKER.pruneMissing(LIVE_DOMINION_UUIDS, endedId -> {
            String key = "babylon_dom_" + endedId;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_king");
            AnimeDynamicLights.removeLight(key + "_vault");
        });
    }

    // ================= 王之财宝：开门 / 齐射 / 落点 =================

    /** 王之财宝开门时：本地玩家处泛光与闪光，高档位加推镜。 */
    public static void onGateOfBabylonOpen(GateOfBabylonData.Volley volley) {
        // Needs a local player, since effects are placed at its position. For SMALL (w 0.28),
        // bloom is about 0.31 and 0.39 and the flash intensity about 3.2; the zoom needs w of at
        // least 0.7.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        float w = tierWeight(volley);
        Vec3 pos = mc.player.position().add(0.0D, 2.2D, 0.0D);
        AnimePostState.pulseBloom(0.24F + 0.24F * w, 0.28F + 0.38F * w, 1.0F, 0.84F, 0.28F);
        AnimeDynamicLights.flash(pos, 1.0F, 0.82F, 0.24F, 2.6F + 2.2F * w, 16.0F + 10.0F * w, 0.38F);
        if (w >= 0.7F) AnimeCameraController.triggerChargeZoom(3.0F * w, 0.42F);
    }

    /** 王之财宝齐射时：泛光、FOV 爆发与震屏，高档位加冲击波。 */
    public static void onGateOfBabylonFire(GateOfBabylonData.Volley volley) {
        // For ULTRA, the FOV burst is 6.5 and the shake components are 0.18, 0.28 and 0.30. Only
        // LARGE and above add the shockwave at the player's position.
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        float w = tierWeight(volley);
        Vec3 pos = mc.player.position().add(0.0D, 2.0D, 0.0D);
        AnimePostState.pulseBloom(0.32F + 0.28F * w, 0.36F + 0.42F * w, 1.0F, 0.86F, 0.32F);
        AnimeCameraController.triggerReleaseBurstFov(2.5F + 4.0F * w, 0.32F);
        AnimeCameraController.addShake(0.18F * w, 0.28F * w, 0.30F * w, 0.45F);
        if (w >= 0.7F) {
            AnimePostState.triggerShockwave(pos, 0.34F, 0.50F, 0.012F * w, 0.08F, 0.006F * w);
        }
    }

    /** 落点闪光，节流到每 45 毫秒最多一次。 */
    public static void onGateOfBabylonImpact(Vec3 pos, float scale) {
        // The throttle uses wall-clock time and one shared timestamp, so an impact anywhere within
        // 45 ms of the last lit one gets no light. The field starts at 0, so the first call always
        // passes.
        long now = System.currentTimeMillis();
        if (now - lastGobImpactLightMs < 45L) return; // 节流：落点频发时不重复打光
        lastGobImpactLightMs = now;
        AnimeDynamicLights.flash(pos, 1.0F, 0.80F, 0.24F, 2.5F * scale, 11.0F * scale, 0.22F);
    }

    /** 上次落点闪光的时间（毫秒）。 */
    private static long lastGobImpactLightMs;

    // ================= 天之锁（恩奇都） =================

    /**
     * 天之锁渲染时调用：锁头持续光源；状态 2 开始时与 46 tick 收紧时各闪光一次，状态 3 超过 22 tick 后清理记录。
     */
    public static void onEnkiduRender(EnkiduChainEntity entity,
                                      byte state, float stateAge, Vec3 tipPos, Vec3 portalPos) {
        int id = entity.getId();
        // -1 means this id has no recorded state yet. The current state is stored right away so
        // the next render sees it as prev.
        byte prev = ENKIDU_PREV_STATE.getOrDefault(id, (byte) -1);
        ENKIDU_PREV_STATE.put(id, state);
        // The tip light is stronger in state 1 (2.4) than in the others (1.6), and is refreshed on
        // every render.
        AnimeDynamicLights.putLight("enkidu_" + id, tipPos, 1.0F, 0.80F, 0.26F,
                state == 1 ? 2.4F : 1.6F,
                10.0F, 0.25F, false, 0.16F, false);
        if (state == 2) {
            // The entry beat needs both a change into state 2 and a state age under 4. A chain
            // first seen in state 2 at age 4 or more skips the flash and leaves no tightened flag.
            if (prev != 2 && stateAge < 4.0F) {
                ENKIDU_TIGHTENED.put(id, false);
                // 进入状态 2 的瞬间：锁头闪光与冲击
                AnimeDynamicLights.flash(tipPos, 1.0F, 0.86F, 0.36F, 4.0F, 16.0F, 0.32F);
                float viewer = TimelineBeatTracker.viewerWeight(false, tipPos, 42.0D);
                if (viewer > 0.15F) {
                    AnimePostState.triggerShockwave(tipPos, 0.28F, 0.34F, 0.011F * viewer, 0.07F, 0.005F * viewer);
                    AnimePostState.pulseBloom(0.32F * viewer, 0.38F * viewer, 1.0F, 0.84F, 0.30F);
                    AnimeCameraController.addShake(0.18F * viewer, 0.28F * viewer, 0.22F * viewer, 0.35F);
                }
            }
            // Boolean.TRUE.equals also accepts a missing entry, so the tightening flash at 46
            // ticks fires once even when the entry beat was skipped; setting the flag stops
            // repeats.
            if (stateAge >= 46.0F && !Boolean.TRUE.equals(ENKIDU_TIGHTENED.get(id))) {
                ENKIDU_TIGHTENED.put(id, true);
                AnimeDynamicLights.flash(tipPos, 1.0F, 0.90F, 0.44F, 4.4F, 18.0F, 0.35F);
                float viewer = TimelineBeatTracker.viewerWeight(false, tipPos, 42.0D);
                if (viewer > 0.15F) {
                    AnimePostState.pulseBloom(0.38F * viewer, 0.44F * viewer, 1.0F, 0.86F, 0.36F);
                    AnimeCameraController.addShake(0.24F * viewer, 0.34F * viewer, 0.28F * viewer, 0.45F);
                }
            }
        } else if (state == 3
                && stateAge > 22.0F) {
            // State 3 past 22 ticks drops both entries. A later render starts again from -1, and
            // since prev would no longer be 2, a return to state 2 could fire the entry beat
            // again.
            ENKIDU_PREV_STATE.remove(id);
            ENKIDU_TIGHTENED.remove(id);
        }
    }

    /**
     * Last seen state and tightening flag per chain entity id, both cleared at logout.
     */
    private static final Map<Integer, Byte> ENKIDU_PREV_STATE = new HashMap<>();
    private static final Map<Integer, Boolean> ENKIDU_TIGHTENED = new HashMap<>();

    // === 登出清理 ===

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // clear passes each tracked caster id to the callback, which rebuilds the same key prefix
        // used while driving.
        EA_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("ea_" + id));
        DOMINION_TRACKER.clear(id -> {
            String key = "babylon_dom_" + id;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_king");
            AnimeDynamicLights.removeLight(key + "_vault");
        });
        // The shared local domain of the treasury effect is released here, alongside the two
        // tracked timelines.
        AnimeVfxEngine.releaseDomain("gob_local");
        // The per-entity maps are emptied because entity ids are per level and would otherwise
        // carry stale previous values into the next session.
        SUMMON_PREV_AGE.clear();
        SUMMON_PREV_FINALE.clear();
        ENKIDU_PREV_STATE.clear();
        ENKIDU_TIGHTENED.clear();
    }
}
