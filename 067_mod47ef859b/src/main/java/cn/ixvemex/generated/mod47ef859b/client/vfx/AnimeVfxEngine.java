/*
 * Static facade that turns visual-effect requests into calls on the client effect subsystems:
 * shader-pack detection, the energy material, post processing, atmosphere domains, dynamic lights,
 * Photon effects, hitstop, camera motion and lightning. Most methods forward their arguments
 * unchanged, and some add a fixed extra argument that the subsystem method expects. The two Noble
 * Phantasm methods clamp a power value and spread it, scaled, across several subsystems at once,
 * picking colours and styles from the energy preset. clearAll resets the stored state of those
 * subsystems, so effects queued before it do not carry over.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx;

import cn.ixvemex.generated.mod47ef859b.client.ShaderCompatRenderTypes;
import cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeCameraController;
import cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeHitstopManager;
import cn.ixvemex.generated.mod47ef859b.client.vfx.compat.KilaGraphBridge;
import cn.ixvemex.generated.mod47ef859b.client.vfx.compat.LDLib2Bridge;
import cn.ixvemex.generated.mod47ef859b.client.vfx.compat.Photon2Bridge;
import cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeGroundScorchManager;
import cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer;
import cn.ixvemex.generated.mod47ef859b.client.vfx.lighting.AnimeDynamicLights;
import cn.ixvemex.generated.mod47ef859b.client.vfx.post.AnimePostState;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * 动漫特效统一门面 —— 生成的 skill/boss 代码只需 import 这一个类。
 */
public final class AnimeVfxEngine {

    /**
     * Private so the class is never instantiated; every member is static and reached through the
     * class name.
     */
    private AnimeVfxEngine() {
    }

    /** 当前是否处于光影包激活状态 */
    public static boolean isIrisShaderActive() {
        // Either detection route is enough: this is true if the local render-type helper or the
        // Photon bridge reports an active shader pack, so code that checks it should expect true
        // when only one of the two sees a pack.
        return ShaderCompatRenderTypes.isShaderPackActive() || Photon2Bridge.isIrisShaderPackInUse();
    }

    /** 是否处于 Iris 阴影渲染通道 */
    public static boolean isShadowPass() {
        // Same either-route rule as the shader check: a shadow pass reported by the local helper
        // or by the Photon bridge makes this true, so callers that skip work in the shadow pass
        // skip it in both cases.
        return ShaderCompatRenderTypes.isShadowPass() || Photon2Bridge.isIrisShadowPass();
    }

    /** 兼容层探测状态 */
    public static boolean isPhoton2Loaded() {
        // These three probes only report what each bridge's isAvailable says; nothing here loads
        // or starts the library.
        return Photon2Bridge.isAvailable();
    }

    public static boolean isLDLib2Loaded() {
        return LDLib2Bridge.isAvailable();
    }

    public static boolean isKilaGraphLoaded() {
        return KilaGraphBridge.isAvailable();
    }

    // ==================== 能量材质系统 ====================

    /** 构造预设能量材质参数 */
    public static cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial.Params energyParams(
            cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset preset) {
        // Params come straight from the preset through fromPreset, so changing a preset's values
        // changes every caller that builds its parameters this way.
        return cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial.Params.fromPreset(preset);
    }

    /** 获取能量材质的 RenderType */
    public static net.minecraft.client.renderer.RenderType prepareEnergy(
            cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial.Params params, float timeSeconds) {
        // The RenderType returned here is the kind of value flushEnergy takes back together with
        // its Params; timeSeconds is passed through unchanged for the material to use.
        return cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial.prepareEnergy(params, timeSeconds);
    }

    /** 提交能量材质渲染批次 */
    public static void flushEnergy(net.minecraft.client.renderer.MultiBufferSource.BufferSource buffers,
            net.minecraft.client.renderer.RenderType type,
            cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial.Params params) {
        // Hands the buffer source, the type and the params to AnimeEnergyMaterial.flush in one
        // call.
        cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyMaterial.flush(buffers, type, params);
    }

    /** 程序化等离子噪声纹理 */
    public static net.minecraft.resources.ResourceLocation plasmaNoiseTexture() {
        // These three getters each return the ResourceLocation that AnimeProceduralTextures gives
        // for one texture, so callers can bind it by name.
        return cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeProceduralTextures.plasmaNoise();
    }

    public static net.minecraft.resources.ResourceLocation slashStreakTexture() {
        return cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeProceduralTextures.slashStreak();
    }

    public static net.minecraft.resources.ResourceLocation radialCoreTexture() {
        return cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeProceduralTextures.radialCore();
    }

    // ==================== 后处理 ====================

    /** 起手闪帧，mode 控制风格 */
    public static void triggerImpactFrame(int durationTicks, AnimePostState.ImpactMode mode,
            @Nullable Vec3 worldCenter, float intensity) {
        // The facade always passes 48f as the last argument; the Noble Phantasm impact calls the
        // same method directly with 54f instead.
        AnimePostState.triggerImpactFrame(durationTicks, mode, worldCenter, intensity, 48f);
    }

    /** 技能命中处径向冲击波波纹 */
    public static void triggerShockwave(Vec3 worldCenter, float durationSec, float maxScreenRadius,
            float distortionStrength, float chromaticKick) {
        // Inserts a fixed 0.11f between distortionStrength and chromaticKick, so callers of this
        // facade cannot change that argument.
        AnimePostState.triggerShockwave(worldCenter, durationSec, maxScreenRadius, distortionStrength, 0.11f,
                chromaticKick);
    }

    /** 能量爆发瞬间的泛光脉冲 */
    public static void pulseBloom(float bloomStrength, float anamorphicStrength, float r, float g, float b) {
        AnimePostState.pulseBloom(bloomStrength, anamorphicStrength, r, g, b);
    }

    /** 蓄力/灌注阶段的持续泛光 */
    public static void sustainBloom(float bloomStrength, float anamorphicStrength, float threshold, float r, float g,
            float b) {
        AnimePostState.sustainBloom(bloomStrength, anamorphicStrength, threshold, r, g, b);
    }

    /** 色差脉冲 */
    public static void pulseChromaticAberration(float strength) {
        AnimePostState.pulseChromaticAberration(strength);
    }

    /** 热浪空气扭曲幅度 */
    public static void sustainHeatShimmer(float amplitude) {
        AnimePostState.sustainHeatShimmer(amplitude);
    }

    // ==================== 领域/色彩包络 ====================

    /** 注册一个领域覆盖效果 */
    public static void pushDomain(String key, AnimeAtmosphereController.DomainStyle style, float weight,
            float ttlSeconds) {
        // The key names the domain entry, and releaseDomain takes the same key to remove it;
        // weight and ttlSeconds go through unchanged.
        AnimeAtmosphereController.pushDomain(key, style, weight, ttlSeconds);
    }

    public static void releaseDomain(String key) {
        AnimeAtmosphereController.releaseDomain(key);
    }

    /** 环境压暗脉冲 */
    public static void pulseAtmosphereDarkening(float darkening, float r, float g, float b, float durationSeconds) {
        AnimeAtmosphereController.pulseDarkening(darkening, r, g, b, durationSeconds);
    }

    // ==================== 动态光源 ====================

    /** 一次性动态光源 */
    public static void flashLight(Vec3 pos, float r, float g, float b, float intensity, float range, float durationSec) {
        // A flash needs no key, unlike putLight, so it cannot be replaced or removed by name
        // later.
        AnimeDynamicLights.flash(pos, r, g, b, intensity, range, durationSec);
    }

    /** 持续动态光源 */
    public static void putLight(String key, Vec3 pos, float r, float g, float b, float intensity, float range,
            float volumetric, float ttlSeconds) {
        // Two false flags are fixed, one after volumetric and one after ttlSeconds, so facade
        // callers cannot turn those options on.
        AnimeDynamicLights.putLight(key, pos, r, g, b, intensity, range, volumetric, false, ttlSeconds, false);
    }

    /** 绑定实体位置的动态光源 */
    public static void attachEntityLight(String key, Entity entity, Vec3 offset, float r, float g, float b,
            float intensity, float range, float ttlSeconds) {
        // Uses 0.4f in the slot after range, a value callers cannot set; the light is tied to the
        // given entity plus offset rather than a fixed position.
        AnimeDynamicLights.attachEntity(key, entity, offset, r, g, b, intensity, range, 0.4f, ttlSeconds);
    }

    /** 沿光束逐节点发光 */
    public static void emitBeamLights(String keyPrefix, Vec3 start, Vec3 end, int nodes, float r, float g, float b,
            float intensity, float range, float ttlSeconds) {
        // keyPrefix names a chain of nodes lights between start and end; 0.55f is passed fixed in
        // the slot after range.
        AnimeDynamicLights.emitBeamChain(keyPrefix, start, end, nodes, r, g, b, intensity, range, 0.55f, ttlSeconds);
    }

    // ==================== Photon 特效接入 ====================

    public static boolean playPhotonEntityFX(net.minecraft.resources.ResourceLocation fxId, Entity entity, Vec3 offset, float scale) {
        // Returns the bridge's boolean as is, with the last flag fixed to true; a false result
        // lets the caller fall back to another effect.
        return Photon2Bridge.playEntityFX(fxId, entity, offset, scale, true);
    }

    public static boolean playPhotonWorldFX(net.minecraft.resources.ResourceLocation fxId, net.minecraft.world.level.Level level, Vec3 worldPos, float scale) {
        // Same as the entity variant but at a fixed world position in the given level.
        return Photon2Bridge.playWorldFX(fxId, level, worldPos, scale, true);
    }

    // ==================== 顿帧（hitstop） ====================

    /** 触发短暂顿帧与微震 */
    public static void triggerHitstop(int durationTicks, float microJitterAmp, float freezeTimeScale) {
        // Arguments pass straight to AnimeHitstopManager.trigger.
        AnimeHitstopManager.trigger(durationTicks, microJitterAmp, freezeTimeScale);
    }

    /** 按顿帧状态缩放后的特效时间步长 */
    public static float effectiveDelta(float rawDtSeconds) {
        return AnimeHitstopManager.getEffectiveDelta(rawDtSeconds);
    }

    // ==================== 相机管理 ====================

    public static void triggerChargeZoom(float zoomInDegrees, float chargeSec) {
        // Zoom and release-burst each pass through to AnimeCameraController; the Noble Phantasm
        // impact uses the burst directly with its own scaled degrees.
        AnimeCameraController.triggerChargeZoom(zoomInDegrees, chargeSec);
    }

    public static void triggerReleaseBurstFov(float burstDegrees, float recoverySec) {
        AnimeCameraController.triggerReleaseBurstFov(burstDegrees, recoverySec);
    }

    /** 镜头偏移包络 */
    public static void pushCameraOffset(float rightMeters, float upMeters, float backMeters, float yawDeg, float pitchDeg,
            float rollDeg, float attackSec, float holdSec, float releaseSec,
            cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeEasing attackEase,
            cn.ixvemex.generated.mod47ef859b.client.vfx.camera.AnimeEasing releaseEase) {
        // The attack, hold and release times and the two easing curves are passed through in the
        // same order the controller takes them.
        AnimeCameraController.pushCameraOffset(rightMeters, upMeters, backMeters, yawDeg, pitchDeg, rollDeg, attackSec,
                holdSec, releaseSec, attackEase, releaseEase);
    }

    public static void addImpactShake(float intensity) {
        AnimeCameraController.addImpactShake(intensity);
    }

    public static void addShake(float lowBand, float midBand, float highBand, float rollScale) {
        AnimeCameraController.addShake(lowBand, midBand, highBand, rollScale);
    }

    public static void addRecoilKick(float pitchDeg, float yawDeg, float rollDeg) {
        AnimeCameraController.addRecoilKick(pitchDeg, yawDeg, rollDeg);
    }

    // ==================== 闪电 ====================

    /** 生成一条电弧 */
    public static void spawnLightningArc(Vec3 start, Vec3 end, cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer.LightningStyle style,
            float thickness, float jitterAmp, float durationSec, int branches) {
        // Forwards to spawnArc with a fixed true flag after branches.
        AnimeLightningRenderer.spawnArc(start, end, style, thickness, jitterAmp, durationSec, branches, true);
    }

    /** 生成螺旋缠绕电弧 */
    public static void spawnLightningHelix(Vec3 start, Vec3 end, float radius, float turns, float twistSpeed,
            cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer.LightningStyle style,
            float thickness, float durationSec, int strands) {
        AnimeLightningRenderer.spawnHelixWrap(start, end, radius, turns, twistSpeed, style, thickness, durationSec, strands);
    }

    /** 生成球形电网罩 */
    public static void spawnLightningCage(Vec3 center, float radius, int boltCount,
            cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer.LightningStyle style,
            float thickness, float durationSec) {
        AnimeLightningRenderer.spawnSphereCage(center, radius, boltCount, style, thickness, durationSec);
    }

    // ==================== 地面灼痕 ====================

    /** 地面灼痕（当前为空操作） */
    public static void stampScorchCrater(Vec3 center, float radius, float durationSec,
            AnimeGroundScorchManager.ScorchStyle style) {
    }

    public static void stampScorchBeam(Vec3 start, Vec3 end, float halfWidth, float durationSec,
            AnimeGroundScorchManager.ScorchStyle style) {
    }

    // ==================== 宝具（Noble Phantasm）专属机制 ====================

    /** 宝具命中主屏打击：闪帧 + 冲击波波纹 + 高 bloom + 重顿帧 + 大震相机 + 主光爆 + 环境压暗 + 闪电绕体 */
    public static void triggerNoblePhantasmImpact(Vec3 impactPos,
            cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset preset, float power) {
        // Missing position or preset makes the whole impact a silent no-op; nothing is triggered
        // partly.
        if (impactPos == null || preset == null) {
            return;
        }
        // Power is clamped to 0.3–1.6 and every later value scales from p. Example with power 1.2:
        // p=1.2, frame intensity min(1, 1.08)=1, shockwave duration 0.66 s, light range 31.2, cage
        // radius 5.04.
        float p = Mth.clamp(power, 0.3f, 1.6f);
        // Two presets map to crimson ink, two to gold ink, and every other preset falls to
        // black-and-white invert.
        AnimePostState.ImpactMode mode = switch (preset) {
            case ENUMA_ELISH, CALADBOLG -> AnimePostState.ImpactMode.CRIMSON_INK;
            case EXCALIBUR, ISHTAR_VENUS -> AnimePostState.ImpactMode.GOLD_INK;
            default -> AnimePostState.ImpactMode.BW_INVERT;
        };
        // The 0.95 cutoff differs from the hitstop's 1.0: at p=0.97 the impact frame lasts 3 ticks
        // while hitstop lasts 2.
        AnimePostState.triggerImpactFrame(p >= 0.95f ? 3 : 2, mode, impactPos, Math.min(1f, 0.9f * p), 54f);
        AnimePostState.triggerShockwave(impactPos, 0.55f * p, 0.92f, 0.024f * p,
                0.1f + 0.00f, 0.018f * p);
        AnimePostState.pulseBloom(0.95f * p, 1.05f * p, preset.primaryR, preset.primaryG, preset.primaryB);
        // Hitstop passes 0.03f as freezeTimeScale; its duration is 3 ticks only once p reaches 1.
        AnimeHitstopManager.trigger(p >= 1f ? 3 : 2, 0.075f * p, 0.03f);
        AnimeCameraController.triggerReleaseBurstFov(13.5f * p, 0.55f);
        AnimeCameraController.addImpactShake(0.95f * p);
        // The flash sits 1.2 blocks above the impact point; its range is 26p capped at 48, so
        // p=1.6 gives 41.6.
        AnimeDynamicLights.flash(impactPos.add(0, 1.2, 0), preset.primaryR, preset.primaryG, preset.primaryB,
                6.5f * p, Math.min(48f, 26f * p), 0.75f, 1.05f, true);
        // Math.min keeps the darkening amount at or below 0.6 even when p exceeds 1, and the tint
        // is the preset colour scaled to a quarter (a fifth for green).
        AnimeAtmosphereController.pulseDarkening(0.6f * Math.min(1f, p), preset.primaryR * 0.25f,
                preset.primaryG * 0.2f, preset.primaryB * 0.25f, 0.85f);
        // 按宝具区分闪电配色的球形电网
        var boltStyle = switch (preset) {
            case ENUMA_ELISH -> cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer
                    .LightningStyle.CRIMSON_BLACK;
            case CALADBOLG -> cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer
                    .LightningStyle.VIOLET_VOID;
            case EXCALIBUR, ISHTAR_VENUS -> cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer
                    .LightningStyle.GOLD_WHITE;
            case RHONGOMYNIAD, LION_KING -> cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer
                    .LightningStyle.SAPPHIRE_WHITE;
            case EMIYA_TRACE, RHO_AIAS -> cn.ixvemex.generated.mod47ef859b.client.vfx.effects.AnimeLightningRenderer
                    .LightningStyle.EMERALD_CYAN;
        };
        // Six bolts on a cage raised one block above the impact, with radius and thickness growing
        // with p and a fixed 0.34 s duration.
        AnimeLightningRenderer.spawnSphereCage(impactPos.add(0, 1.0, 0), 4.2f * p, 6, boltStyle, 0.14f * p, 0.34f);
    }

    /** 宝具持续主光束：沿光束光源 + 持续泛光 + 领域包络 */
    public static void sustainNoblePhantasmBeam(String key, Vec3 start, Vec3 end,
            cn.ixvemex.generated.mod47ef859b.client.vfx.shader.AnimeEnergyPreset preset, float power) {
        // Any null endpoint or preset skips the beam entirely.
        if (start == null || end == null || preset == null) {
            return;
        }
        // The beam clamps power to 0.25–1.5, a slightly different range from the impact's 0.3–1.6.
        float p = Mth.clamp(power, 0.25f, 1.5f);
        // 沿射线逐节点光源
        AnimeDynamicLights.emitBeamChain(key, start, end, 6, preset.primaryR, preset.primaryG, preset.primaryB,
                4.2f * p, 22f * p, 0.72f, 0.16f);
        // 持续泛光
        AnimePostState.sustainBloom(0.62f * p, 0.58f * p, 0.76f, preset.primaryR, preset.primaryG, preset.primaryB);
        // 按宝具选择领域包络
        var domain = switch (preset) {
            case ENUMA_ELISH -> cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController
                    .DomainStyle.ENUMA_ELISH;
            case EXCALIBUR -> cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController
                    .DomainStyle.EXCALIBUR;
            case ISHTAR_VENUS -> cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController
                    .DomainStyle.ISHTAR_VENUS;
            case RHONGOMYNIAD, LION_KING -> cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController
                    .DomainStyle.RHONGOMYNIAD;
            default -> cn.ixvemex.generated.mod47ef859b.client.vfx.atmosphere.AnimeAtmosphereController
                    .DomainStyle.UBW_DUSK;
        };
        // Domain weight follows p but is capped at 1, and the ttlSeconds value is 0.25.
        AnimeAtmosphereController.pushDomain(key, domain, Math.min(1f, p), 0.25f);
    }

    // ==================== 生命周期 ====================

    /** 清空全部特效状态 */
    public static void clearAll() {
        // Clears the post, atmosphere, light, camera, lightning and scorch state one after
        // another.
        AnimePostState.clearAll();
        AnimeAtmosphereController.clearAll();
        AnimeDynamicLights.clearAll();
        AnimeCameraController.clearAll();
        AnimeLightningRenderer.clearAll();
        AnimeGroundScorchManager.clearAll();
    }
}
