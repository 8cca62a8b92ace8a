/*
 * Grants each living NetherCourier with at least three nearby faction followers, and those
 * followers, armor and speed modifiers plus periodic healing. Every 20 ticks refreshAuras rebuilds
 * a map from each member's UUID to the couriers it follows. It compares that map with the previous
 * one stored per level in AURA_SOURCES, strips members that dropped out, applies the aura to the
 * rest, and stores the new map. enforceSpeedFloors reads the stored map on every tick to keep each
 * member at least as fast as its fastest courier. The modifiers are permanent, so onEntityJoin
 * strips them from loading mobs and a later refresh adds them back where the conditions still
 * hold.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 军团光环：存活的 {@link NetherCourier} 周围 30 格内有至少三名阵营成员时，它和这些追随者
 * 获得护甲与移速加成并定期回复生命；追随者的移速还会被抬到不低于领头者的水平。
 * 条件不再满足时光环撤回。
 */
public final class LegionAuraHandler {

    private static final ResourceLocation AURA_ARMOR_ID =
        ResourceLocation.fromNamespaceAndPath("netherarmy", "legion_aura_armor");
    private static final ResourceLocation AURA_SPEED_ID =
        ResourceLocation.fromNamespaceAndPath("netherarmy", "legion_aura_speed");
    /** 移速保底修饰符：只把慢于领头者的成员抬到领头者的移速，不限制更快的成员。 */
    private static final ResourceLocation AURA_SPEED_FLOOR_ID =
        ResourceLocation.fromNamespaceAndPath("netherarmy", "legion_aura_speed_floor");
    /**
     * Flat +1 armor.
     */
    private static final AttributeModifier AURA_ARMOR =
        new AttributeModifier(AURA_ARMOR_ID, 1.0, AttributeModifier.Operation.ADD_VALUE);
    /**
     * ADD_MULTIPLIED_TOTAL of 0.25: a speed of 0.2 becomes 0.25 when no other multipliers apply.
     */
    private static final AttributeModifier AURA_SPEED =
        new AttributeModifier(AURA_SPEED_ID, 0.25, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * Squared so it can be compared directly with distanceToSqr.
     */
    private static final double FOLLOW_RADIUS_SQR = 30.0 * 30.0;
    /**
     * Checked only inside refreshAuras, which runs on multiples of 20, so healing happens at game
     * times 60, 120, 180 and so on.
     */
    private static final long HEAL_INTERVAL_TICKS = 3L * 20L;
    /**
     * Tolerance below which speed gaps and multipliers count as zero.
     */
    private static final double SPEED_FLOOR_EPSILON = 1.0E-4;

    /**
     * Weak keys let a level's map go once the level itself is no longer referenced. Each value
     * maps member UUID to courier UUIDs and is replaced whole on every refresh.
     */
    private static final Map<ServerLevel, Map<UUID, Set<UUID>>> AURA_SOURCES = new WeakHashMap<>();

    private LegionAuraHandler() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long gameTime = level.getGameTime();
        if (gameTime % 20L == 0L) {
            refreshAuras(level, gameTime);
        }
        // 移速保底每 tick 校准，光环本身每秒刷新一次。
        enforceSpeedFloors(level);
    }

    private static void refreshAuras(ServerLevel level, long gameTime) {
        // Built fresh on each refresh, so a mob that left every courier's range is simply absent
        // from it.
        Map<UUID, Set<UUID>> sources = new HashMap<>();
        for (NetherCourier courier : level.getEntities(EntityTypeTest.forClass(NetherCourier.class), LivingEntity::isAlive)) {
            List<Mob> followers = collectFollowers(level, courier);
            // 追随者不足三名时不形成光环。
            if (followers.size() < 3) {
                continue;
            }
            // The courier is linked to itself so it gets the aura too; its speed floor then equals
            // its own speed, so no floor modifier is added for it.
            link(sources, courier.getUUID(), courier.getUUID());
            for (Mob follower : followers) {
                // A follower near two couriers ends up with both UUIDs in its set.
                link(sources, follower.getUUID(), courier.getUUID());
            }
        }

        // Map.of() covers the first refresh, when no previous map exists yet.
        Map<UUID, Set<UUID>> previous = AURA_SOURCES.getOrDefault(level, Map.of());
        for (UUID id : previous.keySet()) {
            // Only members still loaded and alive are stripped here; unloaded ones keep their
            // modifiers until onEntityJoin removes them on load.
            if (!sources.containsKey(id) && level.getEntity(id) instanceof Mob mob && mob.isAlive()) {
                removeAura(mob);
            }
        }

        for (UUID id : sources.keySet()) {
            if (!(level.getEntity(id) instanceof Mob mob) || !mob.isAlive()) {
                continue;
            }
            applyAura(mob);
            // +1 health, and only when below maximum.
            if (gameTime % HEAL_INTERVAL_TICKS == 0L && mob.getHealth() < mob.getMaxHealth()) {
                mob.heal(1.0f);
            }
        }
        AURA_SOURCES.put(level, sources);
    }

    private static void link(Map<UUID, Set<UUID>> sources, UUID member, UUID courier) {
        // LinkedHashSet ignores a duplicate link and keeps insertion order.
        sources.computeIfAbsent(member, ignored -> new LinkedHashSet<>()).add(courier);
    }

    private static List<Mob> collectFollowers(ServerLevel level, NetherCourier courier) {
        // The inflated box is a cube; the squared-distance filter trims it to a 30-block radius,
        // so a mob 25 blocks off on both X and Z is inside the box but rejected (1250 > 900).
        AABB box = courier.getBoundingBox().inflate(30.0);
        return level.getEntitiesOfClass(Mob.class, box, mob ->
            isFollowerCandidate(mob) && mob.distanceToSqr(courier) <= FOLLOW_RADIUS_SQR);
    }

    // 追随者只能是存活的阵营成员，不含凋灵、领头者本身和 Hacker。
    public static boolean isFollowerCandidate(Mob mob) {
        return mob.isAlive()
            && !(mob instanceof WitherBoss)
            && !(mob instanceof NetherCourier)
            && !(mob instanceof Hacker)
            && isFactionMember(mob);
    }

    /** 是否属于阵营：{@link NetherCourier} 或阵营名册中的实体。 */
    public static boolean isFactionMember(Entity entity) {
        return entity instanceof NetherCourier || WitherFactionRoster.isMember(entity);
    }

    // 实体加入世界时清掉存档里残留的光环修饰符。
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Client levels and non-Mob entities are ignored.
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        stripAuraModifiers(mob);
    }

    private static void applyAura(Mob mob) {
        ((ILegionAuraCarrier) mob).netherarmy$setLegionAura(true);
        addModifier(mob, Attributes.ARMOR, AURA_ARMOR);
        addModifier(mob, Attributes.MOVEMENT_SPEED, AURA_SPEED);
    }

    private static void removeAura(Mob mob) {
        ((ILegionAuraCarrier) mob).netherarmy$setLegionAura(false);
        stripAuraModifiers(mob);
    }

    /** 移除光环的护甲、移速和移速保底三个修饰符。 */
    private static void stripAuraModifiers(Mob mob) {
        removeModifier(mob, Attributes.ARMOR, AURA_ARMOR);
        removeModifier(mob, Attributes.MOVEMENT_SPEED, AURA_SPEED);
        removeModifier(mob, Attributes.MOVEMENT_SPEED, AURA_SPEED_FLOOR_ID);
    }

    // 为光环中的每名成员按其领头者中最快的移速校准保底修饰符。
    private static void enforceSpeedFloors(ServerLevel level) {
        // Nothing to do before the first refresh or when no aura formed.
        Map<UUID, Set<UUID>> sources = AURA_SOURCES.get(level);
        if (sources == null || sources.isEmpty()) {
            return;
        }
        for (Map.Entry<UUID, Set<UUID>> entry : sources.entrySet()) {
            if (!(level.getEntity(entry.getKey()) instanceof Mob member) || !member.isAlive()) {
                continue;
            }
            AttributeInstance speed = member.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed == null) {
                continue;
            }
            // Comes out as 0 when no courier in the set is loaded, alive and has a speed
            // attribute.
            double target = courierFloorValue(level, entry.getValue());
            if (target <= SPEED_FLOOR_EPSILON) {
                // 读不到任何领头者的移速时移除保底修饰符。
                if (speed.hasModifier(AURA_SPEED_FLOOR_ID)) {
                    speed.removeModifier(AURA_SPEED_FLOOR_ID);
                }
                continue;
            }
            applySpeedFloor(speed, target);
        }
    }

    /**
     * Starts at 0 and keeps the highest MOVEMENT_SPEED value among the usable couriers in the set.
     */
    private static double courierFloorValue(ServerLevel level, Set<UUID> courierIds) {
        double fastest = 0.0;
        for (UUID courierId : courierIds) {
            if (level.getEntity(courierId) instanceof NetherCourier courier
                && courier.isAlive()
                && courier.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
                fastest = Math.max(fastest, courier.getAttribute(Attributes.MOVEMENT_SPEED).getValue());
            }
        }
        return fastest;
    }

    /**
     * 调整保底修饰符，使最终移速达到目标值：先扣除现有保底得到自然移速，
     * 再按 {@link #multipliedModifierSum} 的乘子折算所需的加值；自然移速已达标则移除保底。
     * 数值变化很小时不重写修饰符。
     */
    private static void applySpeedFloor(AttributeInstance speed, double target) {
        // Example: base speed 0.2 with only AURA_SPEED gives multiplier 1.25 and value 0.25. With
        // a courier at 0.3 the gap is 0.05 and amount is 0.04, so (0.2 + 0.04) × 1.25 = 0.3. Next
        // tick natural is 0.3 − 0.04 × 1.25 = 0.25 again, the amount matches, and nothing is
        // rewritten.
        double multiplier = multipliedModifierSum(speed);
        AttributeModifier existing = speed.getModifier(AURA_SPEED_FLOOR_ID);
        // The floor is an ADD_VALUE modifier, so its share of the final value is its amount times
        // the multiplier; subtracting that share leaves the speed without the floor.
        double natural = speed.getValue() - (existing == null ? 0.0 : existing.amount() * multiplier);
        double gap = target - natural;
        if (gap <= SPEED_FLOOR_EPSILON) {
            if (existing != null) {
                speed.removeModifier(AURA_SPEED_FLOOR_ID);
            }
            return;
        }
        // 乘子接近零时无法折算出加值，保持原状。
        if (Math.abs(multiplier) <= SPEED_FLOOR_EPSILON) {
            return;
        }
        double amount = gap / multiplier;
        if (existing != null && Math.abs(existing.amount() - amount) <= 1.0E-6) {
            return;
        }
        // Replaces any earlier floor in place under the same id.
        speed.addOrReplacePermanentModifier(new AttributeModifier(AURA_SPEED_FLOOR_ID, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    /**
     * 乘算修饰符的总乘子：ADD_MULTIPLIED_BASE 与 ADD_MULTIPLIED_TOTAL 两类各自累加到 1 上，再相乘。
     */
    private static double multipliedModifierSum(AttributeInstance speed) {
        // The floor is ADD_VALUE, so it never counts toward this multiplier and the floor
        // calculation cannot feed back into itself. One ADD_MULTIPLIED_TOTAL of 0.25 and no
        // ADD_MULTIPLIED_BASE gives 1 × 1.25.
        double multipliedBase = 1.0;
        double multipliedTotal = 1.0;
        for (AttributeModifier modifier : speed.getModifiers()) {
            if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                multipliedBase += modifier.amount();
            } else if (modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                multipliedTotal += modifier.amount();
            }
        }
        return multipliedBase * multipliedTotal;
    }

    private static void addModifier(Mob mob, Holder<Attribute> attribute, AttributeModifier modifier) {
        AttributeInstance instance = mob.getAttribute(attribute);
        // Adding only when absent lets the once-per-second refresh call this repeatedly without
        // stacking.
        if (instance != null && !instance.hasModifier(modifier.id())) {
            instance.addPermanentModifier(modifier);
        }
    }

    private static void removeModifier(Mob mob, Holder<Attribute> attribute, AttributeModifier modifier) {
        removeModifier(mob, attribute, modifier.id());
    }

    private static void removeModifier(Mob mob, Holder<Attribute> attribute, ResourceLocation modifierId) {
        AttributeInstance instance = mob.getAttribute(attribute);
        // Skipped when absent, so stripping a mob that never had the aura does nothing.
        if (instance != null && instance.hasModifier(modifierId)) {
            instance.removeModifier(modifierId);
        }
    }

}
