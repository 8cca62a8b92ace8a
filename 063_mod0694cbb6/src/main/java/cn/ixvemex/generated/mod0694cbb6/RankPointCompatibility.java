/*
 * Runs rank point updates so that one kind of NullPointerException, recognised from its stack
 * trace as a missing rank capability, is reported through RepeatedWarnings instead of escaping. A
 * rank whose update failed that way is remembered by identity through a weak reference and skipped
 * on every later update. Any other NullPointerException is rethrown unchanged. The weak references
 * let a discarded rank be collected, after which its entry is pruned.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class RankPointCompatibility {
    /**
     * Both the lookup and the append synchronize on this list.
     */
    private static final List<WeakReference<IConcentrationRank>> FAILED_RANKS = new ArrayList<>();

    public static void addRankPoint(IConcentrationRank rank, DamageSource source) {
        update(rank, () -> rank.addRankPoint(source));
    }

    public static void addRankPoint(IConcentrationRank rank, LivingEntity entity, long points) {
        update(rank, () -> rank.addRankPoint(entity, points));
    }

    private static void update(IConcentrationRank rank, Runnable update) {
        // A rank already recorded gets no update at all, so damage handling goes on without rank
        // points for it.
        if (isFailed(rank)) return;
        if (!run(update)) {
            synchronized (FAILED_RANKS) {
                FAILED_RANKS.add(new WeakReference<>(rank));
            }
        }
    }

    private static boolean isFailed(IConcentrationRank rank) {
        synchronized (FAILED_RANKS) {
            Iterator<WeakReference<IConcentrationRank>> iterator = FAILED_RANKS.iterator();
            boolean failed = false;
            while (iterator.hasNext()) {
                IConcentrationRank previous = iterator.next().get();
                // Cleared references are removed during the scan, so collected ranks do not pile
                // up in the list.
                if (previous == null) iterator.remove();
                else if (previous == rank) failed = true;
            }
            return failed;
        }
    }

    static boolean run(Runnable update) {
        try {
            update.run();
            return true;
        } catch (NullPointerException failure) {
            if (!isMissingRankCapability(failure)) throw failure;
            RepeatedWarnings.warn(RepeatedWarnings.Kind.RANK_POINT,
                    "拔刀剑评分遇到缺失的能力数据，已暂停该评分对象的后续更新，伤害结算继续；重新创建评分对象后恢复（已省略重复空指针堆栈）。");
            return false;
        }
    }

    static boolean isMissingRankCapability(NullPointerException failure) {
        StackTraceElement[] trace = failure.getStackTrace();
        // An exception without stack frames, which the JVM may produce for frequently repeated
        // exceptions, cannot be matched and is rethrown.
        if (trace.length == 0) return false;
        // First form: the null came from LazyOptional.orElseGet called directly by addRankPoint.
        if (trace.length >= 2
                && trace[0].getClassName().equals("net.minecraftforge.common.util.LazyOptional")
                && trace[0].getMethodName().equals("orElseGet")
                && isRankUpdate(trace[1])) {
            return true;
        }
        // Second form: addRankPoint is the top frame, and the helpful NullPointerException message
        // names the talent field read from a null orElseGet result.
        return isRankUpdate(trace[0])
                && ("Cannot read field \"talent\" because the return value of "
                + "\"net.minecraftforge.common.util.LazyOptional.orElseGet(net.minecraftforge.common.util.NonNullSupplier)\" is null")
                .equals(failure.getMessage());
    }

    private static boolean isRankUpdate(StackTraceElement frame) {
        String caller = frame.getClassName();
        return (caller.equals("mods.flammpfeil.slashblade.capability.concentrationrank.ConcentrationRank")
                || caller.equals("mods.flammpfeil.slashblade.capability.concentrationrank.IConcentrationRank"))
                && frame.getMethodName().equals("addRankPoint");
    }

    private RankPointCompatibility() {
    }
}
