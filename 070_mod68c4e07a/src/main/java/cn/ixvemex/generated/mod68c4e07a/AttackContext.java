/*
 * Holds one scheduled golem swing (golem, locked target, start and hit ticks, retry count,
 * distance threshold, weapon snapshot) and re-checks it at the hit tick through validate. validate
 * runs cheap liveness, dimension and weapon checks first, then a plain squared-distance test, and
 * only when that fails falls back to comparing the bounding-box gap with a reach limit. Returning
 * null means the swing may land; any string is an abort reason for logging. hitTick and
 * retriesLeft are the only mutable fields; retriesLeft starts at 0 because the constructor never
 * sets it.
 */
package cn.ixvemex.generated.mod68c4e07a;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;

/** 一次攻击流程上下文 + 出手前重校验。
 *
 * <p>只在以下情况中止：
 * <ul>
 *   <li>傀儡或目标已死亡/被卸载，或两者不在同一维度；</li>
 *   <li>出手时主手武器已不是锁定的那把（换武器 = 动画被打断）；</li>
 *   <li>距离超出阈值，且碰撞盒间隙（{@link #boundingBoxGapSqr}）也超出武器打击极限
 *       （{@link #meleeReachAttribute} + 目标宽度 + 余量）。</li>
 * </ul> */
public final class AttackContext {

    /** 傀儡自身（动画播放者）。 */
    public final Mob golem;
    /** 锁定目标（起手时记录的引用）。 */
    public final LivingEntity target;
    /** 起手 game time。 */
    public final long startTick;
    /** 预定出手 game time。 */
    public long hitTick;
    /** 剩余重试次数。 */
    public int retriesLeft;

    /** 距离平方阈值：未超出即直接通过。 */
    public final double maxDistSqr;

    /** 起手时主手物品快照（换武器判定）。 */
    public final ItemStack weaponSnapshot;

    public AttackContext(Mob golem, LivingEntity target, long startTick, long hitTick,
                         double maxDistSqr, ItemStack weaponSnapshot) {
        this.golem = golem;
        this.target = target;
        this.startTick = startTick;
        this.hitTick = hitTick;
        this.maxDistSqr = maxDistSqr;
        this.weaponSnapshot = weaponSnapshot;
    }

    /** 出手前校验。返回 null 表示可以挥下；否则返回中止原因（供日志）。 */
    public String validate() {
        // Checks run in order and return on the first failure, so the reported reason is the
        // earliest one that applies.
        if (golem.m_213877_() || !golem.m_6084_()) return "傀儡在动画播放期间死亡/被卸载";
        if (target.m_213877_() || !target.m_6084_()) return "目标提前死亡/被卸载";
        if (golem.m_9236_() != target.m_9236_()) return "目标已不在同一维度";
        if (!ItemStack.m_41656_(weaponSnapshot, golem.m_21205_())) return "出手后主手物品已更换（动画被打断）";
        // 先判距离平方阈值（多数出手在此返回）
        if (golem.m_20280_(target) <= maxDistSqr) return null;
        // 超出阈值时再按武器打击极限与碰撞盒间隙判定
        String fail = validateAgainstWeaponReach();
        return fail == null ? null : "目标已脱离攻击范围（" + fail + "，动画挥空）";
    }

    /** @return null=在打击极限内；否则=失败原因（供日志）。 */
    private String validateAgainstWeaponReach() {
        // 属性无效时按原版 3.0 格
        double reach = meleeReachAttribute();
        // NaN from a failed attribute read fails isFinite, so it falls to 3.0 just like a zero or
        // negative reach.
        double effReach = Double.isFinite(reach) && reach > 0.0 ? reach : 3.0;
        // 额外余量：负数/NaN 当 0
        double extra = AnimConfig.HIT_FRAME_EXTRA_RANGE_BLOCKS.get();
        if (!Double.isFinite(extra) || extra < 0.0) extra = 0.0;
        // 碰撞盒间隙不超过极限 + 余量即通过
        double limit = Math.sqrt(effReach * effReach + target.m_20205_()) + extra;
        double gapSqr = boundingBoxGapSqr();
        // Compares squares, so no square root is taken of the gap on the passing path.
        if (gapSqr <= limit * limit) return null;
        // The message recomputes the limit without the extra margin and names which reach source
        // was used.
        return String.format("间隙 %.1f 格 > 极限 %.1f + 余量 %.1f 格（极限距离取%s）",
                Math.sqrt(Math.max(gapSqr, 0.0)), Math.sqrt(Math.max(effReach * effReach + target.m_20205_(), 0.0)),
                extra, (Double.isFinite(reach) && reach > 0.0) ? "武器属性" : "原版默认 3.0 格");
    }

    /** 读取傀儡的 Forge ENTITY_REACH 属性；未注册或读取失败返回 NaN，调用方按原版 3.0 兜底。 */
    private double meleeReachAttribute() {
        try {
            Attribute attr = ForgeMod.ENTITY_REACH.get();
            // A null attribute and any throwable both yield NaN, so the caller handles every
            // failure in one place.
            return attr == null ? Double.NaN : golem.m_21133_(attr);
        } catch (Throwable ignored) {
            return Double.NaN;
        }
    }

    /** 两实体碰撞盒的逐轴最近间隙平方和（重叠=0）。 */
    private double boundingBoxGapSqr() {
        AABB a = golem.m_20191_();
        AABB b = target.m_20191_();
        double dx = axisGap(a.f_82288_, a.f_82291_, b.f_82288_, b.f_82291_);
        double dy = axisGap(a.f_82289_, a.f_82292_, b.f_82289_, b.f_82292_);
        double dz = axisGap(a.f_82290_, a.f_82293_, b.f_82290_, b.f_82293_);
        // Squared distance between the boxes' nearest points; for example, per-axis gaps of 1, 0
        // and 2 give 5, and touching or overlapping boxes give 0.
        return dx * dx + dy * dy + dz * dz;
    }

    /** 两区间在一轴上的间隙（重叠=0）。 */
    private static double axisGap(double min1, double max1, double min2, double max2) {
        // Example: intervals [0,1] and [2,3] give 1 from the second branch; [0,2] and [1,3]
        // overlap and give 0.
        if (max2 < min1) return min1 - max2;
        if (max1 < min2) return min2 - max1;
        return 0.0;
    }
}
