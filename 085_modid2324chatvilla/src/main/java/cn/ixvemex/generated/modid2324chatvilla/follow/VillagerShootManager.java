/*
 * Keeps a per-player roster of villagers that follow a player and fire VillagerArrow projectiles
 * at prey found by VillagerAttackManager. enlist gathers nearby villagers that are free and hands
 * them a marked item. tick drives them on each server tick with a cooldown per villager, and
 * dismiss, revoke and clearAll release them. Four collections are shared: shootersByPlayer and
 * ownerByVillager mirror each other, nextShotAt holds tick numbers compared against tickCount, and
 * handedBow lists the villagers whose marked item this class may take back.
 */
package cn.ixvemex.generated.modid2324chatvilla.follow;

import cn.ixvemex.generated.modid2324chatvilla.config.VDConfig;
import cn.ixvemex.generated.modid2324chatvilla.delivery.VillagerDeliveryManager;
import cn.ixvemex.generated.modid2324chatvilla.entity.ModEntityTypes;
import cn.ixvemex.generated.modid2324chatvilla.entity.VillagerArrow;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class VillagerShootManager {

    /**
     * The constructor is private, so this instance holds all roster state.
     */
    public static final VillagerShootManager INSTANCE = new VillagerShootManager();

    private static final String BOW_MARK = "villager_shoot_bow";
    private static final float ARROW_SPEED = 1.6F;
    private static final float SPREAD = 0.3F;

    /**
     * Maps a player id to the ids of the villagers shooting for that player; enlist keeps each
     * villager only in the set of its current owner.
     */
    private final Map<UUID, Set<UUID>> shootersByPlayer = new HashMap<>();
    private final Map<UUID, UUID> ownerByVillager = new HashMap<>();
    /**
     * Holds the tickCount value at which a villager may fire next; tick reads it with a default of
     * 0, so a villager with no entry may fire at once.
     */
    private final Map<UUID, Long> nextShotAt = new HashMap<>();
    /**
     * Lists the villagers recorded by equipBow; takeBow only clears the hands of ids listed here.
     */
    private final Set<UUID> handedBow = new HashSet<>();

    /**
     * Counts calls to tick and advances even when nobody is enlisted, so cooldown values stay in
     * one time base.
     */
    private long tickCount;

    private VillagerShootManager() {
    }

    public boolean isShooting(UUID villagerId) {
        return this.ownerByVillager.containsKey(villagerId);
    }

    /**
     * Returns how many villagers this call enlisted, including ones the same player had already
     * enlisted.
     */
    public int enlist(ServerPlayer player) {
        int range = VDConfig.SEARCH_RANGE.get();
        boolean allowSleeping = VDConfig.ALLOW_SLEEPING.get();
        AABB box = player.m_20191_().m_82377_(range, range, range);
        List<Villager> found = player.m_284548_().m_6443_(Villager.class, box,
                candidate -> candidate.m_6084_()
                        && (allowSleeping || !candidate.m_5803_())
                        && !VillagerFormationManager.INSTANCE.isFrozen(candidate.m_20148_())
                        && !VillagerAttackManager.INSTANCE.isAttacking(candidate.m_20148_())
                        && !VillagerSkyStrikeManager.INSTANCE.isFlying(candidate.m_20148_())
                        && !VillagerDeliveryManager.INSTANCE.isBusy(candidate.m_20148_()));

        // The set is created up front so the loop can add to it, and it is removed again below if
        // it ends up empty.
        Set<UUID> mine = this.shootersByPlayer.computeIfAbsent(player.m_20148_(), key -> new HashSet<>());
        int count = 0;
        for (Villager villager : found) {
            // The query box is grown by range on each axis, so its results are checked once more
            // against range through m_20270_.
            if (villager.m_20270_(player) > range) {
                continue;
            }
            // A villager that another player owns is moved to this player: the old owner's set
            // loses the id, while its cooldown entry is kept.
            UUID prev = this.ownerByVillager.put(villager.m_20148_(), player.m_20148_());
            if (prev != null && !prev.equals(player.m_20148_())) {
                Set<UUID> old = this.shootersByPlayer.get(prev);
                if (old != null) {
                    old.remove(villager.m_20148_());
                }
            }
            mine.add(villager.m_20148_());
            // equipBow may leave the hand untouched, but the villager is enlisted and counted
            // either way.
            equipBow(villager);
            count++;
        }
        if (mine.isEmpty()) {
            this.shootersByPlayer.remove(player.m_20148_());
        }
        // The radius is range plus 8, wider than the enlist box, so marked items near the edge are
        // also cleared from villagers outside the roster and from the ground.
        sweepStrayBows(player, range + 8);
        return count;
    }

    public int dismiss(ServerPlayer player) {
        Set<UUID> mine = this.shootersByPlayer.remove(player.m_20148_());
        int count = 0;
        if (mine != null) {
            for (UUID id : mine) {
                // Skips ids now owned by another player, so dismissing never strips that player's
                // shooter.
                if (!player.m_20148_().equals(this.ownerByVillager.get(id))) {
                    continue;
                }
                this.ownerByVillager.remove(id);
                this.nextShotAt.remove(id);
                count++;
                takeBow(player.m_284548_(), id);
            }
        }
        sweepStrayBows(player, VDConfig.SEARCH_RANGE.get() + 8);
        return count;
    }

    /**
     * Releases one villager whatever its owner, and drops any set left empty so that tick doesn't
     * visit it.
     */
    public void revoke(UUID villagerId, ServerLevel level) {
        this.ownerByVillager.remove(villagerId);
        this.nextShotAt.remove(villagerId);
        Iterator<Map.Entry<UUID, Set<UUID>>> it = this.shootersByPlayer.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = it.next();
            entry.getValue().remove(villagerId);
            if (entry.getValue().isEmpty()) {
                it.remove();
            }
        }
        takeBow(level, villagerId);
    }

    public void clearAll(MinecraftServer server) {
        // The ids are copied before handedBow is cleared. takeBow does nothing for an id that is
        // no longer in handedBow, so the bows are taken from every level by clearBow, which skips
        // that check.
        Set<UUID> ids = new HashSet<>(this.handedBow);
        this.handedBow.clear();
        this.ownerByVillager.clear();
        this.nextShotAt.clear();
        this.shootersByPlayer.clear();
        // Every level is tried for every id because the level a villager is in isn't recorded.
        for (ServerLevel level : server.m_129785_()) {
            for (UUID id : ids) {
                clearBow(level, id);
            }
        }
    }

    public void tick(MinecraftServer server) {
        this.tickCount++;
        if (this.shootersByPlayer.isEmpty()) {
            return;
        }
        int range = VDConfig.SEARCH_RANGE.get();
        int cooldown = VDConfig.SHOOT_COOLDOWN_TICKS.get();
        int maxFollow = VDConfig.FOLLOW_MAX_DISTANCE.get();

        Iterator<Map.Entry<UUID, Set<UUID>>> byPlayer = this.shootersByPlayer.entrySet().iterator();
        while (byPlayer.hasNext()) {
            Map.Entry<UUID, Set<UUID>> entry = byPlayer.next();
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            Set<UUID> ids = entry.getValue();

            // An offline or removed player releases all of their villagers, and because their
            // level is unknown here, marked items are looked for across the levels.
            if (player == null || player.m_213877_()) {
                for (UUID id : ids) {
                    this.ownerByVillager.remove(id);
                    this.nextShotAt.remove(id);
                    detachBowFromEverywhere(server, id);
                }
                byPlayer.remove();
                continue;
            }

            ServerLevel level = player.m_284548_();
            List<LivingEntity> prey = VillagerAttackManager.findPrey(player, range);
            Iterator<UUID> it = ids.iterator();
            while (it.hasNext()) {
                UUID id = it.next();
                Entity e = level.m_8791_(id);
                // A villager that isn't found in the player's level, or isn't alive, is forgotten
                // without touching its hand, since there is no entity to change.
                if (!(e instanceof Villager villager) || !villager.m_6084_()) {
                    this.ownerByVillager.remove(id);
                    this.nextShotAt.remove(id);
                    this.handedBow.remove(id);
                    it.remove();
                    continue;
                }
                // Flying villagers leave the roster and also leave handedBow, so a later
                // sweepStrayBows is what clears any marked item they still hold.
                if (VillagerSkyStrikeManager.INSTANCE.isFlying(id)) {
                    this.ownerByVillager.remove(id);
                    this.nextShotAt.remove(id);
                    this.handedBow.remove(id);
                    it.remove();
                    continue;
                }
                // A villager busy with another manager stays enlisted but is neither moved nor
                // fired this tick.
                if (VillagerFormationManager.INSTANCE.isFrozen(id)
                        || VillagerAttackManager.INSTANCE.isAttacking(id)
                        || VillagerDeliveryManager.INSTANCE.isBusy(id)) {
                    continue;
                }
                // Beyond FOLLOW_MAX_DISTANCE the villager is released and its marked item is
                // taken; the memory erased here is the same one erased when aiming.
                if (villager.m_20270_(player) > maxFollow) {
                    villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    this.ownerByVillager.remove(id);
                    this.nextShotAt.remove(id);
                    takeBow(level, id);
                    it.remove();
                    continue;
                }

                LivingEntity target = VillagerAttackManager.nearestPrey(villager, prey);
                if (target == null) {
                    // With no target, the memory is erased only when tickCount is a multiple of
                    // 10, such as 10, 20 or 30.
                    if (this.tickCount % 10L == 0L) {
                        villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    }
                    continue;
                }
                // The memory is erased and m_26573_ is called on every tick that a target exists,
                // even while the cooldown is still running.
                villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                villager.m_21573_().m_26573_();
                VillagerAttackManager.faceTowards(villager, target.m_20185_(), target.m_20189_());

                // Example: with a cooldown of 20, a shot on tick 100 stores 120, so the next shot
                // comes on tick 120 at the earliest.
                long ready = this.nextShotAt.getOrDefault(id, 0L);
                if (this.tickCount >= ready) {
                    shoot(villager, target);
                    this.nextShotAt.put(id, this.tickCount + cooldown);
                }
            }
            // This also drops sets that were already empty, such as one emptied when enlist moved
            // its villagers to another player.
            if (ids.isEmpty()) {
                byPlayer.remove();
            }
        }
    }

    private static void shoot(Villager villager, LivingEntity target) {
        ServerLevel level = (ServerLevel) villager.m_9236_();
        Vec3 from = villager.m_146892_();
        Vec3 to = target.m_146892_();
        double dx = to.f_82479_ - from.f_82479_;
        double dy = to.f_82480_ - from.f_82480_;
        double dz = to.f_82481_ - from.f_82481_;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Aim higher the longer the flight, to offset the arrow's drop
        double flightTicks = Math.max(1.0, dist / ARROW_SPEED);
        // Example: a distance of 16 gives 16 / 1.6 = 10 flight ticks, and 0.025 * 10 * 10 = 2.5 is
        // added to dy; at a distance of 0.8 the floor of 1 gives only 0.025.
        double dropCompensation = 0.025 * flightTicks * flightTicks;

        VillagerArrow arrow = new VillagerArrow(ModEntityTypes.VILLAGER_ARROW.get(), level);
        arrow.m_6034_(from.f_82479_, from.f_82480_, from.f_82481_);
        arrow.m_5602_(villager);
        // CREATIVE_ONLY means survival players can't pick these arrows up, so shooting hands out
        // no arrow items.
        arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
        // The raised vector is passed with ARROW_SPEED, the same speed the flight-time estimate
        // assumed, plus SPREAD.
        arrow.m_6686_(dx, dy + dropCompensation, dz, ARROW_SPEED, SPREAD);
        level.m_7967_(arrow);
        villager.m_21011_(InteractionHand.MAIN_HAND, true);
        villager.m_5496_(SoundEvents.f_11687_, 1.0F, 0.8F + villager.m_217043_().m_188501_() * 0.4F);
    }

    /**
     * Puts a marked item only into an empty main hand; a villager already holding a marked item is
     * only recorded, and any other held item is left alone and not recorded.
     */
    private void equipBow(Villager villager) {
        UUID id = villager.m_20148_();
        if (this.handedBow.contains(id)) {
            return;
        }
        ItemStack hand = villager.m_6844_(EquipmentSlot.MAINHAND);
        if (isOurBow(hand)) {
            this.handedBow.add(id);
            return;
        }
        if (!hand.m_41619_()) {
            return;
        }
        ItemStack bow = new ItemStack(Items.f_42411_);
        // The BOW_MARK tag is what isOurBow checks, so later clean-up can tell this item from ones
        // the villager got elsewhere.
        bow.m_41784_().m_128379_(BOW_MARK, true);
        villager.m_8061_(EquipmentSlot.MAINHAND, bow);
        this.handedBow.add(id);
    }

    private void takeBow(ServerLevel level, UUID villagerId) {
        // The id is removed from handedBow first, so each grant is cleared at most once.
        if (!this.handedBow.remove(villagerId)) {
            return;
        }
        clearBow(level, villagerId);
    }

    /**
     * The main hand is emptied only if it still holds a marked item, so anything else put there is
     * kept.
     */
    private void clearBow(ServerLevel level, UUID villagerId) {
        Entity e = level.m_8791_(villagerId);
        if (e instanceof Villager villager) {
            ItemStack hand = villager.m_6844_(EquipmentSlot.MAINHAND);
            if (isOurBow(hand)) {
                villager.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
        }
    }

    private void detachBowFromEverywhere(MinecraftServer server, UUID villagerId) {
        // Ids without a recorded grant are skipped before any level is searched.
        if (!this.handedBow.contains(villagerId)) {
            return;
        }
        for (ServerLevel level : server.m_129785_()) {
            takeBow(level, villagerId);
        }
    }

    private void sweepStrayBows(ServerPlayer player, int radius) {
        ServerLevel level = player.m_284548_();
        AABB box = player.m_20191_().m_82377_(radius, radius, radius);
        // Villagers still in ownerByVillager keep their item; any other villager holding a marked
        // item loses it and leaves handedBow.
        for (Villager villager : level.m_45976_(Villager.class, box)) {
            if (isShooting(villager.m_20148_())) {
                continue;
            }
            ItemStack hand = villager.m_6844_(EquipmentSlot.MAINHAND);
            if (isOurBow(hand)) {
                villager.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                this.handedBow.remove(villager.m_20148_());
            }
        }
        // Dropped marked items in the box have m_146870_ called on them, so loose marked items are
        // cleared along with held ones.
        for (ItemEntity item : level.m_45976_(ItemEntity.class, box)) {
            if (isOurBow(item.m_32055_())) {
                item.m_146870_();
            }
        }
    }

    /**
     * Returns true only for a non-empty stack of the item equipBow creates whose tag has BOW_MARK
     * set to true.
     */
    private static boolean isOurBow(ItemStack stack) {
        return !stack.m_41619_()
                && stack.m_150930_(Items.f_42411_)
                && stack.m_41782_()
                && stack.m_41783_() != null
                && stack.m_41783_().m_128471_(BOW_MARK);
    }
}
