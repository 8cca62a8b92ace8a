/*
 * Raises the client's sound channel pool limits during audio library init based on a config value,
 * then logs the result. Three argument hooks fire inside init in call order. The first records the
 * total count passed to the square-root call. The second rewrites the static pool size and stores
 * its before and after values. The third rewrites the streaming pool size and then writes the
 * summary line. The static fields carry state between these hooks. All hooks use require = 0, so a
 * target that is not found leaves init untouched and the recorded fields stay at -1.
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
 * 按配置 {@code soundChannelBoost} 提升原版的声音频道池上限：
 * 配置 ≤ 0 时保持原版；配成正数时先钳到 8..1024，再与原版上限取较大值。仅客户端。
 *
 * <p>{@link Library#init} 里构造两个 {@code CountingChannelPool}：第一个（ordinal 0）是静态池，
 * 第二个（ordinal 1）是流式池；这里改写各自构造参数。另外记下传给 {@code Mth.sqrt} 的总频道数，
 * 两个池都处理完后打一行总结日志。
 */
@OnlyIn(Dist.CLIENT)
@Mixin(Library.class)
public abstract class LibrarySoundChannelMixin {

    /** 配置值的上限。 */
    private static final int SWARMDRONES_MAX_BOOST = 1024;
    /** 配置值的下限。 */
    private static final int SWARMDRONES_MIN_BOOST = 8;
    private static final Logger SWARMDRONES_AUDIO_LOGGER = LoggerFactory.getLogger("swarm_drones/audio");

    /** init 里传给 {@code Mth.sqrt} 的总频道数，仅用于总结日志。 */
    private static int swarmdrones$rawChannelCount = -1;
    /**
     * Static pool limits before and after boosting, kept for the summary that the streaming hook
     * writes; -1 means the static hook has not run.
     */
    private static int swarmdrones$vanillaStaticLimit = -1;
    private static int swarmdrones$boostedStaticLimit = -1;

    /**
     * 记下 init 里 {@code Mth.sqrt} 的参数（总频道数）便于日志汇总；不改值。
     */
    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;sqrt(F)F"),
            index = 0,
            require = 0)
    private float swarmdrones$captureChannelCount(float countAsFloat) {
        try {
            // The float is truncated to an int, for example 255.0 becomes 255; the value passed on
            // is the untouched float.
            swarmdrones$rawChannelCount = (int) countAsFloat;
        } catch (Throwable ignored) {}
        return countAsFloat;
    }

    /**
     * 静态池 CountingChannelPool 构造的 int 参数（init 内第一个 CountingChannelPool.&lt;init&gt;）。
     */
    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/audio/Library$CountingChannelPool;<init>(I)V",
                    ordinal = 0),
            index = 0,
            require = 0)
    private int swarmdrones$boostStaticPool(int vanillaLimit) {
        // Recorded before boosting so the summary can show both the vanilla and the boosted static
        // limit.
        swarmdrones$vanillaStaticLimit = vanillaLimit;
        int next = swarmdrones$boost(vanillaLimit, "static");
        swarmdrones$boostedStaticLimit = next;
        return next;
    }

    /**
     * 流式池同上（init 内第二个 CountingChannelPool.&lt;init&gt;）。
     */
    @ModifyArg(
            method = "init",
            at = @At(value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/audio/Library$CountingChannelPool;<init>(I)V",
                    ordinal = 1),
            index = 0,
            require = 0)
    private int swarmdrones$boostStreamingPool(int vanillaLimit) {
        int next = swarmdrones$boost(vanillaLimit, "streaming");
        // 两个池都处理完了，一次性写总结日志
        swarmdrones$logSummary(vanillaLimit, next);
        return next;
    }

    private static int swarmdrones$boost(int vanillaLimit, String poolName) {
        try {
            int configured = SwarmConfig.soundChannelBoost();
            if (configured <= 0) {
                SWARMDRONES_AUDIO_LOGGER.info("Sound channel pool [{}]: keeping vanilla {} (boost disabled)",
                        poolName, vanillaLimit);
                return vanillaLimit;
            }
            // Worked cases with a vanilla limit of 247: configured 2000 clamps to 1024 and
            // max(247, 1024) gives 1024; configured 4 clamps to 8 and max(247, 8) keeps 247, so a
            // positive config never lowers a pool below vanilla.
            int effective = Mth.m_14045_(configured, SWARMDRONES_MIN_BOOST, SWARMDRONES_MAX_BOOST);
            int boosted = Math.max(vanillaLimit, effective);
            SWARMDRONES_AUDIO_LOGGER.info("Sound channel pool [{}]: {} -> {}", poolName, vanillaLimit, boosted);
            return boosted;
        } catch (Throwable t) {
            // 出错兜底：原版上限原样返回，频道池行为不变
            SWARMDRONES_AUDIO_LOGGER.warn("Sound channel boost failed for pool [{}], keeping vanilla {}",
                    new Object[]{poolName, vanillaLimit, t});
            return vanillaLimit;
        }
    }

    /** 两个池都处理完后调一次：把总频道数与静态/流式池的前后值串成一行总结日志。 */
    private static void swarmdrones$logSummary(int vanillaStreamingLimit, int boostedStreamingLimit) {
        try {
            int raw = swarmdrones$rawChannelCount;
            // A non-positive count, including the initial -1 when the capture hook never ran, is
            // printed as unknown.
            String countText = raw > 0 ? String.valueOf(raw) : "unknown";
            // The consistent flag only affects the log text. It is true when the total is unknown,
            // when the two vanilla limits add up to it (e.g. 247 + 8 = 255), or when the static
            // limit sits at either bound.
            boolean consistent = raw <= 0
                    || (swarmdrones$vanillaStaticLimit + vanillaStreamingLimit) == raw
                    // 静态池处于原版的上下限时，两池之和不必等于总频道数
                    || swarmdrones$vanillaStaticLimit >= 255
                    || swarmdrones$vanillaStaticLimit <= SWARMDRONES_MIN_BOOST;
            // If the static hook did not run, its two values print as -1.
            SWARMDRONES_AUDIO_LOGGER.info(
                    "Sound channels (ALC_MONO_SOURCES={}): static {} -> {}, streaming {} -> {}, consistent={}",
                    countText,
                    swarmdrones$vanillaStaticLimit,
                    swarmdrones$boostedStaticLimit,
                    vanillaStreamingLimit,
                    boostedStreamingLimit,
                    consistent);
        } catch (Throwable ignored) { /* 总结日志失败不影响业务 */ }
    }
}
