/*
 * Drives the client-side sound-free visual timelines of five Arthurian ultimates (Excalibur
 * cinematic, standard charged Excalibur, remote victory, gray Rhongomyniad, lion king
 * Rhongomyniad) once per rendered frame. Each driver reads the active casts from its state class,
 * turns elapsed seconds into a strength curve for domain tint, lights and bloom, and fires
 * one-shot beats such as shockwaves, shakes and lightning. Every driver keeps its own per-caster
 * TimelineBeatTracker and shares the LIVE set: it clears LIVE, adds the caster ids it saw, then
 * prunes tracked ids missing from LIVE. Pruning releases the domain and removes the named lights
 * for that caster. Logging out clears all trackers.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.integration;

import cn.ixvemex.generated.mod47ef859b.client.ClientExcaliburCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientLionKingRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRemoteVictoryCinematicState;
import cn.ixvemex.generated.mod47ef859b.client.ClientRhongomyniadState;
import cn.ixvemex.generated.mod47ef859b.client.ExcaliburChargeState;
import cn.ixvemex.generated.mod47ef859b.client.vfx.AnimeVfxEngine;
import cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeCameraController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeHitstopManager;
import cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer;
import cn.ixvemex.generated.mod47ef859b.client.vfx.lighting.AnimeDynamicLights;
import cn.ixvemex.generated.mod47ef859b.client.vfx.post.AnimePostState;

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
 * 亚瑟王系大招的视听时间线导演。
 *
 * <p>在 {@code AnimeVfxEngine} 之上按时间线驱动五个大招的联动视效：
 * <ul>
 *   <li>{@link ClientExcaliburCinematicState}（天地不容）→ {@link #driveExcaliburCinematic}；</li>
 *   <li>{@link ExcaliburChargeState}（普通 Q，无 cast 对象）→ {@link #driveStandardExcalibur}；</li>
 *   <li>{@link ClientRemoteVictoryCinematicState}（屠龙一击·凯尔特号令）→ {@link #driveRemoteVictory}；</li>
 *   <li>{@link ClientRhongomyniadState}（灰色 Rhongomyniad）→ {@link #driveGrayRhongomyniad}；</li>
 *   <li>{@link ClientLionKingRhongomyniadState}（四龙归一）→ {@link #driveLionKingRhongomyniad}.</li>
 * </ul>
 *
 * <p>用 {@link TimelineBeatTracker} 把"绝对时间节拍"翻译成"每帧短时触发"（crossed / periodic）；
 * 领域、点光、bloom 等持续状态每帧按当前强度重推。屏幕级效果按观察者与施法点的距离
 * （viewerWeight）衰减。
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class ArthurianVfxDirector {

    /** 各状态独立的时间轴跟踪器；施法结束或登出时清理残留状态。 */
    private static final TimelineBeatTracker<UUID> EXCAL_TRACKER = new TimelineBeatTracker<>();
    private static final TimelineBeatTracker<UUID> REMOTE_TRACKER = new TimelineBeatTracker<>();
    private static final TimelineBeatTracker<UUID> RHONGO_TRACKER = new TimelineBeatTracker<>();
    private static final TimelineBeatTracker<UUID> LION_TRACKER = new TimelineBeatTracker<>();
    /**
     * Unlike the other four trackers, this one is advanced only from beam entries, with time taken
     * from beam age in ticks; charge entries add to LIVE but never advance it.
     */
    private static final TimelineBeatTracker<UUID> STD_EXCAL_TRACKER = new TimelineBeatTracker<>();

    /** 每个 driver 复用的存活集合（每次开头清空）。 */
    private static final Set<UUID> LIVE = new HashSet<>();

    private ArthurianVfxDirector() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // RenderLevelStageEvent fires once for each render stage, so acting only on
        // AFTER_PARTICLES runs the five drivers once per frame. Each driver clears LIVE before
        // filling it, so the call order passes no data from one driver to the next.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        driveExcaliburCinematic();
        driveStandardExcalibur();
        driveRemoteVictory();
        driveGrayRhongomyniad();
        driveLionKingRhongomyniad();
    }

    // =========================================================================
    //  领域染色统一经 pushDomain(key, style, strength) 交给 AnimeAtmosphereController；
    //  strength = 本阶段强度(ramp) × 视距权重；结束时 releaseDomain 撤销。
    // =========================================================================

    // =========================================================================
    //  天地不容 — 按时间线分阶段驱动。
    // =========================================================================

    private static void driveExcaliburCinematic() {
        // LIVE is shared by all five drivers. Without this clear, ids left by the previous driver
        // would count as live here and could stop an ended cast of the same player from having its
        // domain and lights released.
        LIVE.clear();
        for (ClientExcaliburCinematicState.CastInstance cast : ClientExcaliburCinematicState.getAllActive()) {
            LIVE.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            // advance stores t for this caster and returns the time stored on the previous frame.
            // crossed and periodic compare the pair, so a beat fires only on the frame where
            // elapsed time moves past it, even though this loop runs every frame.
            double prevT = EXCAL_TRACKER.advance(cast.casterId, t);
            // The "excal_" prefix plus caster id names this cast's domain and every light it owns.
            // The prune callback at the end rebuilds the same strings, so a change to the prefix
            // must be made in both places.
            String key = "excal_" + cast.casterId;

            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            // muzzle sits 2.2 along the beam direction from the origin and 1.55 up. impactPos lies
            // beamLength further along the beam, and zenith is 72 above the impact. Example:
            // origin (0,64,0), direction (1,0,0) and beamLength 60 give muzzle (2.2,65.55,0),
            // impact (62.2,65.55,0) and zenith (62.2,137.55,0).
            Vec3 muzzle = o.add(beamDir.scale(2.2)).add(0, 1.55, 0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            Vec3 zenith = impactPos.add(0, 72, 0);
            // v weights every screen-level effect by where the viewer is relative to the origin,
            // with 145.0 as the distance argument and the local-caster flag passed through. The
            // thresholds below (0.05, 0.08, 0.12) skip effects whose weighted strength would be
            // too small.
            float v = TimelineBeatTracker.viewerWeight(cast.isLocalCaster, o, 145.0);

            // ---- 领域护罩：0–9.3s 渐入到 0.65，9.3s 后升至满强度，38.5s 起回落 ----
            float darkW;
            // darkW stays continuous across the three branches once smooth has saturated. The
            // first ramp ends at 7.5s, so it holds 0.65 at 9.3s, where the lerp starts from 0.65.
            // The lerp reaches 1.0 at 15s, and the fade starts from 1.0 at 38.5s and reaches 0 at
            // 43.2s.
            if (t < 9.3) darkW = 0.65f * TimelineBeatTracker.smooth(t, 0.0, 7.5);
            else if (t < 38.5) {
                darkW = Mth.lerp(TimelineBeatTracker.smooth(t, 9.3, 15.0), 0.65f, 1.0f);
            } else darkW = 1.0f * (1.0f - TimelineBeatTracker.smooth(t, 38.5, 43.2));
            if (v > 0.01f && darkW > 0.01f) {
                // Strength is darkW × v, so a viewer with v = 0.5 at t = 20s gets about 0.5. The
                // domain is re-pushed every frame at its current strength, and only releaseDomain
                // in the prune callback ends it.
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.EXCALIBUR, darkW * v, 0.25f);
            }

            // ---- 蓄力阶段（< 18s）：核心点光与 bloom 随 power 增强；9.3s 起加光柱与螺旋雷 ----
            if (t < 18.0) {
                // power rises from 0.3 to 1.0 between 2s and 17s. At full power the core light
                // gets 5.8 for its first size value (2.4 + 3.4) and 32 for its second (18 + 14);
                // at 0.3 these are 3.42 and 22.2.
                float power = 0.3f + 0.7f * TimelineBeatTracker.smooth(t, 2.0, 17.0);
                AnimeDynamicLights.putLight(key + "_core", o.add(0, 2.4, 0),
                        1.0f, 0.84f, 0.24f, 2.4f + 3.4f * power, 18.0f + 14.0f * power,
                        0.5f * power, false, 0.18f, false);
                // The pillar chain and the periodic helix start at 9.3s, the same beat at which
                // the domain begins climbing from 0.65 to full strength.
                if (t >= 9.3) {
                    AnimeDynamicLights.emitBeamChain(key + "_pillar", o.add(0, 2.5, 0), o.add(0, 44.0, 0),
                            4, 1.0f, 0.88f, 0.32f, 3.8f, 24.0f, 0.58f, 0.18f);
                    // periodic fires on frames that pass a 0.95s cadence beat inside the 9.6–17.8s
                    // window. This keeps the pillar lightning repeating without any per-cast
                    // counter.
                    if (TimelineBeatTracker.periodic(prevT, t, 9.6, 17.8, 0.95)) {
                        AnimeVfxEngine.spawnLightningHelix(o.add(0, 1.0, 0), o.add(0, 46.0, 0),
                                3.6f, 3.6f, 16.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                                0.086f, 0.28f, 2);
                    }
                }
                if (v > 0.05f) {
                AnimePostState.sustainBloom((0.24f + 0.34f * power) * v, (0.22f + 0.44f * power) * v, 0.74f, 1.0f, 0.88f, 0.34f);
                }
                // ---- 3.95s 首波冲击波 + 雷笼 ----
                if (TimelineBeatTracker.crossed(prevT, t, 3.95) && v > 0.08f) {
                    // The v > 0.08 test sits in the crossed condition itself. A distant viewer
                    // therefore loses this whole beat, including the lightning cage, which takes a
                    // world position rather than a screen effect.
                    AnimePostState.triggerShockwave(o.add(0, 1.8, 0), 0.44f, 0.58f, 0.015f * v, 0.08f, 0.008f * v);
                    AnimePostState.pulseBloom(0.62f * v, 0.86f * v, 1.0f, 0.86f, 0.3f);
                    AnimeCameraController.addShake(0.24f * v, 0.32f * v, 0.26f * v, 0.5f);
                    AnimeVfxEngine.spawnLightningCage(o.add(0, 2.0, 0), 4.5f, 2,
                            AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.08f, 0.28f);
                }
                if (TimelineBeatTracker.crossed(prevT, t, 9.35) && v > 0.12f) {  // 与领域升至满强度同拍的蓄力推镜
                    AnimeCameraController.triggerChargeZoom(8.0f * v, 7.6f);
                }
            }

            // ---- 17.98s 出剑瞬间 ----
            if (TimelineBeatTracker.crossed(prevT, t, 17.98)) {
                // At the 17.98s release only the screen effects are gated by v. The muzzle flash
                // and helix below run for every viewer that has the cast active.
                if (v > 0.05f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.GOLD_INK, muzzle, 1.0f * v, 72.0f);
                    AnimeHitstopManager.trigger(3, 0.072f * v, 0.04f);
                    AnimeCameraController.triggerReleaseBurstFov(13.0f * v, 0.68f);
                    AnimeCameraController.addShake(1.0f * v, 0.9f * v, 0.72f * v, 1.05f);
                    AnimePostState.triggerShockwave(muzzle, 0.56f, 0.94f, 0.022f * v, 0.09f, 0.018f * v);
                    AnimePostState.pulseBloom(0.92f * v, 1.24f * v, 1.0f, 0.9f, 0.38f);
                }
                AnimeDynamicLights.flash(muzzle, 1.0f, 0.88f, 0.36f, 7.8f, 50.0f, 0.85f, 1.05f, true);
                // The release helix is capped at 72 along the beam even when beamLength is longer,
                // so very long beams do not stretch it.
                AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(72.0, cast.beamLength))),
                        5.2f, 3.8f, 18.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.11f, 0.42f, 3);
            }

            // ---- 光束 18.0–27.4s：1s 内伸到全长，26.0s 起淡出 ----
            if (t >= 18.0 && t < 27.4) {
                // curLen grows from 0 to beamLength between 18s and 19s. tip uses at least 4, so
                // at t = 18.0 the chain still spans 4 units instead of collapsing onto the muzzle.
                double curLen = cast.beamLength * TimelineBeatTracker.smooth(t, 18.0, 19.0);
                Vec3 tip = muzzle.add(beamDir.scale(Math.max(4.0, curLen)));
                // fadeOut stays 1 until 26s and drops to 0 at 27.4s, the same moment this window
                // closes. It scales the chain's 5.2 value and the bloom, so the beam dims before
                // the state stops being pushed.
                float fadeOut = 1.0f - TimelineBeatTracker.smooth(t, 26.0, 27.4);
                AnimeDynamicLights.emitBeamChain(key + "_beam", muzzle, tip, 7,
                        1.0f, 0.86f, 0.3f, 5.2f * fadeOut, 30.0f, 0.78f, 0.18f);
                if (v > 0.05f) {
                AnimePostState.sustainBloom((0.56f * fadeOut) * v, (0.64f * fadeOut) * v, 0.74f, 1.0f, 0.88f, 0.34f);
                    // The sustained beam shake repeats every 0.3s and sits inside the v > 0.05
                    // gate, scaled by fadeOut so it weakens during the fade.
                    if (TimelineBeatTracker.periodic(prevT, t, 18.8, 26.4, 0.3)) {
                        AnimeCameraController.addShake(0.3f * fadeOut * v, 0.22f * fadeOut * v, 0.18f * fadeOut * v, 0.45f);
                    }
                }
                // Helix thickness uses max(0.5, fadeOut), so it never falls below 0.051 (0.102 ×
                // 0.5) while the light chain fades fully to 0. Length is capped at 76 or the
                // current grown length, whichever is smaller.
                if (TimelineBeatTracker.periodic(prevT, t, 18.6, 26.8, 0.8)) {
                    AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(76.0, curLen))),
                            5.8f, 3.8f, 20.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                            0.102f * Math.max(0.5f, fadeOut), 0.3f, 2);
                }
            }

            // ---- 21.75s 落点冲击 ----
            if (TimelineBeatTracker.crossed(prevT, t, 21.75)) {
                // impV takes the larger of the caster weight and a weight around the impact with
                // 170.0. A viewer standing near the impact but far from the caster still gets the
                // full impact frame and shake.
                float impV = Math.max(v, TimelineBeatTracker.viewerWeight(cast.isLocalCaster, impactPos, 170.0));
                if (impV > 0.05f) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK, impactPos, 1.0f * impV, 68.0f);
                    AnimePostState.triggerShockwave(impactPos, 0.64f, 0.96f, 0.02f * impV, 0.09f, 0.016f * impV);
                    AnimeCameraController.addShake(0.88f * impV, 0.7f * impV, 0.55f * impV, 0.85f);
                    AnimePostState.pulseBloom(0.84f * impV, 1.1f * impV, 1.0f, 0.86f, 0.3f);
                }
                // The impact flash and the 14-radius cage run regardless of impV, so they appear
                // for every viewer with the cast active.
                AnimeDynamicLights.flash(impactPos.add(0, 3, 0), 1.0f, 0.82f, 0.26f, 7.4f, 50.0f, 1.1f, 1.0f, true);
                AnimeVfxEngine.spawnLightningCage(impactPos.add(0, 5, 0), 14.0f, 4,
                        AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.118f, 0.4f);
            }

            // ---- 33.35s 余震 ----
            if (TimelineBeatTracker.crossed(prevT, t, 33.35) && v > 0.05f) {
                AnimeCameraController.addShake(0.36f * v, 0.3f * v, 0.25f * v, 0.45f);
            }
            // ---- 34.95s 落点上空的天顶冲击波与闪光 ----
            if (TimelineBeatTracker.crossed(prevT, t, 34.95)) {
                if (v > 0.05f) {
                    AnimePostState.triggerShockwave(zenith, 0.72f, 1.02f, 0.018f * v, 0.1f, 0.01f * v);
                    AnimePostState.pulseBloom(0.55f * v, 0.92f * v, 1.0f, 0.92f, 0.56f);
                    AnimeCameraController.addShake(0.62f * v, 0.48f * v, 0.36f * v, 0.65f);
                }
                AnimeDynamicLights.flash(zenith, 1.0f, 0.92f, 0.52f, 6.5f, 56.0f, 1.25f);
            }
        }
        // pruneMissing runs the callback for each tracked caster not in LIVE this frame, once the
        // cast has left getAllActive. Indices #0–#7 reach past the segment counts passed to
        // emitBeamChain above (4 for the pillar, 7 for the beam).
        EXCAL_TRACKER.pruneMissing(LIVE, endedId -> {
            String key = "excal_" + endedId;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_core");
            for (int i = 0; i < 8; i++) {
                AnimeDynamicLights.removeLight(key + "_pillar#" + i);
                AnimeDynamicLights.removeLight(key + "_beam#" + i);
            }
        });
    }

    // =========================================================================
    //  普通 Q — 蓄力时跟手点光，光束存续期沿线螺旋雷 + 线光源。
    //  仅视觉，伤害仍走服务端。
    // =========================================================================

    private static void driveStandardExcalibur() {
        // With no level loaded both loops are skipped and LIVE stays empty, so pruneMissing treats
        // every tracked beam as ended.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LIVE.clear();
        if (level != null) {
            // 蓄力中：每个施法者一盏点光跟手
            for (Map.Entry<UUID, ExcaliburChargeState.Charge> en : ExcaliburChargeState.chargeMap().entrySet()) {
                UUID id = en.getKey();
                // Charging ids go into LIVE even though this loop never advances
                // STD_EXCAL_TRACKER. A caster with an older tracked beam is therefore not pruned
                // while a charge entry for them exists.
                LIVE.add(id);
                Player p = level.getPlayerByUUID(id);
                // A caster not loaded in the client level is skipped after joining LIVE, so no
                // hand light is placed for them.
                if (p == null) continue;
                ExcaliburChargeState.Charge ch = en.getValue();
                // frac is charge progress in [0,1]; max(1, totalTicks) keeps a zero total from
                // dividing by zero. Example: age 30 of 60 gives 0.5, so the light gets 3.0 (1.6 +
                // 2.8 × 0.5) and 20 (14 + 12 × 0.5).
                float frac = Mth.clamp((float) ch.age / Math.max(1, ch.totalTicks), 0f, 1f);
                AnimeDynamicLights.putLight("std_excal_" + id, p.position().add(0, 2.0, 0),
                        1.0f, 0.86f, 0.28f, 1.6f + 2.8f * frac, 14.0f + 12.0f * frac, 0.4f * frac,
                        false, 0.18f, false);
                // 施法者本人：领域护体 + 蓄力屏幕轻 bloom
                boolean local = mc.player != null && mc.player.getUUID().equals(id);
                // Below frac 0.1 nothing is pushed. At 0.1 the domain is 0.415 (0.35 + 0.065); at
                // frac 1 it reaches 1.0.
                if (local && frac > 0.1f) {
                    // 领域强度随蓄力 frac 从 0.35 升到满强度
                    AnimeVfxEngine.pushDomain("std_excal_" + id, AnimeAtmosphereController.DomainStyle.EXCALIBUR,
                            0.35f + frac * 0.65f, 0.25f);
                    AnimePostState.sustainBloom(0.22f * frac, 0.24f * frac, 0.86f, 1.0f, 0.88f, 0.36f);
                }
            }
            // 光柱存续期：沿线螺旋雷 + 线光源
            for (Map.Entry<UUID, ExcaliburChargeState.Beam> en : ExcaliburChargeState.beamMap().entrySet()) {
                UUID id = en.getKey();
                LIVE.add(id);
                ExcaliburChargeState.Beam b = en.getValue();
                // Beam age is in ticks and the game runs 20 ticks per second, so age 30 becomes
                // 1.5s on the same seconds scale that periodic uses.
                double ageSec = b.age / 20.0;
                // prev is negative on the first frame the tracker sees this beam id. The block
                // below uses that to play the opening burst exactly once.
                double prev = STD_EXCAL_TRACKER.advance(id, ageSec);
                boolean local = mc.player != null && mc.player.getUUID().equals(id);
                // 110.0 is the distance argument here, smaller than the cinematic skills use, so
                // the standard beam's screen effects reach a shorter range.
                float v = TimelineBeatTracker.viewerWeight(local, b.origin, 110.0);
                // Effects run only while age has not passed beamTicks. After that the id stays in
                // LIVE and keeps its tracker entry until beamMap drops it, but no further lights,
                // bloom or domain are pushed from here.
                if (b.age <= b.beamTicks) {
                    // 首次跟踪到该光束：冲击帧 + 顿帧 + 启动闪 + 螺旋雷
                    if (prev < 0) {
                        if (v > 0.08f) {
                            AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK, b.origin, 1.0f * v, 68.0f);
                        AnimeHitstopManager.trigger(2, 0.055f * v, 0.05f);
                            AnimeCameraController.triggerReleaseBurstFov(10.5f * v, 0.5f); AnimeCameraController.addImpactShake(0.82f * v);
                            AnimePostState.triggerShockwave(b.origin, 0.46f, 0.78f, 0.02f * v, 0.09f, 0.012f * v);
                        }
                        AnimeDynamicLights.flash(b.origin, 1.0f, 0.88f, 0.34f, 6.4f, 40.0f, 0.7f, 0.9f, true);
                        AnimeVfxEngine.spawnLightningHelix(b.origin, b.impact,
                                4.5f, 3.6f, 18.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                                0.1f, 0.4f, 2);
                    }
                    // 光柱雷弧缠绕：每 0.78s 一发
                    if (TimelineBeatTracker.periodic(prev, ageSec, 0.55, b.beamTicks / 20.0, 0.78)) {
                        AnimeVfxEngine.spawnLightningHelix(b.origin, b.impact, 5.0f, 3.6f, 18.0f,
                                AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.092f, 0.28f, 2);
                    }
                    // 光柱动态线光源
                    AnimeDynamicLights.emitBeamChain("std_excal_b_" + id, b.origin, b.impact, 6,
                            1.0f, 0.86f, 0.32f, 4.2f, 26.0f, 0.65f, 0.18f);
                    if (v > 0.05f) {
                        // The beam reuses the "std_excal_" key of the charge-phase domain. Its
                        // strength is 0.96 × v, and the single releaseDomain in the callback
                        // covers both phases.
                        AnimeVfxEngine.pushDomain("std_excal_" + id, AnimeAtmosphereController.DomainStyle.EXCALIBUR,
                                0.96f * v, 0.25f);
                            AnimePostState.sustainBloom(0.32f * v, 0.38f * v, 0.86f, 1.0f, 0.88f, 0.36f);
                    }
                }
            }
        }
        // Only ids that have been advanced on this tracker can be pruned here, which means casters
        // that reached the beam stage.
        STD_EXCAL_TRACKER.pruneMissing(LIVE, endedId -> {
            AnimeVfxEngine.releaseDomain("std_excal_" + endedId);
            AnimeDynamicLights.removeLight("std_excal_" + endedId);
            for (int i = 0; i < 6; i++) AnimeDynamicLights.removeLight("std_excal_b_" + endedId + "#" + i);
        });
    }

    // =========================================================================
    //  凯尔特号令 / 屠龙一击 — 强度按 vfxScale（限制在 0.55–1.35）缩放。
    // =========================================================================

    private static void driveRemoteVictory() {
        // Cleared again so ids from the standard Excalibur driver do not count as live
        // remote-victory casts.
        LIVE.clear();
        for (ClientRemoteVictoryCinematicState.CastInstance cast : ClientRemoteVictoryCinematicState.getAllActive()) {
            LIVE.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            double prevT = REMOTE_TRACKER.advance(cast.casterId, t);
            String key = "rv_" + cast.casterId;
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0, 1.55, 0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            // vfxScale is clamped before use. Example: 2.0 becomes 1.35 and 0.3 becomes 0.55, so
            // the light, pillar and helix scaling stays within that band.
            float tierScale = Mth.clamp(cast.vfxScale, 0.55f, 1.35f);
            float v = TimelineBeatTracker.viewerWeight(cast.isLocalCaster, o, 145.0);

            // ---- 领域护罩：0.4s 起渐入到 0.62，19.2s 后升至满强度，42.5s 起回落 ----
            float darkW;
            // The ramp reaches 0.62 at 16s and holds until 19.2s, where the lerp starts from 0.62.
            // The lerp reaches 1.0 at 31s, and the fade runs from 42.5s to 46.2s.
            if (t < 19.2) darkW = 0.62f * TimelineBeatTracker.smooth(t, 0.4, 16.0);
            else if (t < 42.5) {
                darkW = Mth.lerp(TimelineBeatTracker.smooth(t, 19.2, 31.0), 0.62f, 1.0f);
            } else darkW = 1.0f * (1.0f - TimelineBeatTracker.smooth(t, 42.5, 46.2));
            if (v > 0.01f && darkW > 0.01f) {
                // min(1, tierScale) lets low tiers dim the domain but never lets high tiers push
                // it above darkW × v. Example: tier 0.8 gives 80% strength, while tier 1.3 gives
                // 100%.
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.REMOTE_VICTORY_DAWN,
                        darkW * v * Math.min(1.0f, tierScale), 0.25f);
            }

            // ---- 蓄力阶段（< 33.5s）：核心点光随 charge 增强；24.5s 起加光柱与螺旋雷 ----
            if (t < 33.5) {
                // charge climbs from 0.28 to 1.0 over 1–32.5s, nearly the whole charge window, so
                // the glow builds slowly. tierScale multiplies only the light's first size value.
                float charge = 0.28f + 0.72f * TimelineBeatTracker.smooth(t, 1.0, 32.5);
                AnimeDynamicLights.putLight(key + "_core", o.add(0, 2.4, 0),
                        1.0f, 0.74f, 0.16f, (2.0f + 3.2f * charge) * tierScale, 16.0f + 12.0f * charge,
                        0.45f * charge, false, 0.18f, false);
                // The pillar chain and periodic helix appear from 24.5s, about a second after the
                // 23.28s shockwave and charge zoom beat below.
                if (t >= 24.5) {
                    AnimeDynamicLights.emitBeamChain(key + "_pillar", o.add(0, 2.5, 0), o.add(0, 46.0, 0),
                            4, 1.0f, 0.78f, 0.2f, 3.6f * tierScale, 24.0f, 0.56f, 0.18f);
                    if (TimelineBeatTracker.periodic(prevT, t, 24.8, 33.2, 0.95)) {
                        AnimeVfxEngine.spawnLightningHelix(o.add(0, 1.0, 0), o.add(0, 44.0, 0),
                                3.4f * tierScale, 3.6f, 16.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                                0.088f, 0.28f, 2);
                    }
                }
                if (v > 0.05f) {
                    AnimePostState.sustainBloom((0.16f + 0.24f * charge) * v, (0.14f + 0.32f * charge) * v,
                            0.86f, 1.0f, 0.78f, 0.22f);
                }
                // 23.28s 冲击波 + 蓄力推镜
                if (TimelineBeatTracker.crossed(prevT, t, 23.28) && v > 0.08f) {
                    // tierScale scales only one shockwave argument here. The camera zoom and shake
                    // use v alone.
                    AnimePostState.triggerShockwave(o.add(0, 2.6, 0), 0.46f, 0.62f, 0.016f * v * tierScale, 0.08f, 0.008f * v);
                    AnimePostState.pulseBloom(0.46f * v, 0.68f * v, 1.0f, 0.8f, 0.24f);
                    AnimeCameraController.triggerChargeZoom(7.5f * v, 8.8f);
                    AnimeCameraController.addShake(0.28f * v, 0.34f * v, 0.3f * v, 0.55f);
                }
            }
            // ---- 33.5s 释放瞬间：冲击帧 + 顿帧 + 重震 + 冲击波 ----
            if (TimelineBeatTracker.crossed(prevT, t, 33.5)) {
                // p caps release strength at 1.25 even for a 1.35 tier, while lower tiers pass
                // through unchanged. Example: tier 0.7 gives p 0.7, so the flash gets 5.32 (7.6 ×
                // 0.7) and 32.2 (46 × 0.7).
                float p = Math.min(1.25f, tierScale);
                if (v > 0.05f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.GOLD_INK, muzzle, 1.0f * v, 72.0f);
                    AnimeHitstopManager.trigger(3, 0.07f * v * p, 0.04f);
                    AnimeCameraController.triggerReleaseBurstFov(12.5f * v * p, 0.68f);
                    AnimeCameraController.addShake(0.98f * v * p, 0.88f * v * p, 0.72f * v * p, 1.0f);
                    AnimePostState.triggerShockwave(muzzle, 0.54f, 0.88f, 0.02f * v * p, 0.09f, 0.018f * v * p);
                    AnimePostState.pulseBloom(0.9f * v * p, 1.2f * v * p, 1.0f, 0.76f, 0.18f);
                }
                // The release flash, emerald cage and helix run for every viewer. Only the
                // screen-level burst above needs v > 0.05.
                AnimeDynamicLights.flash(muzzle, 1.0f, 0.76f, 0.18f, 7.6f * p, 46.0f * p, 0.8f, 1.0f, true);
                // 施法者身周一圈翠青雷笼
                AnimeVfxEngine.spawnLightningCage(o.add(0, 1.6, 0), 3.4f, 3,
                        AnimeLightningRenderer.LightningStyle.EMERALD_CYAN, 0.08f, 0.32f);
                AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(68.0, cast.beamLength))),
                        4.8f * p, 3.8f, 18.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.105f, 0.4f, 3);
            }
            // ---- 光束 33.5–41.4s，40.0s 起淡出 ----
            if (t >= 33.5 && t < 41.4) {
                // The beam grows to full length over 33.5–34.4s and fades over 40.0–41.4s. tip
                // keeps at least 4 units, as in the cinematic Excalibur driver.
                double curLen = cast.beamLength * TimelineBeatTracker.smooth(t, 33.5, 34.4);
                Vec3 tip = muzzle.add(beamDir.scale(Math.max(4.0, curLen)));
                float fadeOut = 1.0f - TimelineBeatTracker.smooth(t, 40.0, 41.4);
                AnimeDynamicLights.emitBeamChain(key + "_beam", muzzle, tip, 6,
                        1.0f, 0.74f, 0.18f, 4.8f * fadeOut * tierScale, 30.0f, 0.74f, 0.18f);
                if (v > 0.05f) {
                    AnimePostState.sustainBloom((0.54f * fadeOut) * v, (0.62f * fadeOut) * v, 0.74f, 1.0f, 0.76f, 0.18f);
                }
                if (TimelineBeatTracker.periodic(prevT, t, 34.1, 40.8, 0.8)) {
                    AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(72.0, curLen))),
                            5.2f * tierScale, 3.8f, 19.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                            0.1f * Math.max(0.5f, fadeOut), 0.3f, 2);
                }
            }
            // ---- 36.35s 落点冲击：冲击波 + 闪光 + 雷笼 ----
            if (TimelineBeatTracker.crossed(prevT, t, 36.35)) {
                // Impact weighting uses 165.0 around impactPos and keeps the caster weight if that
                // is larger.
                float impV = Math.max(v, TimelineBeatTracker.viewerWeight(cast.isLocalCaster, impactPos, 165.0));
                if (impV > 0.05f) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK, impactPos, 1.0f * impV, 68.0f);
                    AnimePostState.triggerShockwave(impactPos, 0.68f, 0.98f, 0.02f * impV, 0.09f, 0.014f * impV);
                    AnimeCameraController.addShake(0.95f * impV, 0.76f * impV, 0.58f * impV, 0.9f);
                }
                // tierScale scales only the impact flash's first size value. The cage below is
                // fixed at radius 13 for every tier.
                AnimeDynamicLights.flash(impactPos.add(0, 3, 0), 1.0f, 0.68f, 0.14f, 7.5f * tierScale, 50.0f, 1.25f, 1.0f, true);
                AnimeVfxEngine.spawnLightningCage(impactPos.add(0, 4.5, 0), 13.0f, 4,
                        AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.115f, 0.38f);
            }
        }
        // The callback uses the "rv_" prefix. Indices #0–#7 reach past the 4 pillar and 6 beam
        // segments emitted above.
        REMOTE_TRACKER.pruneMissing(LIVE, endedId -> {
            String key = "rv_" + endedId;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_core");
            for (int i = 0; i < 8; i++) {
                AnimeDynamicLights.removeLight(key + "_pillar#" + i);
                AnimeDynamicLights.removeLight(key + "_beam#" + i);
            }
        });
    }

    // =========================================================================
    //  灰色 Rhongomyniad — 长蓄能后释放光束，57s 落点冲击。
    // =========================================================================

    private static void driveGrayRhongomyniad() {
        // Cleared so ids gathered by the remote-victory driver do not count as live
        // gray-Rhongomyniad casts.
        LIVE.clear();
        for (ClientRhongomyniadState.CastInstance cast : ClientRhongomyniadState.getAllActive()) {
            LIVE.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            double prevT = RHONGO_TRACKER.advance(cast.casterId, t);
            String key = "rhongo_" + cast.casterId;
            Vec3 o = cast.origin;
            Vec3 beamDir = cast.getBeamDirection();
            Vec3 muzzle = o.add(beamDir.scale(2.0)).add(0, 1.5, 0);
            Vec3 impactPos = muzzle.add(beamDir.scale(cast.beamLength));
            // 155.0 is the distance argument, wider than the two Excalibur-style cinematics use.
            float v = TimelineBeatTracker.viewerWeight(cast.isLocalCaster, o, 155.0);

            // ---- 领域护罩：3.5s 起渐入到 0.58，16s 后升至满强度，56.8s 起回落 ----
            float darkW;
            // The ramp reaches 0.58 by 14.5s and holds to 16s, where the lerp starts from 0.58 and
            // reaches 1.0 at 34s. From 56.5s the third branch applies; its fade starts at 56.8s
            // and reaches 0 at 59s.
            if (t < 16.0) darkW = 0.58f * TimelineBeatTracker.smooth(t, 3.5, 14.5);
            else if (t < 56.5) {
                darkW = Mth.lerp(TimelineBeatTracker.smooth(t, 16.0, 34.0), 0.58f, 1.0f);
            } else darkW = 1.0f * (1.0f - TimelineBeatTracker.smooth(t, 56.8, 59.0));
            if (v > 0.01f && darkW > 0.01f) {
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.EXCALIBUR, darkW * v, 0.25f);
            }

            // ---- 蓄能阶段 3.5–51.45s：核心点光与 bloom 随 power 增强 ----
            if (t >= 3.5 && t < 51.45) {
                // power stays at 0.28 from 3.5s until 15s, then rises to 1.0 by 48s. The core
                // light therefore sits at its low level for the first stretch of the charge.
                float power = 0.28f + 0.72f * TimelineBeatTracker.smooth(t, 15.0, 48.0);
                AnimeDynamicLights.putLight(key + "_core", o.add(0, 2.2, 0),
                        1.0f, 0.88f, 0.26f, 1.9f + 3.2f * power, 16.0f + 14.0f * power,
                        0.5f * power, false, 0.18f, false);
                if (v > 0.05f) {
                AnimePostState.sustainBloom((0.14f + 0.24f * power) * v, (0.14f + 0.34f * power) * v, 0.86f, 1.0f, 0.9f, 0.34f);
                }
                // 16.15s 天顶落雷
                if (TimelineBeatTracker.crossed(prevT, t, 16.15)) {
                    // The 16.15s sky strike always places the flash and the vertical helix. The
                    // shockwave, bloom and shake are added only for v > 0.08.
                    AnimeDynamicLights.flash(o.add(0, 6, 0), 1.0f, 0.9f, 0.34f, 5.8f, 36.0f, 0.78f);
                    AnimeVfxEngine.spawnLightningHelix(o.add(0, 1.0, 0), o.add(0, 50.0, 0),
                            4.0f, 3.6f, 16.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                            0.095f, 0.38f, 2);
                    if (v > 0.08f) {
                        AnimePostState.triggerShockwave(o.add(0, 3, 0), 0.48f, 0.68f, 0.016f * v, 0.08f, 0.008f * v);
                        AnimePostState.pulseBloom(0.48f * v, 0.82f * v, 1.0f, 0.9f, 0.34f);
                        AnimeCameraController.addShake(0.36f * v, 0.34f * v, 0.28f * v, 0.55f);
                    }
                }
                // 37.8s 起周期性雷笼
                if (TimelineBeatTracker.periodic(prevT, t, 37.8, 51.0, 0.95)) {
                    // Periodic cages run on a 0.95s cadence over 37.8–51.0s and stop before the
                    // 51.45s release.
                    AnimeVfxEngine.spawnLightningCage(o.add(0, 2.5, 0), 4.8f, 2,
                            AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.085f, 0.28f);
                }
                // 37.05s 雷笼爆发 + 冲击帧 + 推镜
                if (TimelineBeatTracker.crossed(prevT, t, 37.05)) {
                    // The 37.05s burst comes before the first periodic cage at 37.8s. The cage
                    // ring tightens from 6.2 here to 4.8 for the repeating ones.
                    AnimeDynamicLights.flash(o.add(0, 3, 0), 1.0f, 0.92f, 0.4f, 6.4f, 38.0f, 0.7f);
                    AnimeVfxEngine.spawnLightningCage(o.add(0, 3.0, 0), 6.2f, 3,
                            AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.092f, 0.34f);
                    if (v > 0.08f) {
                        AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.GOLD_INK, o.add(0, 3, 0), 0.95f * v, 62.0f);
                        AnimePostState.triggerShockwave(o.add(0, 3, 0), 0.52f, 0.76f, 0.018f * v, 0.09f, 0.01f * v);
                        // The charge zoom is given 13.8 as its second argument, far longer than
                        // the 7.6 used by the cinematic Excalibur driver, so it can span the wait
                        // until the 51.45s release.
                        AnimeCameraController.triggerChargeZoom(8.5f * v, 13.8f);
                        AnimeCameraController.addShake(0.45f * v, 0.42f * v, 0.35f * v, 0.65f);
                    }
                }
            }
            // 51.45s 释放瞬间
            if (TimelineBeatTracker.crossed(prevT, t, 51.45)) {
                if (v > 0.05f) {
                    // At the 51.45s release only the screen effects need v > 0.05. The muzzle
                    // flash and helix below run for all viewers.
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.GOLD_INK, muzzle, 1.0f * v, 74.0f);
                    AnimeHitstopManager.trigger(3, 0.074f * v, 0.04f);
                    AnimeCameraController.triggerReleaseBurstFov(13.5f * v, 0.72f);
                    AnimeCameraController.addShake(1.05f * v, 0.95f * v, 0.78f * v, 1.1f);
                    AnimePostState.triggerShockwave(muzzle, 0.56f, 0.92f, 0.022f * v, 0.09f, 0.018f * v);
                    AnimePostState.pulseBloom(0.95f * v, 1.35f * v, 1.0f, 0.9f, 0.28f);
                }
                AnimeDynamicLights.flash(muzzle, 1.0f, 0.9f, 0.3f, 8.2f, 52.0f, 0.85f, 1.1f, true);
                AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(76.0, cast.beamLength))),
                        5.2f, 4.0f, 20.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.115f, 0.42f, 3);
            }
            // 光束 51.45–57.2s，56.4s 起淡出
            if (t >= 51.45 && t < 57.2) {
                // The beam reaches full length in 0.65s (51.45–52.1s) and fades over 56.4–57.2s.
                // The 57.0s impact therefore lands while the beam is still mostly lit.
                double curLen = cast.beamLength * TimelineBeatTracker.smooth(t, 51.45, 52.1);
                Vec3 tip = muzzle.add(beamDir.scale(Math.max(4.0, curLen)));
                float fadeOut = 1.0f - TimelineBeatTracker.smooth(t, 56.4, 57.2);
                AnimeDynamicLights.emitBeamChain(key + "_beam", muzzle, tip, 7,
                        1.0f, 0.86f, 0.24f, 5.2f * fadeOut, 32.0f, 0.78f, 0.18f);
                if (v > 0.05f) {
            AnimePostState.sustainBloom((0.58f * fadeOut) * v, (0.76f * fadeOut) * v, 0.74f, 1.0f, 0.9f, 0.28f);
                }
                // Helix thickness keeps at least 0.0525 (0.105 × 0.5) while fading, and its length
                // is capped at 76.
                if (TimelineBeatTracker.periodic(prevT, t, 52.0, 56.8, 0.8)) {
                    AnimeVfxEngine.spawnLightningHelix(muzzle, muzzle.add(beamDir.scale(Math.min(76.0, curLen))),
                            5.6f, 4.0f, 22.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                            0.105f * Math.max(0.5f, fadeOut), 0.3f, 2);
                }
            }
            // 57s 落点冲击
            if (TimelineBeatTracker.crossed(prevT, t, 57.0)) {
                // Impact weighting uses 175.0 around impactPos, the widest among the beam skills,
                // combined by max with the caster weight.
                float impV = Math.max(v, TimelineBeatTracker.viewerWeight(cast.isLocalCaster, impactPos, 175.0));
                if (impV > 0.05f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.GOLD_INK, impactPos, 1.0f * impV, 74.0f);
                    AnimeHitstopManager.trigger(3, 0.07f * impV, 0.04f);
                    AnimePostState.triggerShockwave(impactPos, 0.72f, 1.06f, 0.022f * impV, 0.1f, 0.02f * impV);
                AnimeCameraController.addShake(1.1f * impV, 0.88f * impV, 0.7f * impV, 1.05f);
                    AnimePostState.pulseBloom(0.95f * impV, 1.48f * impV, 1.0f, 0.9f, 0.26f);
                }
                // The impact flash and the 16-radius cage run for every viewer regardless of impV.
                AnimeDynamicLights.flash(impactPos.add(0, 3.5, 0), 1.0f, 0.88f, 0.28f, 8.6f, 58.0f, 1.35f, 1.15f, true);
                AnimeVfxEngine.spawnLightningCage(impactPos.add(0, 5.5, 0), 16.0f, 4,
                        AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.13f, 0.44f);
            }
        }
        // This skill has no pillar, so the callback removes only the core light and beam segments
        // #0–#7 (7 are emitted).
        RHONGO_TRACKER.pruneMissing(LIVE, endedId -> {
            String key = "rhongo_" + endedId;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_core");
            for (int i = 0; i < 8; i++) AnimeDynamicLights.removeLight(key + "_beam#" + i);
        });
    }

    // =========================================================================
    //  四龙归一 — 目标上空光塔显形，24.2s 垂直降下的光柱落点冲击。
    // =========================================================================

    private static void driveLionKingRhongomyniad() {
        // Cleared so ids from the gray-Rhongomyniad driver do not leak into this driver's prune.
        LIVE.clear();
        for (ClientLionKingRhongomyniadState.CastInstance cast : ClientLionKingRhongomyniadState.getAllActive()) {
            LIVE.add(cast.casterId);
            double t = cast.getElapsedSeconds();
            double prevT = LION_TRACKER.advance(cast.casterId, t);
            String key = "lk_" + cast.casterId;
            // The strike lands at targetCenter, not along a beam from the caster. Caster effects
            // use cp, and tower and plunge effects use target.
            Vec3 cp = cast.getCasterWorldPos();
            Vec3 target = cast.targetCenter;
            // 观察者离施法者或目标中心任一处近都算
            float v = Math.max(TimelineBeatTracker.viewerWeight(cast.isLocalCaster, cp, 155.0),
                               TimelineBeatTracker.viewerWeight(cast.isLocalCaster, target, 185.0));

            // ---- 领域护罩：0.4s 起渐入到 0.7，8.5s 后升至满强度，31.2s 起回落 ----
            float darkW;
            // The ramp reaches 0.7 at 7s and holds to 8.5s. The lerp reaches 1.0 at 15s, and the
            // fade runs from 31.2s to 35.8s, ending as the closing flashes around 34s play.
            if (t < 8.5) darkW = 0.7f * TimelineBeatTracker.smooth(t, 0.4, 7.0);
            else if (t < 31.2) {
                darkW = Mth.lerp(TimelineBeatTracker.smooth(t, 8.5, 15.0), 0.7f, 1.0f);
            } else darkW = 1.0f * (1.0f - TimelineBeatTracker.smooth(t, 31.2, 35.8));
            if (v > 0.01f && darkW > 0.01f) {
                AnimeVfxEngine.pushDomain(key, AnimeAtmosphereController.DomainStyle.LION_KING_STORM, darkW * v, 0.25f);
            }

            // ---- 施法者核心光随 coreGlow ----
            float coreGlow = cast.getCoreGlowIntensity();
            // The caster light is updated only while coreGlow is above 0.02. Below that, putLight
            // is not called, and the light is removed only in the prune callback.
            if (coreGlow > 0.02f) {
                AnimeDynamicLights.putLight(key + "_caster", cp.add(0, 2.2, 0),
                        1.0f, 0.94f, 0.78f, 2.2f + 3.0f * coreGlow, 18.0f + 14.0f * coreGlow,
                        0.5f * coreGlow, false, 0.18f, false);
            }
            // 4.7s 施法者处血色冲击
            if (TimelineBeatTracker.crossed(prevT, t, 4.7)) {
                // The crimson beat at 4.7s uses 0.06 as its screen threshold. The flash and
                // crimson cage below run for every viewer.
                if (v > 0.06f) {
                    AnimePostState.triggerImpactFrame(4, AnimePostState.ImpactMode.CRIMSON_INK, cp, 1.0f * v, 66.0f);
            AnimePostState.triggerShockwave(cp, 0.48f, 0.76f, 0.018f * v, 0.09f, 0.012f * v);
                    AnimeCameraController.addShake(0.55f * v, 0.48f * v, 0.38f * v, 0.7f);
                }
                AnimeDynamicLights.flash(cp, 0.95f, 0.22f, 0.24f, 5.6f, 34.0f, 0.6f);
                AnimeVfxEngine.spawnLightningCage(cp.add(0, 2.0, 0), 5.8f, 3,
                        AnimeLightningRenderer.LightningStyle.CRIMSON_BLACK, 0.088f, 0.34f);
            }
            // 6.4s bloom 脉冲
            if (TimelineBeatTracker.crossed(prevT, t, 6.4) && v > 0.08f) {
                AnimePostState.pulseBloom(0.45f * v, 0.68f * v, 1.0f, 0.94f, 0.68f);
            }

            // ---- 15.8–22.95s 目标上空光塔显形 ----
            if (t >= 15.8 && t < 22.95) {
                // emerge goes from 0 to 1 over 15.8–22.5s and is held for the last 0.45s before
                // the window closes at 22.95s.
                float emerge = TimelineBeatTracker.smooth(t, 15.8, 22.5);
                // The tower light sits 28 above the target and is refreshed each frame of the
                // window. After 22.95s it is no longer pushed, and the callback removes "_tower".
                AnimeDynamicLights.putLight(key + "_tower", target.add(0, 28, 0),
                        1.0f, 0.94f, 0.74f, 2.8f + 3.8f * emerge, 42.0f,
                        0.78f * emerge, false, 0.18f, false);
                if (v > 0.05f) {
                    AnimePostState.sustainBloom((0.2f + 0.24f * emerge) * v, (0.18f + 0.3f * emerge) * v, 0.87f, 1.0f, 0.94f, 0.72f);
                }
                // This crossed check is nested in the 15.8–22.95s window, so the 17.8s zoom fires
                // only while the tower is forming.
                if (TimelineBeatTracker.crossed(prevT, t, 17.8) && v > 0.1f) {
                    AnimeCameraController.triggerChargeZoom(8.0f * v, 5.1f);
                }
                // 天顶向光塔落下的周期螺旋雷
                if (TimelineBeatTracker.periodic(prevT, t, 16.4, 22.8, 0.92)) {
                    // Each periodic helix runs from 86 down to 22 above the target, ending just
                    // under the 28 tower light.
                    AnimeVfxEngine.spawnLightningHelix(target.add(0, 86.0, 0), target.add(0, 22.0, 0),
                            11.5f, 3.6f, 16.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                            0.13f, 0.32f, 2);
                }
            }
            // ---- 24.2s 落点冲击 ----
            if (TimelineBeatTracker.crossed(prevT, t, 24.2)) {
                // 0.04 is the lowest screen threshold in this class, so the main impact reaches
                // the widest range of viewers.
                if (v > 0.04f) {
                    AnimePostState.triggerImpactFrame(5, AnimePostState.ImpactMode.GOLD_INK, target, 1.0f * v, 78.0f);
                    AnimeHitstopManager.trigger(3, 0.08f * v, 0.03f);
                    AnimeCameraController.triggerReleaseBurstFov(14.0f * v, 0.88f);
                    AnimeCameraController.addShake(1.18f * v, 1.02f * v, 0.82f * v, 1.15f);
                    AnimePostState.triggerShockwave(target, 0.76f, 1.12f, 0.022f * v, 0.1f, 0.02f * v);
                    AnimePostState.pulseBloom(0.96f * v, 1.3f * v, 1.0f, 0.94f, 0.68f);
                }
                AnimeDynamicLights.flash(target.add(0, 4, 0), 1.0f, 0.94f, 0.72f, 9.2f, 64.0f, 1.5f, 1.25f, true);
                // The falling helix spans 110 down to 1 above the target, and the cage sits 6
                // above the ground.
                AnimeVfxEngine.spawnLightningHelix(target.add(0, 110.0, 0), target.add(0, 1.0, 0),
                        16.5f, 4.0f, 20.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.155f, 0.46f, 3);
                AnimeVfxEngine.spawnLightningCage(target.add(0, 6, 0), 18.0f, 4,
                        AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.14f, 0.42f);
            }
            // ---- 24.2–31.4s 持续光柱，29.6s 起淡出 ----
            if (t >= 24.2 && t < 31.4) {
                // fadeOut is 1 until 29.6s and reaches 0 at 31.4s, when the window ends. It scales
                // the plunge chain and the bloom.
                float fadeOut = 1.0f - TimelineBeatTracker.smooth(t, 29.6, 31.4);
                // 垂直降下的光柱，用 emitBeamChain 纵向渲染
                AnimeDynamicLights.emitBeamChain(key + "_plunge", target.add(0, 52.0, 0), target.add(0, 1.5, 0),
                        6, 1.0f, 0.92f, 0.66f, 5.4f * fadeOut, 40.0f, 0.84f, 0.18f);
                if (v > 0.05f) {
                    AnimePostState.sustainBloom((0.56f * fadeOut) * v, (0.64f * fadeOut) * v, 0.74f, 1.0f, 0.94f, 0.68f);
                }
                if (TimelineBeatTracker.periodic(prevT, t, 24.9, 30.8, 0.85)) {
                    AnimeVfxEngine.spawnLightningHelix(target.add(0, 105.0, 0), target.add(0, 1.0, 0),
                            18.0f, 4.0f, 20.0f, AnimeLightningRenderer.LightningStyle.GOLD_WHITE,
                            0.14f * Math.max(0.5f, fadeOut), 0.32f, 2);
                }
                // 三记余震
                double[] aftershocks = {25.45, 26.85, 28.35};
                // The aftershocks are tested only while this window is open. All three beats
                // (25.45, 26.85, 28.35) lie inside 24.2–31.4s, so each fires once.
                for (double beat : aftershocks) {
                    if (TimelineBeatTracker.crossed(prevT, t, beat) && v > 0.05f) {
                        AnimePostState.triggerShockwave(target, 0.6f, 0.95f, 0.018f * v, 0.09f, 0.01f * v);
                        AnimeCameraController.addShake(0.82f * v, 0.62f * v, 0.45f * v, 0.8f);
                        AnimePostState.pulseBloom(0.5f * v, 0.68f * v, 1.0f, 0.94f, 0.72f);
                        AnimeVfxEngine.spawnLightningCage(target.add(0, 5, 0), 16.0f, 3,
                                AnimeLightningRenderer.LightningStyle.GOLD_WHITE, 0.125f, 0.34f);
                    }
                }
            }
            // ---- 收尾三记闪光，最后一记最强 ----
            double[] clicks = {33.86, 34.12, 34.36};
            for (int c = 0; c < clicks.length; c++) {
                if (TimelineBeatTracker.crossed(prevT, t, clicks[c])) {
                    // The last of the three closing clicks gets full weight and the first two get
                    // 0.62. Example: flash size 3.6 for the last and 2.232 for the others.
                    float w = c == 2 ? 1.0f : 0.62f;
                    // The flash runs for every viewer, while the bloom and shake need v > 0.1.
                    AnimeDynamicLights.flash(cp.add(0, 2, 0), 1.0f, 0.94f, 0.62f, 3.6f * w, 18.0f, 0.22f);
                    if (v > 0.1f) {
                        AnimePostState.pulseBloom(0.35f * w * v, 0.65f * w * v, 1.0f, 0.94f, 0.66f);
                        AnimeCameraController.addShake(0.16f * w * v, 0.24f * w * v, 0.26f * w * v, 0.3f);
                    }
                }
            }

        }
        // The callback removes each light name this driver creates: "_caster", "_tower" and plunge
        // segments #0–#7 (6 are emitted).
        LION_TRACKER.pruneMissing(LIVE, endedId -> {
            String key = "lk_" + endedId;
            AnimeVfxEngine.releaseDomain(key);
            AnimeDynamicLights.removeLight(key + "_caster");
            AnimeDynamicLights.removeLight(key + "_tower");
            for (int i = 0; i < 8; i++) AnimeDynamicLights.removeLight(key + "_plunge#" + i);
        });
    }

    /** 登出时清空各跟踪器，并撤销仍在生效的领域。 */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Each clear passes every tracked id to a callback that releases the domain under the same
        // prefix its driver uses. Trackers then start empty for the next session, so a new cast's
        // first advance sees no stale prior time.
        EXCAL_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("excal_" + id));
        STD_EXCAL_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("std_excal_" + id));
        REMOTE_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("rv_" + id));
        RHONGO_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("rhongo_" + id));
        LION_TRACKER.clear(id -> AnimeVfxEngine.releaseDomain("lk_" + id));
    }
}
