/*
 * Tracks where a player's heart lives: in the player's own body, or in another living entity
 * recorded as a UUID string plus dimension id in the player's persistent data, with the holder
 * tagged back through OWNER_KEY. place and transfer both go through attach, which records
 * ownership and moves the LITTLE_KING mark from body to holder; clearToBody reverses this.
 * tickOwner confirms a death noted by onHolderDeath one game tick later, moves the heart once the
 * holder drops to a quarter of its health, and every 20 ticks runs enforceUnique to strip stale
 * marks and ownership across all levels. aimedLiving separately picks the nearest living entity
 * along the player's view.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** 雷古勒斯的心脏：默认在身体里（身体带"小小的王"）；可放进另一个活体，
 *  承载体血量跌到 25% 以下时转移到 50 格内血量最高者；承载体真正死亡则雷古勒斯一并死亡；
 *  服内每位玩家只保留一个心脏持有者。 */
public final class RegulusHeart {
    /**
     * Kept on the owner; a missing or empty value means the heart is in the body.
     */
    public static final String HOLDER_KEY = "regulus_heart_holder";
    public static final String HOLDER_DIM_KEY = "regulus_heart_holder_dim";
    /**
     * Kept on the holder entity and holds the owner's UUID string; ownerOf and the scans match on
     * it.
     */
    public static final String OWNER_KEY = "regulus_heart_owner";

    /**
     * A duration of -1 makes the effect infinite, so the mark never runs out on its own.
     */
    private static MobEffectInstance mark() {
        return new MobEffectInstance(RegulusEffects.LITTLE_KING.get(), -1, 0, false, false, true);
    }

    /** 保证活体带上"小小的王"心脏徽记。 */
    private static void ensureMark(LivingEntity living) {
        if (living == null) return;
        var e = RegulusEffects.LITTLE_KING.get();
        MobEffectInstance instance = living.m_21124_(e);
        // A missing instance, or one that fails this check, is removed and replaced by the one
        // from mark().
        if (instance == null || !instance.m_267577_()) {
            living.m_21195_(e);
            living.m_7292_(mark());
        }
    }

    private static final double TRANSFER_RADIUS = 50.0;
    /**
     * These two keys hold a holder death that handlePendingDeath confirms one tick later.
     */
    private static final String PENDING_DEATH_ID = "regulus_heart_pending_death_id";
    private static final String PENDING_DEATH_AT = "regulus_heart_pending_death_at";

    private RegulusHeart() {}

    /** 心脏所在实体 UUID；null 表示在身体。 */
    public static UUID holderId(ServerPlayer player) {
        String s = player.getPersistentData().m_128461_(HOLDER_KEY);
        // A missing key reads as an empty string, and a malformed UUID also returns null, so both
        // count as in body.
        if (s.isEmpty()) return null;
        try { return UUID.fromString(s); } catch (IllegalArgumentException ex) { return null; }
    }

    public static boolean inBody(ServerPlayer player) {
        return holderId(player) == null;
    }

    /** 心脏所在的活体；找不到或已死亡时返回 null。 */
    public static LivingEntity holder(ServerPlayer player) {
        UUID id = holderId(player);
        if (id == null) return null;
        ServerLevel level = holderLevel(player);
        if (level == null) return null;
        Entity e = level.m_8791_(id);
        // A dead or non-living entity gives null while HOLDER_KEY stays set, so a null here does
        // not mean inBody.
        if (e instanceof LivingEntity le && le.m_6084_()) return le;
        return null;
    }

    private static ServerLevel holderLevel(ServerPlayer player) {
        String dim = player.getPersistentData().m_128461_(HOLDER_DIM_KEY);
        // With no stored dimension, or no level whose id matches, the lookup falls back to the
        // player's current level.
        if (dim.isEmpty()) return player.m_284548_();
        for (ServerLevel l : player.m_20194_().m_129785_()) {
            if (l.m_46472_().m_135782_().toString().equals(dim)) return l;
        }
        return player.m_284548_();
    }

    /** 此生物上的心脏归属 owner；无则 null。 */
    public static ServerPlayer ownerOf(Entity entity) {
        String s = entity.getPersistentData().m_128461_(OWNER_KEY);
        // Returns null on a non-server level, for a malformed UUID, or when the player list has no
        // such UUID.
        if (s.isEmpty() || !(entity.m_9236_() instanceof ServerLevel sl) || sl.m_7654_() == null) return null;
        try { return sl.m_7654_().m_6846_().m_11259_(UUID.fromString(s)); }
        catch (IllegalArgumentException ex) { return null; }
    }

    // ───── 赋予 / 转移 ─────

    /** 把心脏放进 target：target 带上"小小的王"，身体移除该效果（血量不被强制清零）。 */
    public static void place(ServerPlayer owner, LivingEntity target) {
        // Order matters: purgeForeign clears every marked holder with an online owner, attach tags
        // the new target, and enforceUnique then re-checks body and holder marks.
        purgeForeign(owner);   // 先清掉所有已放出的心脏，保证一人一颗
        attach(owner, target);
        enforceUnique(owner);
        ServerLevel level = owner.m_284548_();
        level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 14, 0.4, 0.6, 0.4, 0.02);
        level.m_8767_(ParticleTypes.f_123746_, owner.m_20185_(), owner.m_20186_() + 1.2, owner.m_20189_(), 20, 0.3, 0.5, 0.3, 0.02);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 0.45f, 1.7f);
        owner.m_5661_(Component.m_237113_("§6小小的王§7：心脏已放进 §c" + target.m_7755_().getString() + "§7 的身体。"), false);
    }

    /** 只做落成心脏的数据 + 效果，不粒子/不播报（供 place 与 transfer 共用）。 */
    private static void attach(ServerPlayer owner, LivingEntity target) {
        // Clears this owner's older holders; target is passed as keep so it is not stripped.
        removeOwnedMarks(owner, target);
        // 一人一颗：先清掉本服其它活体身上的心脏标记/归属，
        // 再在目标实体上登记归属。
        target.getPersistentData().m_128359_(OWNER_KEY, owner.m_20149_());
        var tag = owner.getPersistentData();
        tag.m_128359_(HOLDER_KEY, target.m_20149_());
        tag.m_128359_(HOLDER_DIM_KEY, target.m_9236_().m_46472_().m_135782_().toString());
        // 承载体获得"小小的王"心脏徽记；
        // 内外互斥：心脏离身时身体移除此徽记。
        ensureMark(target);
        // The body and the holder never both keep the mark; the owner loses it once the heart
        // leaves.
        owner.m_21195_(RegulusEffects.LITTLE_KING.get());
    }

    /** 清掉本服其它活体身上、归属于该玩家的心脏标记/归属（除 keep 与玩家本体）。 */
    private static void removeOwnedMarks(ServerPlayer owner, LivingEntity keep) {
        if (owner.m_20194_() == null) return;
        String mine = owner.m_20149_();
        for (ServerLevel l : owner.m_20194_().m_129785_()) {
            // Walks every entity in every loaded level, so the cost grows with the entity count.
            for (Entity e : l.m_8583_()) {
                if (e instanceof LivingEntity other && other != keep && other != owner
                        && mine.equals(other.getPersistentData().m_128461_(OWNER_KEY))) {
                    other.m_21195_(RegulusEffects.LITTLE_KING.get());
                    other.getPersistentData().m_128473_(OWNER_KEY);
                }
            }
        }
    }

    /** 心脏在身体时，身体带上"小小的王"。 */
    private static void ensureBodyMark(ServerPlayer player) {
        ensureMark(player);
    }

    /** 清掉所有已放出心脏的标记与归属；其它玩家的心脏被强制收回身体。 */
    private static void purgeForeign(ServerPlayer owner) {
        if (owner.m_20194_() == null) return;
        for (ServerLevel l : owner.m_20194_().m_129785_()) {
            for (Entity e : l.m_8583_()) {
                if (!(e instanceof LivingEntity other)) continue;
                // Only marked entities are handled; a mark whose owner is missing (ownerOf null)
                // is left in place.
                if (!other.m_21023_(RegulusEffects.LITTLE_KING.get())) continue;
                ServerPlayer otherOwner = ownerOf(other);
                if (otherOwner != null) {
                    other.m_21195_(RegulusEffects.LITTLE_KING.get());
                    other.getPersistentData().m_128473_(OWNER_KEY);
                    // The caller's own old holders are cleared too, but only other players get
                    // their heart forced home and a message.
                    if (otherOwner != owner) {
                        otherOwner.getPersistentData().m_128473_(HOLDER_KEY);
                        otherOwner.getPersistentData().m_128473_(HOLDER_DIM_KEY);
                        ensureBodyMark(otherOwner);
                        otherOwner.m_5661_(Component.m_237113_("§c另一位雷古勒斯把心脏放了出来，你的心脏被强行收回体内。"), false);
                    }
                }
            }
        }
    }

    /** 把心脏收回身体（不动血量）。 */
    public static void clearToBody(ServerPlayer player) {
        // holder() misses dead or unloaded holders, so removeOwnedMarks sweeps whatever
        // attributions remain.
        LivingEntity prev = holder(player);
        if (prev != null) {
            prev.m_21195_(RegulusEffects.LITTLE_KING.get());
            prev.getPersistentData().m_128473_(OWNER_KEY);
        }
        // 也清掉本服其它实体身上的心脏标记/归属。
        removeOwnedMarks(player, null);
        var tag = player.getPersistentData();
        tag.m_128473_(HOLDER_KEY);
        tag.m_128473_(HOLDER_DIM_KEY);
        // Clearing the pending death here means a death queued before the heart came home can no
        // longer kill the player.
        tag.m_128473_(PENDING_DEATH_ID);
        tag.m_128473_(PENDING_DEATH_AT);
        // 心脏回到身体：身体重新带上"小小的王"。
        ensureBodyMark(player);
    }

    /** 心脏承载体死亡：先记下它，下一刻再确认；确实死亡则雷古勒斯一并死亡。 */
    public static void onHolderDeath(ServerPlayer owner, LivingEntity dead) {
        if (owner == null || dead == null) return;
        var tag = owner.getPersistentData();
        // A former holder that still carries a stale mark no longer holds the heart.
        if (!dead.m_20149_().equals(tag.m_128461_(HOLDER_KEY))) return;
        tag.m_128359_(PENDING_DEATH_ID, dead.m_20149_().toString());
        // Scheduled on the owner's level clock: a death at game time 1000 is checked once the time
        // reaches 1001 or later.
        tag.m_128356_(PENDING_DEATH_AT, owner.m_9236_().m_46467_() + 1L);
    }

    private static void handlePendingDeath(ServerPlayer player) {
        var tag = player.getPersistentData();
        long at = tag.m_128454_(PENDING_DEATH_AT);
        // Zero, which is also what an absent key reads as, means nothing is pending.
        if (at <= 0L) return;
        if (player.m_9236_().m_46467_() < at) return;

        String deadId = tag.m_128461_(PENDING_DEATH_ID);
        Entity resolved = findEntity(player, deadId);
        LivingEntity dead = resolved instanceof LivingEntity le ? le : null;
        // The keys are cleared before the outcome is chosen, so each queued death is resolved
        // once.
        tag.m_128473_(PENDING_DEATH_ID);
        tag.m_128473_(PENDING_DEATH_AT);

        // If the entity still exists, is not removed and has health above zero, the death did not
        // stick: the holder is re-marked and the body stays unmarked.
        if (dead != null && !dead.m_213877_() && dead.m_21223_() > 0.0f) {
            ensureMark(dead);
            player.m_21195_(RegulusEffects.LITTLE_KING.get());
            return;
        }

        // Otherwise the heart returns to the body and the player takes 1.0E6 damage, but only
        // while still alive and not removed.
        clearToBody(player);
        player.m_5661_(Component.m_237113_("§4心脏的宿主真正死亡，心脏来不及转移——你也一起死了。"), false);
        if (player.m_21223_() > 0.0f && !player.m_213877_()) {
            player.m_6469_(player.m_269291_().m_287172_(), 1.0E6f);
        }
    }

    /**
     * Every level is searched because the holder may sit in a different dimension from the player.
     */
    private static Entity findEntity(ServerPlayer player, String uuid) {
        if (uuid == null || uuid.isEmpty() || player.m_20194_() == null) return null;
        UUID id;
        try { id = UUID.fromString(uuid); } catch (IllegalArgumentException ex) { return null; }
        for (ServerLevel level : player.m_20194_().m_129785_()) {
            Entity e = level.m_8791_(id);
            if (e != null) return e;
        }
        return null;
    }

    /** 把心脏从承载体转移到 50 格内血量最高且高于承载体的活体；没有则不动。 */
    public static void transfer(ServerPlayer owner, LivingEntity from) {
        // Off the server side the heart simply returns to the body.
        if (!(from.m_9236_() instanceof ServerLevel level)) {
            clearToBody(owner);
            return;
        }
        // The area grows by 50 on every axis around the holder's box, so it is a cube, not a
        // sphere.
        AABB box = from.m_20191_().m_82400_(TRANSFER_RADIUS);
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, box, e -> {
            // The holder and the owner never become candidates; the other checks filter candidates
            // by entity and player state.
            if (e == from) return false;
            if (e == owner) return false;
            if (!e.m_6084_() || e.m_5833_()) return false;
            if (e instanceof Player pl && pl.m_7500_()) return false;
            return true;
        });
        LivingEntity target = null;
        float bestHp = -1.0f;
        for (LivingEntity c : nearby) {
            float hp = c.m_21223_();
            // A strict comparison keeps the first of any tied entities: health values 20, 30, 30
            // pick the first 30.
            if (hp > bestHp) {
                bestHp = hp;
                target = c;
            }
        }
        // The best candidate must have more health than the holder: holder at 4 and best at 4
        // means no move, and tickOwner will try again next tick.
        if (target == null || bestHp <= from.m_21223_()) {
            return;
        }
        // The old holder loses its mark and tag before attach records the new target.
        from.m_21195_(RegulusEffects.LITTLE_KING.get());
        from.getPersistentData().m_128473_(OWNER_KEY);
        attach(owner, target);
        level.m_8767_(ParticleTypes.f_123750_, from.m_20185_(), from.m_20186_() + 1.0, from.m_20189_(), 10, 0.4, 0.5, 0.4, 0.03);
        level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 16, 0.4, 0.5, 0.4, 0.03);
        owner.m_5661_(Component.m_237113_("§6雷古勒斯的心脏§7：心脏转移到了 §c" + target.m_7755_().getString() + "§7 身上。"), true);
        // 顺手清掉服内其它残留的心脏标记，保证一人一颗。
        enforceUnique(owner);
    }

    // ───── 心脏被动维持 ─────

    /** 每 tick 调：处理待确认的承载体死亡；心脏在身体时维持"小小的王"；承载体血量不超过 25% 时转移。 */
    public static void tickOwner(ServerPlayer owner) {
        // A queued holder death is settled before any body or holder upkeep in this tick.
        handlePendingDeath(owner);
        if (holderId(owner) == null) {
            // 心脏在身体：只有已带此效果或当前选中了雷古勒斯时，才维持身体的"小小的王"。
            if (owner.m_21023_(RegulusEffects.LITTLE_KING.get()) || RegulusTechnique.isSelected(owner)) {
                ensureBodyMark(owner);
                // Throttles the server-wide scan to once every 20 of this player's ticks.
                if (owner.f_19797_ % 20 == 0) {
                    enforceUnique(owner);
                }
            }
            return;
        }
        // 心脏离身：身体不带"小小的王"。
        if (owner.m_21023_(RegulusEffects.LITTLE_KING.get())) {
            owner.m_21195_(RegulusEffects.LITTLE_KING.get());
        }
        // An unloaded or dead holder causes no transfer; a real death is left to the pending-death
        // path.
        LivingEntity holder = holder(owner);
        if (holder != null) {
            ensureMark(holder);
            float max = holder.m_21233_();
            float hp = holder.m_21223_();
            // With a maximum health of 40 the transfer is tried once health is 10 or lower.
            if (hp <= max * 0.25f) {
                transfer(owner, holder);
            }
        }
        if (owner.f_19797_ % 20 == 0) {
            enforceUnique(owner);
        }
    }

    // ───── 内外互斥 ─────

    /** 服内一人一颗：只有当前持有者（身体或承载体）保留"小小的王"，其它归属于该玩家的实体被清除标记与归属。 */
    private static void enforceUnique(ServerPlayer owner) {
        String mine = owner.m_20149_().toString();
        boolean hasEntity = holderId(owner) != null;
        // If the holder cannot be found, entityHolder is null and every attributed entity loses
        // its mark and tag.
        LivingEntity entityHolder = hasEntity ? holder(owner) : owner;
        if (owner.m_20194_() == null) return;
        var le = RegulusEffects.LITTLE_KING.get();
        for (ServerLevel l : owner.m_20194_().m_129785_()) {
            for (Entity e : l.m_8583_()) {
                if (!(e instanceof LivingEntity other)) continue;
                boolean hasMark = other.m_21023_(le);
                boolean hasAttrib = mine.equals(other.getPersistentData().m_128461_(OWNER_KEY));
                if (!hasMark && !hasAttrib) continue;
                if (other == entityHolder) {
                    ensureMark(other);
                } else if (hasAttrib) {
                    if (hasMark) other.m_21195_(le);
                    other.getPersistentData().m_128473_(OWNER_KEY);
                }
            }
        }
        // After the scan the body mark is set to match: removed when the heart is away, ensured
        // when it is home.
        if (hasEntity) owner.m_21195_(le);
        else ensureBodyMark(owner);
    }

    // ───── 点选命中判定 ─────

    /** 返回准星射线上 range 格内**最近**的可选中活体；若路径中先撞到方块则返回 null。 */
    public static LivingEntity aimedLiving(ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(range));
        // The player's box is stretched along the view and grown by 1, so the entity search covers
        // the whole ray.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.0);
        EntityHitResult result = ProjectileUtil.m_37304_(
                player.m_9236_(), player, eye, end, box,
                e -> e != player && e.m_6084_() && !e.m_5833_() && e.m_6087_());
        if (result == null) return null;
        HitResult block = player.m_19907_(range, 0.0f, false);
        // Squared distances are compared on both sides, so a block closer than the hit entity
        // blocks the pick.
        if (block.m_6662_() == HitResult.Type.BLOCK
                && block.m_82450_().m_82557_(eye) < result.m_82450_().m_82557_(eye)) {
            return null;
        }
        Entity e = result.m_82443_();
        return e instanceof LivingEntity le ? le : null;
    }
}
