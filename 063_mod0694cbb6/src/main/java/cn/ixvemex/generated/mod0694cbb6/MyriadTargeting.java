/*
 * Keeps one boss's memory of its attackers and picks its target on each call. provoke stores an
 * attacker's UUID with an expiry game time, and enemy decides hostility from survival mode,
 * provocation, the other mob's target and the Enemy type. select prunes expired entries and tracks
 * how long the current target has been out of sight. It then ranks a close, visible survival
 * player first, then a remembered aggressor, then the current target, then the nearest visible
 * fighter. save and load carry the memory in NBT.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Server-side aggro memory and target selection for a Myriad boss. */
final class MyriadTargeting {
    private static final long ANGER_TICKS = 600L;
    /**
     * Kept in insertion order; provoke removes before putting so the latest attacker sits last,
     * which makes it the fallback that select prefers.
     */
    private final Map<UUID, Long> aggressors = new LinkedHashMap<>();
    private UUID trackedTarget;
    /**
     * Long.MIN_VALUE means the tracked target is in sight or no target is tracked.
     */
    private long unseenSince = Long.MIN_VALUE;

    /**
     * Maps an entity that MyriadBossCombat.boss links to a boss onto that boss, so the entity and
     * its boss share one aggro entry.
     */
    private LivingEntity canonical(LivingEntity entity) {
        MyriadSwordBoss boss = MyriadBossCombat.boss(entity);
        return boss != null ? boss : entity;
    }

    private boolean candidate(MyriadSwordBoss boss, LivingEntity entity) {
        entity = canonical(entity);
        return entity != null && entity != boss && !entity.m_213877_() && !entity.m_5833_()
                && entity.m_9236_() == boss.m_9236_()
                && !(entity instanceof HatredMirrorEntity)
                && (!(entity instanceof Player player) || !player.m_7500_())
                && !boss.m_7307_(entity) && !entity.m_7307_(boss);
    }

    private boolean survivalPlayer(LivingEntity entity) {
        // The controlled server-player model is a body proxy, not an enemy player.
        return entity instanceof ServerPlayer player && !(player instanceof MyriadBossPlayer)
                && player.f_8941_.m_9290_() == GameType.SURVIVAL;
    }

    private boolean provoked(MyriadSwordBoss boss, LivingEntity entity) {
        // A missing UUID defaults to Long.MIN_VALUE, which is never above the current time.
        return aggressors.getOrDefault(entity.m_20148_(), Long.MIN_VALUE) > boss.m_9236_().m_46467_();
    }

    /** Remembers the attacker as provoked for ANGER_TICKS. */
    void provoke(MyriadSwordBoss boss, LivingEntity attacker) {
        attacker = canonical(attacker);
        if (!candidate(boss, attacker) || !attacker.m_6084_()) return;
        aggressors.remove(attacker.m_20148_());
        // For example, an attack at game time 1000 stores 1600, and the attacker stays provoked
        // while the time is below 1600.
        aggressors.put(attacker.m_20148_(), boss.m_9236_().m_46467_() + ANGER_TICKS);
    }

    boolean enemy(MyriadSwordBoss boss, LivingEntity entity) {
        entity = canonical(entity);
        if (!candidate(boss, entity)) return false;
        if (survivalPlayer(entity) || provoked(boss, entity)) return true;
        // This check comes after provocation, so a Myriad boss that attacked this one is still an
        // enemy.
        if (entity instanceof MyriadSwordBoss) return false; // no Myriad-vs-Myriad aggro
        if (entity instanceof Mob mob && MyriadBossCombat.boss(mob.m_5448_()) == boss) return true;
        return entity instanceof Enemy && !(entity instanceof TamableAnimal tame && tame.m_21824_());
    }

    LivingEntity select(MyriadSwordBoss boss) {
        long now = boss.m_9236_().m_46467_();
        aggressors.values().removeIf(expiresAt -> expiresAt <= now);
        ServerLevel level = (ServerLevel) boss.m_9236_();
        LivingEntity fallback = null;
        for (UUID id : aggressors.keySet()) {
            Entity entity = level.m_8791_(id);
            if (entity instanceof LivingEntity living && boss.canFight(living)
                    && boss.m_20280_(living) <= 16384.0)
                fallback = canonical(living);
        }

        LivingEntity current = canonical(boss.m_5448_());
        boolean currentValid = boss.canFight(current)
                && boss.m_20280_(current) <= 16384.0;
        UUID currentId = currentValid ? current.m_20148_() : null;
        if (!Objects.equals(currentId, trackedTarget)) {
            trackedTarget = currentId;
            unseenSince = Long.MIN_VALUE;
        }
        boolean visible = currentValid && boss.m_142582_(current);
        if (!visible && currentValid) {
            // Starts the unseen timer on the first unseen tick, and restarts it if the stored time
            // lies in the future.
            if (unseenSince == Long.MIN_VALUE || now < unseenSince) unseenSince = now;
        } else unseenSince = Long.MIN_VALUE;

        LivingEntity playerNearBoss = level.m_6443_(ServerPlayer.class, boss.m_20191_().m_82400_(32.0),
                        player -> survivalPlayer(player) && boss.canFight(player)
                                && boss.m_20280_(player) <= 1024.0 && boss.m_142582_(player)).stream()
                .min(Comparator.comparingDouble(boss::m_20280_)).orElse(null);
        if (playerNearBoss != null) return playerNearBoss;

        if (fallback != null && fallback != current && boss.m_142582_(fallback)
                && (!currentValid || !visible || boss.m_20280_(fallback) <= 64.0)) return fallback;
        // The current target is kept for under 60 ticks of lost sight; for example, unseen since
        // 500, it is still returned at 559 but not at 560.
        if (currentValid && (visible || now - unseenSince < 60L)) return current;

        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, boss.m_20191_().m_82400_(32.0),
                entity -> boss.canFight(entity) && boss.m_20280_(entity) <= 1024.0 && boss.m_142582_(entity));
        LivingEntity nearby = candidates.stream().min(Comparator.comparingDouble(boss::m_20280_)).orElse(null);
        // With no visible fighter nearby, the current target is used if valid, otherwise the
        // aggressor, which may be null.
        return nearby != null ? nearby : currentValid ? current : fallback;
    }

    void save(CompoundTag tag) {
        ListTag list = new ListTag();
        aggressors.forEach((id, until) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", id);
            entry.m_128356_("Until", until);
            list.add(entry);
        });
        tag.m_128365_("MyriadAggressors", list);
    }

    void load(CompoundTag tag) {
        aggressors.clear();
        // Type 10 reads only compound entries, and entries without an Id are skipped.
        ListTag list = tag.m_128437_("MyriadAggressors", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            if (entry.m_128403_("Id")) aggressors.put(entry.m_128342_("Id"), entry.m_128454_("Until"));
        }
    }
}
