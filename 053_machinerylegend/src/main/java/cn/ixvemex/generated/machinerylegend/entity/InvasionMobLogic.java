/*
 * Turns invasion mobs into flag carriers and gives each carrier a one-time escort of three armored
 * guards. initializeCarrier equips and marks the carrier, then, behind a persistent marker, calls
 * spawnGuard three times. spawnGuard picks the guard's type through guardTypeFor, positions and
 * finalizes it, dresses it from GUARD_ARMOR_SETS and adds it to the level. The carrier, guard and
 * guards-spawned markers all live in the mobs' persistent data, which isCarrier and isGuard read
 * back.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.ServerLevelAccessor;

public final class InvasionMobLogic {
    public static final String CARRIER_KEY = "machinery_legend_invasion_carrier";
    public static final String PENDING_CARRIER_KEY = "machinery_legend_invasion_pending_carrier";

    private InvasionMobLogic() {
    }

    /**
     * Returns false only for CONVERSION spawns; every other spawn reason, natural or summoned,
     * passes.
     */
    public static boolean shouldRollForCarrier(MobSpawnType spawnReason) {
        return spawnReason != MobSpawnType.CONVERSION;
    }

    public static boolean isCarrier(LivingEntity entity) {
        // A mob counts as a carrier either through its persistent marker or by holding the
        // invasion flag item in either hand, so a mob without the marker that has the flag in a
        // hand still counts.
        return entity.getPersistentData().getBoolean(CARRIER_KEY)
                || entity.getItemBySlot(EquipmentSlot.MAINHAND).is(GeneratedMod.INVASION_FLAG.get())
                || entity.getItemBySlot(EquipmentSlot.OFFHAND).is(GeneratedMod.INVASION_FLAG.get());
    }

    /** Whether the entity is a guard that spawnGuard marked. */
    public static boolean isGuard(LivingEntity entity) {
        return entity.getPersistentData().getBoolean(GUARD_KEY);
    }

    public static boolean isFlaggedZombieFamily(LivingEntity entity) {
        // The custom classes are matched with instanceof and the vanilla ones by exact type, so a
        // Zombie subclass with its own entity type that does not derive from these three classes
        // does not match.
        return entity instanceof InvasionZombieEntity
                || entity instanceof InvasionHuskEntity
                || entity instanceof InvasionDrownedEntity
                || entity.getType() == EntityType.ZOMBIE
                || entity.getType() == EntityType.HUSK
                || entity.getType() == EntityType.DROWNED;
    }

    private static final String GUARDS_SPAWNED_KEY = "machinery_legend_invasion_guards_spawned";
    private static final String GUARD_KEY = "machinery_legend_invasion_guard";

    /** Marks {@code carrier} as an invasion flag bearer and, once per carrier,
     *  escorts it with three Zombie-family guards (same type as the carrier)
     *  wearing escalating no-drop armor (leather → iron → diamond). */
    public static void initializeCarrier(Mob carrier, ServerLevelAccessor levelAccessor) {
        // The flag replaces whatever the main hand held; the guaranteed drop makes it fall on
        // death, disabling loot pickup stops the mob from swapping it out, and persistence keeps
        // the carrier from despawning.
        carrier.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(GeneratedMod.INVASION_FLAG.get()));
        carrier.setGuaranteedDrop(EquipmentSlot.MAINHAND);
        carrier.setCanPickUpLoot(false);
        carrier.setPersistenceRequired();
        carrier.getPersistentData().putBoolean(CARRIER_KEY, true);

        // Everything above is repeated on every call; this marker limits the escort to the first
        // call for a given carrier.
        if (carrier.getPersistentData().getBoolean(GUARDS_SPAWNED_KEY)) {
            return;
        }
        carrier.getPersistentData().putBoolean(GUARDS_SPAWNED_KEY, true);
        ServerLevel level = levelAccessor.getLevel();
        // Guards stand 1.25 blocks away along positive x, negative x and positive z, with gear
        // tiers 0, 1 and 2.
        spawnGuard(level, carrier, 1.25D, 0.0D, 0);
        spawnGuard(level, carrier, -1.25D, 0.0D, 1);
        spawnGuard(level, carrier, 0.0D, 1.25D, 2);
    }

    /** Guards match the carrier's own Zombie-family type so a Drowned/Husk
     *  carrier never fields visually mismatched escorts. */
    private static EntityType<? extends Zombie> guardTypeFor(Mob carrier) {
        // Drowned is tested before Husk; anything else falls back to ZOMBIE.
        if (carrier instanceof InvasionDrownedEntity || carrier.getType() == EntityType.DROWNED) {
            return EntityType.DROWNED;
        }
        if (carrier instanceof InvasionHuskEntity || carrier.getType() == EntityType.HUSK) {
            return EntityType.HUSK;
        }
        return EntityType.ZOMBIE;
    }

    private static void spawnGuard(ServerLevel level, Mob carrier, double xOffset, double zOffset, int gearTier) {
        EntityType<? extends Zombie> guardType = guardTypeFor(carrier);
        // create can return null, in which case this guard is skipped and the remaining guards are
        // still attempted.
        Zombie guard = guardType.create(level);
        if (guard == null) {
            return;
        }

        // Positioning comes before finalizeSpawn so the difficulty is looked up at the guard's own
        // block position.
        guard.moveTo(carrier.getX() + xOffset, carrier.getY(), carrier.getZ() + zOffset, carrier.getYRot(), 0.0F);
        // Not a carrier (never holds the flag), but marked so guards can be told
        // apart from ordinary wild zombies.
        guard.getPersistentData().putBoolean(GUARD_KEY, true);
        // finalizeSpawn may roll a baby and vanilla armor; the calls after it override those
        // results, forcing an adult with its own armor and no armor drops.
        guard.finalizeSpawn(level, level.getCurrentDifficultyAt(guard.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
        guard.setBaby(false);
        guard.setPersistenceRequired();
        guard.setCanPickUpLoot(false);
        setNoArmorDrops(guard);
        dressGuard(guard, gearTier);
        // The guard enters the world only after it is fully configured.
        level.addFreshEntity(guard);
    }

    // Escalating gear per guard index (0,1,2): leather → iron → diamond.
    private static final net.minecraft.world.item.Item[][] GUARD_ARMOR_SETS = new net.minecraft.world.item.Item[][] {
            new net.minecraft.world.item.Item[] {
                    net.minecraft.world.item.Items.LEATHER_HELMET, net.minecraft.world.item.Items.LEATHER_CHESTPLATE,
                    net.minecraft.world.item.Items.LEATHER_LEGGINGS, net.minecraft.world.item.Items.LEATHER_BOOTS
            },
            new net.minecraft.world.item.Item[] {
                    net.minecraft.world.item.Items.IRON_HELMET, net.minecraft.world.item.Items.IRON_CHESTPLATE
            },
            new net.minecraft.world.item.Item[] {
                    net.minecraft.world.item.Items.DIAMOND_HELMET, net.minecraft.world.item.Items.DIAMOND_CHESTPLATE
            }
    };

    private static final EquipmentSlot[] ARMOR_SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };

    private static void dressGuard(Zombie guard, int gearTier) {
        // Out-of-range tiers are clamped, so tier 5 uses the diamond row. Tier 1 gives HEAD an
        // iron helmet and CHEST an iron chestplate, and sets LEGS and FEET to EMPTY, which also
        // removes any armor finalizeSpawn put there.
        net.minecraft.world.item.Item[] set = GUARD_ARMOR_SETS[Mth.clamp(gearTier, 0, GUARD_ARMOR_SETS.length - 1)];
        for (int i = 0; i < ARMOR_SLOTS.length; i++) {
            guard.setItemSlot(ARMOR_SLOTS[i],
                    i < set.length ? new ItemStack(set[i]) : ItemStack.EMPTY);
        }
    }

    private static void setNoArmorDrops(Mob mob) {
        // A zero chance on all four armor slots keeps guards from dropping the armor dressGuard
        // gives them; hand slots keep their chances.
        mob.setDropChance(EquipmentSlot.HEAD, 0.0F);
        mob.setDropChance(EquipmentSlot.CHEST, 0.0F);
        mob.setDropChance(EquipmentSlot.LEGS, 0.0F);
        mob.setDropChance(EquipmentSlot.FEET, 0.0F);
    }
}
