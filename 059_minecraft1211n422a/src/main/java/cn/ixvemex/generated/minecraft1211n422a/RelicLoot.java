/*
 * Adds relic items to loot in two ways: addChestLoot appends single-roll chance pools to chest
 * loot tables as they load, and addEntityDrops appends item entities to a dying mob's drop list.
 * Both paths resolve relic ids through item(), so each id they name has to be present in
 * GeneratedMod.MOD_ITEMS. The skeleton charm reward keeps its state in each player's persistent
 * data. That state is a kill counter and an armed flag, which rollNamelessCharm reads and updates
 * on each qualifying kill.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.event.LootTableLoadEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class RelicLoot {
    /**
     * NBT keys in the player's persistent data. The counter holds hard-difficulty skeleton kills
     * since the last arming, and the flag marks that the next skeleton kill rolls for the charm.
     */
    private static final String SKELETON_KILLS = "DimensionalManaSkeletonKills";
    private static final String SKELETON_REWARD = "DimensionalManaSkeletonReward";
    /**
     * Kills needed to arm the reward. Reaching it resets the counter to 0 and does not carry any
     * excess forward.
     */
    private static final int NAMELESS_KILL_TARGET = 100;

    private RelicLoot() {}

    public static void addChestLoot(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        String path = id.getPath();
        // Only chest tables are touched, and only in this mod's namespace or the vanilla one;
        // entity and gameplay tables pass through unchanged.
        if (!path.startsWith("chests/")) return;
        boolean modTable = id.getNamespace().equals("dimensional_mana");
        if (!modTable && !id.getNamespace().equals("minecraft")) return;

        // Village chests match by prefix, so every table under chests/village/ gets the smuggler
        // ring pool, whatever the village style.
        if (!modTable && (path.startsWith("chests/village/") || path.equals("chests/shipwreck_treasure"))) {
            addPool(event, "smuggler_ring", 0.10F, false);
        }
        if (!modTable) {
            if (path.equals("chests/igloo_chest")) addPool(event, "moonlight_blessing", 0.12F, false);
            if (path.equals("chests/desert_pyramid")) addPool(event, "blazing_blessing", 0.04F, false);
            if (path.equals("chests/abandoned_mineshaft") || path.equals("chests/simple_dungeon")) {
                addPool(event, "lost_charm", 0.08F, false);
            }
            if (path.equals("chests/nether_bridge")) addPool(event, "bloodthirst_brooch", 0.08F, false);
            if (path.equals("chests/ancient_city")) addPool(event, "omniscient_page", 0.33F, false);
            // Runs for every vanilla chest table that reaches this branch, including the ones
            // matched above. A desert pyramid chest therefore carries both its blazing blessing
            // pool and the swamp-gated venom ring pool.
            addPool(event, "venom_ring", 0.10F, true);
        } else if (path.equals("chests/ancient_magic_altar")) {
            addPool(event, "choice_ring", 0.25F, false);
        }
    }

    /**
     * Builds one pool per call with a single roll. The roll yields the relic only if the chance
     * check passes and, with swampOnly, the swamp condition also holds, since a pool's conditions
     * must all pass. Example: chance 0.10 with swampOnly gives a 10% roll in a swamp and nothing
     * elsewhere.
     */
    private static void addPool(LootTableLoadEvent event, String itemId, float chance, boolean swampOnly) {
        LootPool.Builder pool = LootPool.lootPool()
                .name("dimensional_mana_relic_" + itemId)
                .setRolls(ConstantValue.exactly(1.0F))
                .when(LootItemRandomChanceCondition.randomChance(chance));
        if (swampOnly) {
            pool = pool.when(SwampBiomeCondition::new);
        }
        pool = pool.add(LootItem.lootTableItem(item(itemId)));
        event.getTable().addPool(pool.build());
    }

    public static void addEntityDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Drops are only built on the logical server.
        if (entity.level().isClientSide) return;

        // Each check below makes its own random draw, so one death can yield several relics. A
        // witch, for example, can drop both the risk bracelet (15%) and the purification core
        // (5%), and an elder guardian can drop both the core and the aurora charm.
        if (entity instanceof Goblin goblin && goblin.variant() == GoblinVariant.CHIEF
                && entity.getRandom().nextFloat() < 0.15F) drop(event, entity, "green_amber_ring");
        if (entity instanceof ElementalSlime slime && slime.variant() == ElementalSlimeVariant.POISON
                && entity.getRandom().nextFloat() < 0.01F) drop(event, entity, "venom_ring");
        if ((entity instanceof IronGolem || entity instanceof Ravager) && entity.getRandom().nextFloat() < 0.10F) {
            drop(event, entity, "strength_charm");
        }
        // Phantoms only roll when the level's isDay() reports night.
        if (entity instanceof Phantom && !entity.level().isDay() && entity.getRandom().nextFloat() < 0.05F) {
            drop(event, entity, "moonlight_blessing");
        }
        if (entity instanceof Goblin goblin && goblin.variant() == GoblinVariant.SHAMAN
                && entity.getRandom().nextFloat() < 0.10F) drop(event, entity, "risk_bracelet");
        if (entity instanceof Witch && entity.getRandom().nextFloat() < 0.15F) {
            drop(event, entity, "risk_bracelet");
        }
        if (entity instanceof PiglinBrute && entity.getRandom().nextFloat() < 0.01F) {
            drop(event, entity, "bloodthirst_brooch");
        }
        if (entity instanceof Witch && entity.getRandom().nextFloat() < 0.05F) {
            drop(event, entity, "purification_core");
        }
        if (entity instanceof ElderGuardian && entity.getRandom().nextFloat() < 0.05F) {
            drop(event, entity, "purification_core");
        }
        // Wither and dragon kills drop their charm every time, with no roll.
        if (entity instanceof WitherBoss) drop(event, entity, "seraphis_charm");
        if (entity instanceof EnderDragon) drop(event, entity, "cosetas_charm");
        if (entity instanceof ElderGuardian && entity.getRandom().nextFloat() < 0.05F) {
            drop(event, entity, "aurora_charm");
        }
        if (entity instanceof Warden && entity.getRandom().nextFloat() < 0.10F) {
            drop(event, entity, "seal_blindfold");
        }
        if (entity instanceof ElementalSlime slime
                && slime.variant() == ElementalSlimeVariant.LIGHT
                && slime.tier() == ElementalSlimeTier.ELITE
                && entity.getRandom().nextFloat() < 0.10F) drop(event, entity, "radiant_core");

        // Runs for every dying entity after the mob checks; it filters for skeletons itself.
        rollNamelessCharm(event);
    }

    /**
     * Compares the exact entity type, so only plain skeletons count, and the credited killer has
     * to be a player. An armed flag is spent on this kill: it clears and the charm drops on a 50%
     * roll at any difficulty, and that kill is not counted. Otherwise a kill is counted only on
     * hard difficulty.
     */
    private static void rollNamelessCharm(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.getType() != EntityType.SKELETON) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;

        // Skeleton kills on hard difficulty arm a one-time chance at the charm on the next skeleton kill.
        CompoundTag data = player.getPersistentData();
        if (data.getBoolean(SKELETON_REWARD)) {
            data.putBoolean(SKELETON_REWARD, false);
            if (player.getRandom().nextFloat() < 0.50F) drop(event, entity, "nameless_charm");
            return;
        }
        if (player.level().getDifficulty() != Difficulty.HARD) return;
        // Missing keys read as 0 and false, so a fresh player's first kill stores 1. Example: a
        // stored 98 becomes 99 and is saved. A stored 99 becomes 100, which resets the counter to
        // 0 and arms the flag for the next skeleton kill.
        int kills = data.getInt(SKELETON_KILLS) + 1;
        if (kills >= NAMELESS_KILL_TARGET) {
            data.putInt(SKELETON_KILLS, 0);
            data.putBoolean(SKELETON_REWARD, true);
        } else {
            data.putInt(SKELETON_KILLS, kills);
        }
    }

    private static void drop(LivingDropsEvent event, LivingEntity entity, String itemId) {
        ItemStack stack = new ItemStack(item(itemId));
        // Placed one block above the dying entity's position. It is only added to the event's drop
        // list, so the normal drop handling puts it into the world.
        ItemEntity drop = new ItemEntity(
                entity.level(), entity.getX(), entity.getY() + 1.0, entity.getZ(), stack);
        // Applies the standard pickup delay, so the item cannot be collected the instant it
        // appears.
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }

    /**
     * Looks up the entry by id and resolves it on every call. Every id this class passes must be a
     * key of GeneratedMod.MOD_ITEMS.
     */
    private static Item item(String id) {
        return GeneratedMod.MOD_ITEMS.get(id).get();
    }
}
