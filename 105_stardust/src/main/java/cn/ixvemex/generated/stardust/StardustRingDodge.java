/*
 * Runs the ring's three server-side movement abilities (dodge, airborne boost and downward slam),
 * keeping their cooldowns and the slam flag in the player's persistent data tag. Each request
 * method first checks that the ring is equipped and that the player is not a spectator. It then
 * applies its own cooldown, and boost and slam also need index 9 of learned and a dust payment.
 * tick must run every tick so the countdowns fall and an active slam keeps accelerating.
 * onFallImpact ends a slam on its fall hit by swapping that damage for half.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/**
 * 闪星戒：闪避、空中升空、下坠重击。服务端驱动，物品在饰品槽(Curios)中生效。
 *
 *   闪避       — 冷却 + 饥饿消耗 + 音效/粒子
 *   空中升空   — 消耗星沙，向上施加 +0.46 速度
 *   下坠重击   — 消耗星沙，向下猛坠；落地时摔落伤害减半
 */
public final class StardustRingDodge {
    private StardustRingDodge() {}

    public static final int DODGE_TAP_WINDOW = 5;          // 双击判定窗口
    public static final int DODGE_MAX_CD = 20;             // 闪避cd(tick)
    public static final double DODGE_SPEED = 1.7;          // 冲刺速度（方块/tick）
    public static final float DODGE_EXHAUSTION = 0.3F;     // 饥饿消耗

    public static final int BOOST_DUST_COST = 4;            // 升空消耗星沙
    public static final int BOOST_TICKS = 6;                // 升空持续tick数
    public static final double BOOST_INITIAL = 0.46;        // 首tick直接施加的速度
    public static final double BOOST_TICK_ADD = 0.05;       // 后续每tick叠加
    public static final double BOOST_CAP = 0.8;             // 上升速度上限
    public static final int BOOST_COOLDOWN = 40;            // 升空cd(tick)

    public static final int SLAM_DUST_COST = 4;             // 下坠消耗星沙
    public static final int SLAM_DUST_COST_MASTERED = 3;    // 精通后
    public static final double SLAM_INITIAL = 2.4;          // 猛坠速度
    public static final double SLAM_EXTRA_GRAVITY = 0.1;    // 下坠每tick额外下冲
    public static final double SLAM_MAX_SPEED = 4.2;        // 下坠最快速度
    public static final int SLAM_COOLDOWN = 15;             // 下坠cd(tick)

    /** 存于玩家持久化数据中的键 */
    private static final String DODGE_CD = "StardustRingDodgeCooldown";
    /**
     * Unlike the countdown keys, the two LastTick keys hold a game time, so their cooldowns are
     * measured as now minus the stored value and need no per-tick upkeep.
     */
    private static final String LAST_DODGE = "StardustRingDodgeLastTick";
    private static final String LAST_BOOST = "StardustRingBoostLastTick";
    private static final String SLAM_CD = "StardustRingSlamCooldown";
    private static final String SLAM_ACTIVE = "StardustRingSlamActive";

    /** 每tick调用：倒计时 + 下坠下冲 */
    public static void tick(Player player) {
        CompoundTag tag = player.getPersistentData();
        // Each countdown drops by one per call and stops at zero; requestDodge and requestSlam
        // treat any value above zero as still cooling down.
        int cd = tag.m_128451_(DODGE_CD);
        if (cd > 0) tag.m_128405_(DODGE_CD, cd - 1);
        int slamCd = tag.m_128451_(SLAM_CD);
        if (slamCd > 0) tag.m_128405_(SLAM_CD, slamCd - 1);

        // The countdowns above run every call, but only an active slam is pushed further.
        if (!tag.m_128471_(SLAM_ACTIVE)) return;
        if (player.m_20096_() || player.m_20069_() || player.m_150110_().f_35935_) {
            tag.m_128379_(SLAM_ACTIVE, false); // 落地、入水或飞行时结束下坠状态
            return;
        }
        Vec3 m = player.m_20184_();
        // Adds 0.1 downward per tick up to the cap and keeps horizontal motion: a slam starting at
        // -2.4 reaches -4.2 after 18 ticks, after which this branch is skipped.
        if (m.f_82480_ > -SLAM_MAX_SPEED) {
            player.m_20334_(m.f_82479_, Math.max(m.f_82480_ - SLAM_EXTRA_GRAVITY, -SLAM_MAX_SPEED), m.f_82481_);
            player.f_19812_ = true;
        }
    }

    /** 客户端请求：闪避。须装备闪星戒，非旁观者，且不在冷却中。 */
    public static void requestDodge(ServerPlayer player) {
        if (!CuriosCompat.hasEquippedItem(player, StardustItems.FLASH_STAR_RING.get())) return;
        if (player.m_5833_()) return;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        // Two gates: the 20-tick countdown, and at least 2 game ticks since the stored dodge time.
        if (tag.m_128451_(DODGE_CD) > 0) return;
        if (now - tag.m_128454_(LAST_DODGE) < 2L) return;
        tag.m_128405_(DODGE_CD, DODGE_MAX_CD);
        tag.m_128356_(LAST_DODGE, now);
        player.m_36399_(DODGE_EXHAUSTION);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11687_, SoundSource.PLAYERS, 0.5F, 1.4F);
        ServerLevel sl = player.m_284548_();
        sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.8), player.m_20189_(), 14, 0.4, 0.45, 0.4, 0.07);
    }

    /** 客户端请求：空中升空喷射。消耗星沙。 */
    public static void requestBoost(ServerPlayer player) {
        if (!CuriosCompat.hasEquippedItem(player, StardustItems.FLASH_STAR_RING.get())) return;
        if (player.m_5833_()) return;
        // Boost and slam both need the mage state and a nonzero entry at index 9 of learned.
        if (!StardustData.isMage(player) || StardustData.learned(player)[9] == 0) return;
        CompoundTag tag = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        // A 40-tick cooldown measured in game time since the last successful boost.
        if (now - tag.m_128454_(LAST_BOOST) < BOOST_COOLDOWN) return;
        // The stored time is written only after spendSkill succeeds, so a failed payment starts no
        // cooldown.
        if (StardustData.dust(player) < BOOST_DUST_COST) return;
        if (!StardustData.spendSkill(player, BOOST_DUST_COST)) return;
        tag.m_128356_(LAST_BOOST, now);
        if (!player.m_150110_().f_35935_) { // 飞行时不施加速度
            Vec3 m = player.m_20184_();
            // Any fall is discarded before adding the lift: falling at -0.5 gives 0.46, rising at
            // 0.2 gives 0.66. The motion packet is sent at once so the client gets the new speed.
            player.m_20334_(m.f_82479_, Math.max(m.f_82480_, 0.0) + BOOST_INITIAL, m.f_82481_);
            player.f_19812_ = true;
            player.f_19864_ = true;
            player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        }
        // Runs even while flying, so a boost also clears fall buildup.
        player.m_183634_();
        ServerLevel sl = player.m_284548_();
        sl.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.1), player.m_20189_(), 8, 0.3, 0.12, 0.3, 0.02);
        sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.6), player.m_20189_(), 6, 0.25, 0.3, 0.25, 0.02);
        player.m_5496_(SoundEvents.f_144243_, 0.5F, 1.5F);
    }

    /** 客户端请求：空中下坠猛击。消耗星沙。 */
    public static void requestSlam(ServerPlayer player) {
        if (!CuriosCompat.hasEquippedItem(player, StardustItems.FLASH_STAR_RING.get())) return;
        if (player.m_5833_()) return;
        if (!StardustData.isMage(player) || StardustData.learned(player)[9] == 0) return;
        if (player.m_20096_() || player.m_150110_().f_35935_ || player.m_20159_()) return;
        CompoundTag tag = player.getPersistentData();
        // An active slam blocks a new one even after the 15-tick cooldown ends, until tick or
        // onFallImpact clears the flag.
        if (tag.m_128451_(SLAM_CD) > 0 || tag.m_128471_(SLAM_ACTIVE)) return;
        int cost = slamCost(player);
        if (StardustData.dust(player) < cost) return;
        if (!StardustData.spendSkill(player, cost)) return;
        tag.m_128405_(SLAM_CD, SLAM_COOLDOWN);
        tag.m_128379_(SLAM_ACTIVE, true);
        Vec3 m = player.m_20184_();
        // Upward motion is dropped before the plunge is added, then clamped: rising at 0.3 gives
        // -2.4, falling at -1.0 gives -3.4, and falling at -2.0 hits the -4.2 cap.
        player.m_20334_(m.f_82479_, Math.max(Math.min(m.f_82480_, 0.0) - SLAM_INITIAL, -SLAM_MAX_SPEED), m.f_82481_);
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        ServerLevel sl = player.m_284548_();
        sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.5), player.m_20189_(), 12, 0.3, 0.5, 0.3, 0.05);
        player.m_5496_(SoundEvents.f_144243_, 0.6F, 0.7F);
    }

    /**
     * Mastery at index 9 lowers the cost from 4 to 3; requestSlam both checks and spends this
     * value.
     */
    public static int slamCost(Player player) {
        return StardustData.mastered(player)[9] != 0
            ? SLAM_DUST_COST_MASTERED : SLAM_DUST_COST;
    }

    /** 下坠状态下的摔落伤害被取消，改为承受一半伤害。 */
    public static void onFallImpact(LivingAttackEvent event) {
        // Skips entities that are not server players and events another handler already cancelled.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) return;
        CompoundTag tag = player.getPersistentData();
        if (!tag.m_128471_(SLAM_ACTIVE)) return;
        // Only fall damage during an active slam is replaced; other hits leave the flag set.
        if (!event.getSource().m_276093_(DamageTypes.f_268671_)) return;
        // Cleared before the damage is reapplied below, so the attack event raised by that new hit
        // returns early here instead of being halved again.
        tag.m_128379_(SLAM_ACTIVE, false);
        float dmg = event.getAmount() * 0.5F;
        event.setCanceled(true);
        ServerLevel sl = player.m_284548_();
        sl.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20227_(0.2), player.m_20189_(), 22, 0.7, 0.3, 0.7, 0.09);
        sl.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.1), player.m_20189_(), 16, 0.8, 0.2, 0.8, 0.08);
        sl.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11913_, SoundSource.PLAYERS, 0.7F, 0.7F);
        // Reapplies half the original amount, so 10 fall damage becomes 5; a zero result applies
        // nothing.
        if (dmg > 0) player.m_6469_(sl.m_269111_().m_268989_(), dmg);
    }
}
