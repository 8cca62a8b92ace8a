/*
 * Performs a ground-stomp area attack in two stages. stomp immediately damages and flings living
 * things within a sphere, and it records every breakable block position in that sphere as a queue
 * in the caster's persistent data. tick must then be called for the caster each server tick, and
 * it breaks up to 350 queued blocks per call. The queue is a long array of packed positions with
 * the dimension id stored beside it. Repeated stomps append to the queue, and a change of
 * dimension discards it. cast is the player entry point: it picks the big or small variant and
 * sends a status message.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class RegulusStomp {

    private RegulusStomp() {}

    // 普通跺脚：8 格，巨额真伤；大跺脚：18 格，超巨额真伤。
    private static final int SMALL_RADIUS = 8;
    /**
     * The big flag selects radius and damage together. The radii 8 and 18 also appear as literals
     * in cast's messages.
     */
    private static final int BIG_RADIUS = 18;
    private static final float SMALL_DAMAGE = 400.0F;
    private static final float BIG_DAMAGE = 5_000.0F;

    /** 每 tick 破坏的方块数上限：分批处理，免得一 tick 卡一下。 */
    private static final int BLOCKS_PER_TICK = 350;
    /** 防止排队爆炸：队列最多登记这么多方块。 */
    private static final int MAX_BLOCKS = 30_000;

    /**
     * Both keys live in the caster's persistent data. tick removes them together when the queue
     * empties or the dimension differs.
     */
    private static final String QUEUE_KEY = "regulus_stomp_queue";
    private static final String QUEUE_DIM_KEY = "regulus_stomp_queue_dim";

    /** 技能入口：跺脚（潜行 = 大跺脚）。 */
    public static void cast(ServerPlayer player) {
        // big comes from m_6144_. It selects an 18-block radius with 5,000 damage instead of 8
        // blocks with 400.
        boolean big = player.m_6144_();
        stomp(player, big);
        player.m_5661_(
                big
                        ? Component.m_237113_("§4跺脚§7：大地被撕开，§c超巨额真伤§7，半径 §e18§7 格。")
                        : Component.m_237113_("§c跺脚§7：地面被震碎，§c巨额真伤§7，半径 §e8§7 格。"),
                true);
    }

    /** 跺脚本体：立刻伤人甩飞，方块登记进队列由 {@link #tick} 分批破坏。 */
    public static void stomp(LivingEntity user, boolean big) {
        int radius = big ? BIG_RADIUS : SMALL_RADIUS;
        Level lvl = user.m_9236_();
        // On a non-server level this returns at once, so no queue is written and no entity is hit.
        if (!(lvl instanceof ServerLevel level)) return;
        BlockPos feet = user.m_20183_();

        List<Long> blocks = collectBlocks(level, feet, radius);
        CompoundTag data = user.getPersistentData();
        // 12 = long 数组标签类型
        long[] existing = data.m_128425_(QUEUE_KEY, 12)
                ? data.m_128467_(QUEUE_KEY) : new long[0];
        // Earlier entries stay in front of the new ones, so an unfinished earlier stomp is cleared
        // first. Overlapping stomps can queue the same position twice, and the second visit finds
        // air and skips it.
        List<Long> merged = new ArrayList<>(blocks.size() + existing.length);
        for (long l : existing) merged.add(l);
        merged.addAll(blocks);
        // The cap keeps the oldest entries. With 29,000 already queued and 5,000 new, only the
        // first 1,000 new positions survive.
        if (merged.size() > MAX_BLOCKS) merged = merged.subList(0, MAX_BLOCKS);
        // The dimension id is rewritten on each non-empty stomp, so entries already queued are
        // relabelled with the current dimension.
        if (!merged.isEmpty()) {
            data.m_128388_(QUEUE_KEY, toArray(merged));
            data.m_128359_(QUEUE_DIM_KEY, level.m_46472_().m_135782_().toString());
        }

        // Entities are struck as soon as the queue is saved, while the blocks are only broken
        // later by tick.
        strikeEntities(user, level, feet, big, radius);

        // Particle spread scales with radius: 0.45 × 8 = 3.6 for the small stomp and 0.45 × 18 =
        // 8.1 for the big one.
        double fx = radius * 0.45;
        level.m_8767_(ParticleTypes.f_123812_,
                feet.m_123341_() + 0.5, feet.m_123342_() + 0.2, feet.m_123343_() + 0.5,
                big ? 6 : 3, fx, 0.4, fx, 0.0);
        level.m_8767_(ParticleTypes.f_123796_,
                feet.m_123341_() + 0.5, feet.m_123342_() + 0.2, feet.m_123343_() + 0.5,
                big ? 120 : 60, fx, 0.3, fx, 0.15);
        level.m_5594_(null, feet, SoundEvents.f_11913_, SoundSource.PLAYERS,
                big ? 1.6F : 1.2F, big ? 0.5F : 0.7F);
        level.m_5594_(null, feet, SoundEvents.f_12442_, SoundSource.PLAYERS,
                big ? 1.8F : 1.2F, 0.5F);
    }

    /**
     * 每 tick 调用：从队列前端分批破坏方块。
     * 队列挂在施法者身上（persistentData）。
     */
    public static void tick(LivingEntity user) {
        CompoundTag data = user.getPersistentData();
        // Uses the same long-array type check as stomp. A missing or differently typed tag means
        // nothing is pending.
        if (!data.m_128425_(QUEUE_KEY, 12)) return;
        long[] q = data.m_128467_(QUEUE_KEY);
        if (q.length == 0) {
            data.m_128473_(QUEUE_KEY);
            data.m_128473_(QUEUE_DIM_KEY);
            return;
        }
        Level lvl = user.m_9236_();
        // On a non-server level the queue is left intact for a later server-side call.
        if (!(lvl instanceof ServerLevel level)) return;
        // 跨维度：旧队列的坐标不属于此世界，整队丢弃
        String dim = data.m_128461_(QUEUE_DIM_KEY);
        // An empty stored dimension skips this check, so such a queue is processed in whatever
        // level the caster is in.
        if (!dim.isEmpty() && !dim.equals(level.m_46472_().m_135782_().toString())) {
            data.m_128473_(QUEUE_KEY);
            data.m_128473_(QUEUE_DIM_KEY);
            return;
        }

        // Example: 900 queued positions are handled over three ticks, 350, then 350, then 200.
        int n = Math.min(BLOCKS_PER_TICK, q.length);
        for (int i = 0; i < n; i++) {
            BlockPos p = BlockPos.m_122022_(q[i]);
            // Each of the first n positions is consumed whether it is broken or skipped. Positions
            // in unloaded chunks are dropped, not retried.
            if (!level.m_46749_(p)) continue; // 区块未加载：静默丢弃
            BlockState state = level.m_8055_(p);
            // The same conditions as collectBlocks are checked again, because the world may have
            // changed since the position was queued.
            if (state.m_60795_() || !state.m_60819_().m_76178_()) continue;
            if (state.m_60800_(level, p) < 0) continue; // 基岩之类
            if (state.m_155947_()) continue; // 方块实体留着
            level.m_46961_(p, false); // 不掉落物品
            // Indices 0, 40, …, 320 get particles, so a full batch of 350 produces at most 9
            // bursts. An index skipped by continue gets none.
            if (i % 40 == 0) {
                level.m_8767_(ParticleTypes.f_123796_,
                        p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5,
                        2, 0.2, 0.2, 0.2, 0.03);
            }
        }

        if (n >= q.length) {
            data.m_128473_(QUEUE_KEY);
            data.m_128473_(QUEUE_DIM_KEY);
        } else {
            // The unprocessed tail becomes the new array, and the dimension tag is kept for the
            // next call.
            long[] rest = new long[q.length - n];
            System.arraycopy(q, n, rest, 0, rest.length);
            data.m_128388_(QUEUE_KEY, rest);
        }
    }

    /** 球形范围内非空气、非流体、可破坏、无方块实体的方块坐标（封包成 long）。 */
    private static List<Long> collectBlocks(ServerLevel level, BlockPos feet, int radius) {
        ArrayList<Long> out = new ArrayList<>();
        // Squared distances are compared, which avoids a square root. With radius 8, max is 64, so
        // offset (8,0,0) is included and (6,6,0), at 72, is not.
        double max = (double) radius * radius;
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // This skips the whole column at dx = dz = 0 for every dy, including blocks
                    // above the head.
                    if (dx == 0 && dz == 0) continue; // 脚下柱子不炸（站着别塌）
                    if (dx * dx + dy * dy + dz * dz > max) continue;
                    BlockPos p = feet.m_7918_(dx, dy, dz);
                    if (level.m_151570_(p)) continue;
                    if (!level.m_46749_(p)) continue;
                    BlockState state = level.m_8055_(p);
                    if (state.m_60795_() || !state.m_60819_().m_76178_()) continue;
                    if (state.m_60800_(level, p) < 0) continue;
                    if (state.m_155947_()) continue;
                    out.add(p.m_121878_());
                    // Collection stops once MAX_BLOCKS positions are found, so one stomp alone
                    // never exceeds the queue cap.
                    if (out.size() >= MAX_BLOCKS) return out;
                }
            }
        }
        return out;
    }

    /** 直接伤害 + 甩飞球形范围内的其它生物（不动创造玩家与旁观者）。 */
    private static void strikeEntities(LivingEntity user, ServerLevel level, BlockPos feet,
                                       boolean big, int radius) {
        double range = radius;
        float dmg = big ? BIG_DAMAGE : SMALL_DAMAGE;
        double push = big ? 3.2 : 1.7;
        double lift = big ? 1.9 : 1.0;
        boolean creditNpc = user instanceof RegulusNpc;
        Vec3 center = new Vec3(feet.m_123341_() + 0.5, feet.m_123342_() + 0.5, feet.m_123343_() + 0.5);
        // The box is a cube with half-width range. The filter below compares the m_272282_
        // distance against range squared, which narrows the cube to a sphere.
        AABB area = new AABB(center, center).m_82377_(range, range, range);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, e -> e != user
                && e.m_6084_() && !e.m_5833_()
                && !(e instanceof Player p && p.m_7500_())
                && e.m_20191_().m_272282_(center) <= range * range
                // NPC 跺脚不伤害其它 NPC
                && !(creditNpc && e instanceof RegulusNpc))) {
            // Knockback is horizontal, from the caster toward the target. A target straight above
            // or below gets the fallback +x direction.
            Vec3 dir = target.m_20182_().m_82546_(user.m_20182_());
            Vec3 flat = new Vec3(dir.f_82479_, 0, dir.f_82481_);
            if (flat.m_82556_() < 1.0E-4) flat = new Vec3(1, 0, 0);
            flat = flat.m_82541_();
            // 致死前的声望快照，供击杀入账
            double fameBefore = user instanceof ServerPlayer sp ? RegulusFame.fameOf(sp) : 0.0;
            // 以施放者为来源的真实伤害
            boolean dead = RegulusDamage.forceHurt(target, user, dmg);
            // Velocity is added after damage. The small stomp pushes 1.7 horizontally and lifts
            // 1.0; the big one pushes 3.2 and lifts 1.9.
            target.m_5997_(flat.f_82479_ * push, lift, flat.f_82481_ * push);
            target.f_19864_ = true; // 强制服务端补发速度包，客户端才看得到被甩飞
            target.f_19812_ = true;
            level.m_8767_(ParticleTypes.f_123797_,
                    target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(), 24, 0.5, 0.6, 0.5, 0.4);
            // 被打死时给施放者记击杀
            if ((dead || target.m_21224_()) && user instanceof ServerPlayer sp) {
                RegulusFame.creditKill(sp, target, fameBefore);
            }
        }
    }

    /**
     * Unboxes each Long into the primitive array that the long-array tag takes.
     */
    private static long[] toArray(List<Long> list) {
        long[] arr = new long[list.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
        return arr;
    }
}
