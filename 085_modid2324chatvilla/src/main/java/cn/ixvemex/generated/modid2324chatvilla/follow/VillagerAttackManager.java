/*
 * Tracks, for each commanding player, a set of villagers enlisted to fight, and drives them once
 * per server tick. enlist and dismiss keep two maps in step: attackersByPlayer holds each player's
 * set, and ownerByVillager maps each villager back to a single owner. Enlisting a villager for a
 * new player therefore moves it out of its previous owner's set. tick walks every set. It drops
 * villagers that are missing, fail m_6084_, are flying in a sky strike or are past
 * FOLLOW_MAX_DISTANCE. It skips villagers that the formation, shoot or delivery managers currently
 * hold. It steers the rest toward the nearest target from findPrey and strikes once within
 * ATTACK_REACH. Swing cooldowns are measured against tickCount, which only tick advances.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.delivery.VillagerDeliveryManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * 让玩家附近的村民围攻玩家周围的活体目标。
 *
 * 服务端 tick 每刻重新评估距离、朝最近的目标追击，进入攻击距离后挥臂并造成近战伤害。
 */
public final class VillagerAttackManager {

    public static final VillagerAttackManager INSTANCE = new VillagerAttackManager();

    /** 指挥者 UUID -> 听其指挥围攻的村民 UUID 集合。 */
    private final Map<UUID, Set<UUID>> attackersByPlayer = new HashMap<>();
    /** villagerId -> 指挥它的玩家 UUID。 */
    private final Map<UUID, UUID> ownerByVillager = new HashMap<>();
    /** villagerId -> 下次可以挥刀的游戏刻。 */
    private final Map<UUID, Long> nextSwingAt = new HashMap<>();
    /**
     * Counts calls to tick, including calls made while no one is attacking, so the deadlines in
     * nextSwingAt stay comparable. clearAll does not reset it.
     */
    private long tickCount;

    private VillagerAttackManager() {
    }

    /**
     * Returns true for any enlisted villager, including one that tick is currently skipping
     * because another manager holds it. VillagerFollowManager uses this to stand aside.
     */
    public boolean isAttacking(UUID villagerId) {
        return ownerByVillager.containsKey(villagerId);
    }

    /** 动员方圆 SEARCH_RANGE 内空闲的活村民加入该玩家的围攻名单，返回本次动员的数量。 */
    public int enlist(ServerPlayer player) {
        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleeping = VDConfig.ALLOW_SLEEPING.get();
        AABB box = player.m_20191_().m_82377_(range, range, range);
        // The filter excludes villagers held by the formation, shoot, sky-strike and delivery
        // managers. It does not exclude villagers already enlisted by another player, so those are
        // taken over.
        List<Villager> found = player.m_284548_().m_6443_(Villager.class, box,
                v -> v.m_6084_()
                        && (allowSleeping || !v.m_5803_())
                        && !VillagerFormationManager.INSTANCE.isFrozen(v.m_20148_())
                        && !VillagerShootManager.INSTANCE.isShooting(v.m_20148_())
                        && !VillagerSkyStrikeManager.INSTANCE.isFlying(v.m_20148_())
                        && !VillagerDeliveryManager.INSTANCE.isBusy(v.m_20148_()));
        Set<UUID> mine = attackersByPlayer.computeIfAbsent(player.m_20148_(), k -> new HashSet<>());
        int count = 0;
        for (Villager v : found) {
            if (v.m_20270_(player) > range) {
                continue;
            }
            // put returns the previous owner. If that owner was another player, the villager is
            // taken out of that player's set, which may leave it empty until tick removes it.
            UUID prev = ownerByVillager.put(v.m_20148_(), player.m_20148_());
            if (prev != null && !prev.equals(player.m_20148_())) {
                Set<UUID> old = attackersByPlayer.get(prev);
                if (old != null) {
                    old.remove(v.m_20148_());
                }
            }
            mine.add(v.m_20148_());
            // Villagers already in this player's set are counted again, so calling enlist twice
            // reports the same villagers twice.
            count++;
        }
        if (mine.isEmpty()) {
            attackersByPlayer.remove(player.m_20148_());
        }
        return count;
    }

    /** 让该玩家现阶段所有围攻村民停止攻击、回归正常活村民状态。返回撤退的数量。 */
    public int dismiss(ServerPlayer player) {
        // The whole set is removed up front. Only ids whose ownerByVillager entry still names this
        // player are counted and released.
        Set<UUID> mine = attackersByPlayer.remove(player.m_20148_());
        if (mine == null || mine.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (UUID id : mine) {
            if (!player.m_20148_().equals(ownerByVillager.get(id))) {
                continue;
            }
            ownerByVillager.remove(id);
            nextSwingAt.remove(id);
            count++;
            Entity e = player.m_284548_().m_8791_(id);
            if (e instanceof Villager v && v.m_6084_()) {
                // Erasing f_26370_, the same memory tick fills with a WalkTarget, ends the
                // pursuit. A villager not found in this player's level is still counted, but its
                // memory is left as is.
                v.m_6274_().m_21936_(MemoryModuleType.f_26370_);
            }
        }
        return count;
    }

    /** 把该村民从所有围攻名单中移除。 */
    public void revoke(UUID villagerId) {
        // Unlike VillagerFollowManager.revoke, this scans every player's set rather than looking
        // up the owner. It also drops any set left empty, so the cost grows with the number of
        // commanders.
        ownerByVillager.remove(villagerId);
        nextSwingAt.remove(villagerId);
        Iterator<Map.Entry<UUID, Set<UUID>>> it = attackersByPlayer.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = it.next();
            entry.getValue().remove(villagerId);
            if (entry.getValue().isEmpty()) {
                it.remove();
            }
        }
    }

    public void clearAll() {
        attackersByPlayer.clear();
        ownerByVillager.clear();
        nextSwingAt.clear();
    }

    public void tick(MinecraftServer server) {
        // All config values are read once per call and shared by every villager in this tick.
        tickCount++;
        if (attackersByPlayer.isEmpty()) {
            return;
        }
        float speed = VDConfig.WALK_SPEED.get().floatValue();
        float reach = VDConfig.ATTACK_REACH.get().floatValue();
        float damage = VDConfig.ATTACK_DAMAGE.get().floatValue();
        int cooldown = VDConfig.ATTACK_COOLDOWN_TICKS.get();
        int range = VDConfig.SEARCH_RANGE.get();
        int maxFollow = VDConfig.FOLLOW_MAX_DISTANCE.get();

        Iterator<Map.Entry<UUID, Set<UUID>>> byPlayer = attackersByPlayer.entrySet().iterator();
        while (byPlayer.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = byPlayer.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Set<UUID> ids = entry.getValue();
            // When the commander is not found or m_213877_ is true, the ownership and cooldown
            // entries of all their villagers are dropped. The villagers' walk memory is not
            // touched here.
            if (player == null || player.m_213877_()) {
                for (UUID id : ids) {
                    ownerByVillager.remove(id);
                    nextSwingAt.remove(id);
                }
                byPlayer.remove();
                continue;
            }
            ServerLevel level = player.m_284548_();
            // The target list is built once around the player and shared by all of that player's
            // villagers. Every villager therefore picks from targets near the commander, not near
            // itself.
            List<LivingEntity> prey = findPrey(player, range);
            Iterator<UUID> it = ids.iterator();
            while (it.hasNext()) {
                UUID id = it.next();
                Entity e = level.m_8791_(id);
                if (!(e instanceof Villager villager) || !villager.m_6084_()) {
                    ownerByVillager.remove(id);
                    nextSwingAt.remove(id);
                    it.remove();
                    continue;
                }
                if (VillagerSkyStrikeManager.INSTANCE.isFlying(id)) {
                    ownerByVillager.remove(id);
                    nextSwingAt.remove(id);
                    it.remove();
                    continue;
                }
                if (VillagerFormationManager.INSTANCE.isFrozen(id)
                        || VillagerShootManager.INSTANCE.isShooting(id)
                        || VillagerDeliveryManager.INSTANCE.isBusy(id)) {
                    continue;
                }
                // Straying more than FOLLOW_MAX_DISTANCE from the commander releases the villager,
                // the same way dismiss does.
                if (villager.m_20270_(player) > maxFollow) {
                    villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    ownerByVillager.remove(id);
                    nextSwingAt.remove(id);
                    it.remove();
                    continue;
                }
                LivingEntity target = nearestPrey(villager, prey);
                // With nothing to chase, the walk memory is cleared only on every tenth tick
                // (tickCount 10, 20, 30 …). Other ticks leave any existing walk target in place.
                if (target == null) {
                    if (tickCount % 10L == 0L) {
                        villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    }
                    continue;
                }
                faceTowards(villager, target.m_20185_(), target.m_20189_());
                float dist = villager.m_20270_(target);
                // Out of reach, the walk target is rewritten every tick with a 20-tick expiry. For
                // example, with reach 2.5 and a distance of 4, the villager keeps walking toward
                // the target.
                if (dist > reach) {
                    villager.m_6274_().m_21882_(MemoryModuleType.f_26370_,
                            new WalkTarget(target, speed, 1), 20L);
                    continue;
                }
                // In reach, the walk memory is cleared and m_26573_ is called on m_21573_'s result
                // before the cooldown check. This happens on every in-reach tick, even while the
                // villager is cooling down.
                villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                villager.m_21573_().m_26573_();
                // A missing entry defaults to 0, so a new attacker strikes at once. With a
                // cooldown of 20 and a strike at tick 100, the stored value is 120: ticks 101 to
                // 119 skip, and tick 120 strikes again.
                long ready = nextSwingAt.getOrDefault(id, 0L);
                if (tickCount >= ready) {
                    strike(villager, target, damage);
                    nextSwingAt.put(id, tickCount + cooldown);
                }
            }

            // A set emptied during this pass is removed after its inner iterator has finished,
            // using the outer iterator.
            if (ids.isEmpty()) {
                byPlayer.remove();
            }
        }
    }

    /**
     * The box is enlarged by range on each axis, and isValidPrey then drops entities whose
     * m_20270_ value to the commander exceeds range.
     */
    static List<LivingEntity> findPrey(ServerPlayer player, int range) {
        AABB box = player.m_20191_().m_82377_(range, range, range);
        return player.m_284548_().m_6443_(LivingEntity.class, box,
                e -> isValidPrey(player, e, range));
    }

    /**
     * Rejects entities failing m_6084_ or m_5789_ or passing m_213877_, and rejects villagers and
     * armor stands. Among players, it rejects the commander and any player matching m_5833_ or
     * m_7500_. Among tamable animals, it rejects those with m_21824_ set whose m_21805_ is the
     * commander. Anything else qualifies, including other players.
     */
    static boolean isValidPrey(ServerPlayer commander, LivingEntity e, int range) {
        if (!e.m_6084_() || e.m_213877_() || !e.m_5789_()) {
            return false;
        }
        if (e.m_20270_(commander) > range) {
            return false;
        }
        if (e instanceof Villager || e instanceof ArmorStand) {
            return false;
        }
        if (e instanceof Player p) {
            if (p.m_20148_().equals(commander.m_20148_()) || p.m_5833_() || p.m_7500_()) {
                return false;
            }
        }
        if (e instanceof TamableAnimal t && t.m_21824_() && commander.m_20148_().equals(t.m_21805_())) {
            return false;
        }
        return true;
    }

    /**
     * A linear scan in which the first entity found wins ties. It returns null for an empty list.
     * The m_6084_ check is repeated because the list was built before this tick's strikes, so an
     * entity struck by an earlier villager in the loop is still in it.
     */
    static LivingEntity nearestPrey(Villager villager, List<LivingEntity> prey) {
        LivingEntity best = null;
        float bestD = Float.MAX_VALUE;
        for (LivingEntity t : prey) {
            if (!t.m_6084_()) {
                continue;
            }
            float d = villager.m_20270_(t);
            if (d < bestD) {
                bestD = d;
                best = t;
            }
        }
        return best;
    }

    private static void strike(Villager villager, LivingEntity target, float damage) {
        // The swing on the main hand is played on every call, whether or not damage follows.
        villager.m_21011_(InteractionHand.MAIN_HAND, true);
        // Damage is applied only when f_19802_ is zero or negative. The field is then set to 0,
        // which changes it only if it was negative, before m_6469_ runs with the villager-based
        // source.
        if (target.f_19802_ > 0) {
            return;
        }
        target.f_19802_ = 0;
        target.m_6469_(villager.m_269291_().m_269333_(villager), damage);
    }

    /**
     * Computes a yaw from Math.atan2(-dx, dz) in degrees. For example, a target at dx = 1, dz = 0
     * gives atan2(-1, 0) = -90 degrees. Offsets under 1.0e-4 on both axes return early, so a
     * target standing on the villager leaves its rotation alone. m_146922_ and m_5618_ are stepped
     * by at most 60 and 45 degrees per call, and m_5616_ receives the target yaw directly.
     */
    static void faceTowards(Villager villager, double targetX, double targetZ) {
        double dx = targetX - villager.m_20185_();
        double dz = targetZ - villager.m_20189_();
        if (Math.abs(dx) < 1.0e-4 && Math.abs(dz) < 1.0e-4) {
            return;
        }
        float want = Mth.m_14177_((float) Math.toDegrees(Math.atan2(-dx, dz)));
        villager.m_146922_(lerpRot(villager.m_146908_(), want, 60.0F));
        villager.m_5618_(lerpRot(villager.f_20883_, want, 45.0F));
        villager.m_5616_(want);
    }

    /**
     * Wraps the difference between target and current, passes it to m_14036_ with bounds of plus
     * and minus maxStep, then wraps the sum again. Repeated calls over several ticks close a large
     * gap.
     */
    private static float lerpRot(float current, float target, float maxStep) {
        float delta = Mth.m_14036_(Mth.m_14177_(target - current), -maxStep, maxStep);
        return Mth.m_14177_(current + delta);
    }
}
