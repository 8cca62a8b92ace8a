/*
 * Three hooks run inside the same `Library` init call and share the static fields below. The
 * `sqrt` hook records the raw channel count. The first pool hook records the vanilla and raised
 * static limits. The streaming hook raises its own pool and then logs a summary of everything the
 * other two hooks stored, so it expects them to have run before it. A hook that never fires leaves
 * its fields at -1, and the summary shows that as "unknown".
 */
package cn.ixvemex.generated.swarmdrones.mixin;

import cn.ixvemex.generated.swarmdrones.config.SwarmConfig;

import com.mojang.blaze3d.audio.Library;

import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * 抬升 OpenAL 的静态(static)与流式(streaming)发声通道池上限。
 *
 * <p>在 {@code Library#init} 中用 {@code @ModifyArg} 改写两个 {@code CountingChannelPool} 的构造参数，
 * 只升不降：两个池都取 {@code max(原值, clamp(配置值, 8, 1024))}；配置值 ≤ 0 时保持原版。
 *
 * <p>各注入点均为 {@code require = 0}，目标不存在时不会报错；抬升过程中的异常被捕获并退回原版通道数。
 */
@Mixin(Library.class)
@OnlyIn(Dist.CLIENT)
public abstract class LibrarySoundChannelMixin {

    /** 配置值的上界。 */
    private static final int SWARMDRONES_MAX_BOOST = 1024;

    /** 配置值的下界。 */
    private static final int SWARMDRONES_MIN_BOOST = 8;

    private static final Logger SWARMDRONES_AUDIO_LOGGER = LoggerFactory.getLogger("swarm_drones/audio");

    /** 原版 channelCount，只用于审计日志。 */
    private static int swarmdrones$rawChannelCount = -1;

    /**
     * Vanilla static pool size, kept only for the summary; -1 means the static hook has not run.
     */
    private static int swarmdrones$vanillaStaticLimit = -1;

    /**
     * Static pool size after raising, kept only for the summary; -1 until the static hook runs.
     */
    private static int swarmdrones$boostedStaticLimit = -1;

    /**
     * 把 {@code Mth.sqrt} 的实参原样回传，只为在 init 中捕获原始通道数。
     */
    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;sqrt(F)F"),
            index = 0,
            require = 0)
    private float swarmdrones$captureChannelCount(float countAsFloat) {
        try {
            // The cast drops any fraction, so 32.0f is stored as 32.
            swarmdrones$rawChannelCount = (int) countAsFloat;
        } catch (Throwable ignored) {
            // 审计用，捕获失败不应影响音频初始化
        }
        // Returning the same value leaves the `sqrt` input unchanged, so this hook only observes.
        return countAsFloat;
    }

    /**
     * 固定(static)池，即第 1 个 {@code CountingChannelPool} 的构造参数。
     * 抬到 {@code max(原值, BOOST)}，并记下原版值与抬升后的值。
     */
    @ModifyArg(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/audio/Library$CountingChannelPool;<init>(I)V",
                    ordinal = 0),
            index = 0,
            require = 0)
    private int swarmdrones$boostStaticPool(int vanillaLimit) {
        // Stored before raising so the summary can compare the vanilla and raised sizes.
        swarmdrones$vanillaStaticLimit = vanillaLimit;
        int boosted = swarmdrones$boost(vanillaLimit, "static");
        swarmdrones$boostedStaticLimit = boosted;
        return boosted;
    }

    /**
     * 流式(streaming)池，即第 2 个 {@code CountingChannelPool} 的构造参数。
     * 抬到 {@code max(原值, BOOST)}，随后输出汇总日志。
     */
    @ModifyArg(
            method = "init",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/audio/Library$CountingChannelPool;<init>(I)V",
                    ordinal = 1),
            index = 0,
            require = 0)
    private int swarmdrones$boostStreamingPool(int vanillaLimit) {
        int boosted = swarmdrones$boost(vanillaLimit, "streaming");
        // The summary is logged here because the streaming values are passed in directly, while
        // the static values come from fields.
        swarmdrones$logSummary(vanillaLimit, boosted);
        return boosted;
    }

    /** 通用抬升规则：目标 = clamp(boost)，固定取 {@code max(原值, 目标)} —— 只升不降。 */
    private static int swarmdrones$boost(int vanillaLimit, String poolName) {
        // Any failure, including reading the config, lands in the catch, so audio init always gets
        // a usable count.
        try {
            int configured = SwarmConfig.soundChannelBoost();
            // A value of 0 or below switches raising off for this pool and returns the vanilla
            // size as it is.
            if (configured <= 0) {
                // 关闭：保持原版。
                SWARMDRONES_AUDIO_LOGGER.info("Sound channel pool [{}]: keeping vanilla {} (boost disabled)",
                        poolName, vanillaLimit);
                return vanillaLimit;
            }
            int effective = Mth.m_14045_(configured, SWARMDRONES_MIN_BOOST, SWARMDRONES_MAX_BOOST);
            // Each pool is raised to the same target on its own, not by splitting it. With vanilla
            // static 28, streaming 4 and a target of 128, both pools become 128; a vanilla 247
            // with target 128 stays 247.
            int boosted = Math.max(vanillaLimit, effective);
            SWARMDRONES_AUDIO_LOGGER.info("Sound channel pool [{}]: {} -> {}", poolName, vanillaLimit, boosted);
            return boosted;
        } catch (Throwable t) {
            // 出错时返回原版通道数。
            SWARMDRONES_AUDIO_LOGGER.warn(
                    "Sound channel boost failed for pool [{}], keeping vanilla {}", poolName, vanillaLimit, t);
            return vanillaLimit;
        }
    }

    private static void swarmdrones$logSummary(int vanillaStreamingLimit, int boostedStreamingLimit) {
        // Failures here are swallowed so logging can never disturb sound setup.
        try {
            int raw = swarmdrones$rawChannelCount;
            // A raw count of 0 or below means the capture hook did not supply one.
            String countText = raw > 0 ? String.valueOf(raw) : "unknown";
            // 审计：原版两池之和应等于原始通道数；未捕获到原始值，或静态池处于上下限时不作要求。
            boolean consistent = (raw <= 0)
                    || (swarmdrones$vanillaStaticLimit + vanillaStreamingLimit == raw)
                    || swarmdrones$vanillaStaticLimit >= 255
                    || swarmdrones$vanillaStaticLimit <= SWARMDRONES_MIN_BOOST;
            // With raw 32, static 28 and streaming 4, the sum matches, so consistent=true. The
            // flag is only logged and never changes either pool.
            SWARMDRONES_AUDIO_LOGGER.info(
                    "Sound channels (ALC_MONO_SOURCES={}): static {} -> {}, streaming {} -> {}, consistent={}",
                    countText,
                    swarmdrones$vanillaStaticLimit,
                    swarmdrones$boostedStaticLimit,
                    vanillaStreamingLimit,
                    boostedStreamingLimit,
                    consistent);
        } catch (Throwable ignored) {
            // 审计日志失败不影响音频初始化
        }
    }
}
