/*
 * Each public method checks isAvailable(), then hands the call to the nested Impl class inside a
 * try that turns any Throwable into false (or a no-op), so callers can use their own fallback.
 * Client setup registers Impl's light provider once. After that, Photon 2 calls Impl.submitLights
 * every frame, which copies every active light in AnimeDynamicLights into a slot from the sink.
 * The FX methods look up an FX by id and start either an entity-bound executor or a block-anchored
 * executor with a sub-block offset.
 */
package cn.ixvemex.generated.mod47ef859b.client.vfx.compat;

import cn.ixvemex.generated.mod47ef859b.client.vfx.lighting.AnimeDynamicLights;

import com.lowdragmc.photon.client.compat.iris.IrisCompat;
import com.lowdragmc.photon.client.fx.BlockEffectExecutor;
import com.lowdragmc.photon.client.fx.EntityEffectExecutor;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.client.light.DynamicLight;
import com.lowdragmc.photon.client.light.LightProvider;
import com.lowdragmc.photon.client.light.LightSink;
import com.lowdragmc.photon.client.light.PhotonLights;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可选的 Photon 2 集成：播放 Photon 2 FX、发射动态光，并把 {@link AnimeDynamicLights} 接入
 * Photon 2 的 GPU 动态光照。当 {@code photon} mod 缺失时整个 bridge no-op，各方法返回 false。
 *
 * <p>类隔离：所有 Photon 2 类只在内部持有类 {@link Impl} 中引用，仅在 {@link #isAvailable()} 通过后才被解析。
 * {@link #isAvailable()} 返回一个 volatile cache 的 boolean，避免重复查询 mod 列表。
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT)
public final class Photon2Bridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("FateVfx/Photon2");

    /**
     * A boxed Boolean gives three states: null means the mod list has not been queried yet. Two
     * threads racing here both compute and store the same value.
     */
    private static volatile Boolean loadedCache;
    /**
     * This only becomes true after addProvider returns normally, so a failed registration is tried
     * again on the next call instead of being marked done.
     */
    private static volatile boolean providerRegistered;

    private Photon2Bridge() {
    }

    public static boolean isAvailable() {
        // The volatile field is read once into a local, so the null check and the returned value
        // come from the same read.
        Boolean cached = loadedCache;
        if (cached != null) {
            return cached;
        }
        boolean loaded = ModList.get().isLoaded("photon");
        loadedCache = loaded;
        return loaded;
    }

    /** 当 Photon 2 的 GPU 动态光总开关开启时返回 true（否则我们的灯不会投出）。 */
    public static boolean isDynamicLightingActive() {
        if (!isAvailable()) {
            return false;
        }
        // Throwable is caught instead of Exception, so linkage errors such as NoClassDefFoundError
        // or NoSuchMethodError from the Photon 2 classes also give false rather than crashing the
        // caller.
        try {
            return Impl.isLightsEnabled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 当 Photon 2 体积光开启时返回 true。 */
    public static boolean isVolumetricEnabled() {
        if (!isAvailable()) {
            return false;
        }
        try {
            return Impl.isVolumetricEnabled();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 当 Iris 光影包已启用时返回 true。 */
    public static boolean isIrisShaderPackInUse() {
        if (!isAvailable()) {
            return false;
        }
        try {
            return Impl.isIrisShaderPackInUse();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 当 Iris 当前处于投影（shadow map）渲染阶段时返回 true。 */
    public static boolean isIrisShadowPass() {
        if (!isAvailable()) {
            return false;
        }
        try {
            return Impl.isIrisShadowPass();
        } catch (Throwable ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers registration to the main thread after parallel setup. The method is
        // also synchronized, so a direct call racing with this one cannot add the provider twice.
        event.enqueueWork(Photon2Bridge::ensureLightProviderRegistered);
    }

    /**
     * 向 Photon 2 注册我们的 {@link LightProvider}。
     * 不重复（幂等）。当 Photon 2 缺失或注册失败时保持安全。
     */
    public static synchronized void ensureLightProviderRegistered() {
        if (providerRegistered || !isAvailable()) {
            return;
        }
        try {
            Impl.registerProvider();
            providerRegistered = true;
            // This calls Impl.isVolumetricEnabled directly rather than the guarded wrapper. It is
            // still inside the try, so a failure here is logged as a registration warning even
            // though the provider was already added and the flag is set.
            LOGGER.info("[FateVFX] Connected AnimeDynamicLights to Photon 2 GPU Dynamic Lighting (volumetric={}).", Impl.isVolumetricEnabled());
        } catch (Throwable t) {
            LOGGER.warn("[FateVFX] Failed to register Photon 2 LightProvider, falling back to native block-light boost.", t);
        }
    }

    /**
     * 通过 {@link PhotonLights#flash(DynamicLight, int)} 在世界坐标发射一道瞬时点光（持续至少 1 tick）。
     * Photon 动态光关闭或缺失时返回 false。
     */
    public static boolean flashNativeLight(double x, double y, double z, float r, float g, float b, float intensity, float range, float sourceRadius, boolean castShadows, float volumetric, int durationTicks) {
        if (!isAvailable()) {
            return false;
        }
        try {
            // This can be false even when Photon 2 is loaded: Impl.flash returns false without
            // emitting anything when Photon's lights are switched off.
            return Impl.flash(x, y, z, r, g, b, intensity, range, sourceRadius, castShadows, volumetric, durationTicks);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * 跟随实体播放 Photon 2 FX。FX 未找到、参数为 null 或 Photon 2 缺失时返回 false。
     *
     * @param fxId       Photon 2 {@code FX} 注册 id
     * @param entity     attach 目标
     * @param offset     偏移，null 表示不设置
     * @param scale      uniform scale；不大于 0 或约等于 1 时不设置
     * @param allowMulti 同一 id 多个实例是否叠加
     */
    public static boolean playEntityFX(ResourceLocation fxId, Entity entity, Vec3 offset, float scale, boolean allowMulti) {
        if (!isAvailable() || fxId == null || entity == null) {
            return false;
        }
        try {
            return Impl.playEntityFX(fxId, entity, offset, scale, allowMulti);
        } catch (Throwable t) {
            // Only the message is logged, at debug level, so a repeatedly failing FX does not
            // flood the log with stack traces.
            LOGGER.debug("[FateVFX] Skipped Photon 2 entity FX {}: {}", fxId, t.getMessage());
            return false;
        }
    }

    /**
     * 在固定世界位置播放 Photon 2 FX。
     * 与 {@link #playEntityFX} 不同，不需要实体 handle。
     */
    public static boolean playWorldFX(ResourceLocation fxId, Level level, Vec3 worldPos, float scale, boolean allowMulti) {
        if (!isAvailable() || fxId == null || level == null || worldPos == null) {
            return false;
        }
        try {
            return Impl.playWorldFX(fxId, level, worldPos, scale, allowMulti);
        } catch (Throwable t) {
            LOGGER.debug("[FateVFX] Skipped Photon 2 world FX {}: {}", fxId, t.getMessage());
            return false;
        }
    }

    /** 持有 Photon 2 调用的内部类，使 JVM 只在 guard 通过后才解析 Photon 2 类。 */
    private static final class Impl {
        /**
         * One stored method reference is used, so every registration passes the same LightProvider
         * instance.
         */
        private static final LightProvider PROVIDER = Impl::submitLights;

        static boolean isLightsEnabled() {
            return PhotonLights.isEnabled();
        }

        static boolean isVolumetricEnabled() {
            return PhotonLights.isVolumetricEnabled();
        }

        static boolean isIrisShaderPackInUse() {
            return IrisCompat.isUsingShaderPack();
        }

        static boolean isIrisShadowPass() {
            return IrisCompat.isShadowPass();
        }

        static void registerProvider() {
            PhotonLights.addProvider(PROVIDER);
        }

        /** Photon 2 的逐帧回调；把我们当前有效的灯转成 Photon 2 dynamic light。 */
        private static void submitLights(LightSink sink, float partialTick) {
            // This early exit skips the per-light iteration and the lambda call entirely on frames
            // with no active lights.
            if (!AnimeDynamicLights.hasActiveLights()) {
                return;
            }
            AnimeDynamicLights.forEachActiveLight((x, y, z, r, g, b, intensity, range, sourceRadius, shadows, volumetric) -> {
                // If the sink hands out no slot, only this light is dropped. Later lights in the
                // same iteration still call next().
                DynamicLight dl = sink.next();
                if (dl == null) {
                    return;
                }
                // The slot is reset before it is reconfigured as a point light. enabled is a field
                // set outside the builder chain, so it is assigned separately afterwards.
                dl.reset().point().at(x, y, z).color(r, g, b).intensity(intensity).range(range).sourceRadius(sourceRadius).shadows(shadows).volumetric(volumetric);
                dl.enabled = true;
            }, partialTick);
        }

        static boolean flash(double x, double y, double z, float r, float g, float b, float intensity, float range, float sourceRadius, boolean castShadows, float volumetric, int durationTicks) {
            if (!PhotonLights.isEnabled()) {
                return false;
            }
            DynamicLight light = new DynamicLight().point().at(x, y, z).color(r, g, b).intensity(intensity).range(range).sourceRadius(sourceRadius).shadows(castShadows).volumetric(volumetric);
            // Durations of zero or less are clamped to one tick, e.g. durationTicks = 0 or -5 both
            // flash for 1 tick.
            PhotonLights.flash(light, Math.max(1, durationTicks));
            return true;
        }

        static boolean playEntityFX(ResourceLocation fxId, Entity entity, Vec3 offset, float scale, boolean allowMulti) {
            FX fx = FXHelper.getFX(fxId);
            if (fx == null) {
                return false;
            }
            // The executor uses the entity's own level, with AutoRotate.NONE, so the FX follows
            // the entity's position but not its facing.
            EntityEffectExecutor exec = new EntityEffectExecutor(fx, entity.level(), entity, EntityEffectExecutor.AutoRotate.NONE);
            if (offset != null) {
                exec.setOffset(new Vector3f((float) offset.x, (float) offset.y, (float) offset.z));
            }
            // The scale is applied only when it is positive and differs from 1 by more than 0.001.
            // For example, 2.0 sets (2, 2, 2), while 1.0005, 0 and -3 leave the executor's
            // default.
            if (scale > 0f && Math.abs(scale - 1f) > 0.001f) {
                exec.setScale(new Vector3f(scale, scale, scale));
            }
            exec.setAllowMulti(allowMulti);
            // start() comes after offset, scale and multi-instance settings, so the FX begins with
            // its final configuration.
            exec.start();
            return true;
        }

        static boolean playWorldFX(ResourceLocation fxId, Level level, Vec3 worldPos, float scale, boolean allowMulti) {
            FX fx = FXHelper.getFX(fxId);
            if (fx == null) {
                return false;
            }
            // 以包含 worldPos 的方块为锚，offset 取 worldPos 相对该方块中心的差值。
            BlockPos bp = BlockPos.containing(worldPos);
            // The executor is anchored to a block position, not a free point, so the exact spot
            // has to be recovered through the offset below.
            BlockEffectExecutor exec = new BlockEffectExecutor(fx, level, bp);
            // State checking is turned off for this block-anchored executor.
            exec.setCheckState(false);
            // The offset is measured from the block centre. For example, worldPos (10.2, 64.9,
            // -3.4) lies in block (10, 64, -4), so the offset is (10.2-10-0.5, 64.9-64-0.5,
            // -3.4+4-0.5) = (-0.3, 0.4, 0.1).
            exec.setOffset(new Vector3f((float) (worldPos.x - bp.getX() - 0.5), (float) (worldPos.y - bp.getY() - 0.5), (float) (worldPos.z - bp.getZ() - 0.5)));
            // Same scale rule as the entity path: a non-positive scale or one within 0.001 of 1
            // leaves the default.
            if (scale > 0f && Math.abs(scale - 1f) > 0.001f) {
                exec.setScale(new Vector3f(scale, scale, scale));
            }
            exec.setAllowMulti(allowMulti);
            exec.start();
            return true;
        }
    }
}
