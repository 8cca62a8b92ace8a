package cn.ixvemex.generated.moddd8ecda9.mixin;

import cn.ixvemex.generated.moddd8ecda9.GeneratedMod;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Guards SereneSeasons' {@code hasPrecipitationSeasonal} against a null biome
 * holder. When the holder is null, the answer is computed for the biome at the
 * camera entity (or local player) instead; if no biome can be found,
 * precipitation is allowed. A null return value is also replaced with true.
 */
@Mixin(targets = "sereneseasons.season.SeasonHooks")
public abstract class SeasonHooksNullBiomeMixin {

    private static final Logger ixvemex$LOGGER = LoggerFactory.getLogger(GeneratedMod.MOD_ID);

    /**
     * Both injectors target this descriptor with require = 1, so mixin application fails if the
     * method or its signature changes.
     */
    private static final String SEASONAL_METHOD =
            "hasPrecipitationSeasonal(Lnet/minecraft/world/level/Level;"
                    + "Lnet/minecraft/core/Holder;)Z";

    private static Method ixvemex$seasonalMethod;
    private static boolean ixvemex$seasonalResolved;
    private static boolean ixvemex$warned;

    @Inject(method = SEASONAL_METHOD, at = @At("HEAD"), cancellable = true, require = 1)
    private static void ixvemex$repairNullBiome(Level level, Holder<Biome> biome,
            CallbackInfoReturnable<Boolean> ci) {
        // A non-null holder leaves the original method untouched.
        if (biome != null) {
            return;
        }
        // The warning is logged only once per session.
        if (!ixvemex$warned) {
            ixvemex$warned = true;
            ixvemex$LOGGER.warn("[" + GeneratedMod.MOD_ID + "] 检测到静谧四季的雨渲染补丁内部数据为空"
                    + "（它自己的 renderSnowAndRain_getBiome 钩子没有生效），本模组接管这一项判断，"
                    + "改为按相机所在位置的真实生物群系来决定，以免整片雨消失。");
        }
        Holder<Biome> probe = ixvemex$probeBiome(level);
        if (probe == null) {
            // With no biome to consult, rain is allowed.
            ci.setReturnValue(Boolean.TRUE);
            return;
        }
        // Re-invokes the same method with a real holder; the HEAD injector returns at once on that
        // nested call because the biome is then non-null.
        Boolean seasonal = ixvemex$askSeasonal(level, probe);
        if (seasonal != null) {
            ci.setReturnValue(seasonal);
            return;
        }
        Biome raw = probe.m_203334_();
        // Falls back to the vanilla precipitation flag; a null biome also counts as allowing rain.
        ci.setReturnValue(raw == null || raw.m_264473_());
    }

    /** Replaces a null return value with true. */
    @Inject(method = SEASONAL_METHOD, at = @At("RETURN"), cancellable = true, require = 1)
    private static void ixvemex$nullSafeReturn(Level level, Holder<Biome> biome,
            CallbackInfoReturnable<Boolean> ci) {
        // The original Boolean may be null, which would fail when unboxed to the primitive return.
        if (ci.getReturnValue() == null) {
            ci.setReturnValue(Boolean.TRUE);
        }
    }

    /**
     * The biome at the camera entity, or at the local player if there is no
     * camera entity. Null off the client level or when neither is available.
     */
    private static Holder<Biome> ixvemex$probeBiome(Level level) {
        try {
            // Only client-side levels are probed, because the anchor comes from the client's
            // camera or player.
            if (level == null || !level.m_5776_()) {
                return null;
            }
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) {
                return null;
            }
            Entity anchor = mc.m_91288_();
            if (anchor == null) {
                anchor = mc.f_91074_;
            }
            if (anchor == null) {
                return null;
            }
            return level.m_204166_(anchor.m_20183_());
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Calls SereneSeasons' own gate reflectively; returns null if it cannot be
     * found, fails, or returns anything but a Boolean.
     */
    private static Boolean ixvemex$askSeasonal(Level level, Holder<Biome> biome) {
        // Lookup is tried only once; a failure is cached as null and never retried.
        if (!ixvemex$seasonalResolved) {
            ixvemex$seasonalResolved = true;
            try {
                Class<?> hooks = Class.forName("sereneseasons.season.SeasonHooks");
                Method found = hooks.getMethod("hasPrecipitationSeasonal", Level.class,
                        Holder.class);
                found.setAccessible(true);
                ixvemex$seasonalMethod = found;
            } catch (Throwable t) {
                ixvemex$seasonalMethod = null;
            }
        }
        Method method = ixvemex$seasonalMethod;
        if (method == null) {
            return null;
        }
        try {
            Object out = method.invoke(null, level, biome);
            // Any non-Boolean result, including null, is reported as unknown.
            return out instanceof Boolean b ? b : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
