/*
 * Listens for the server's after-death event and spawns extra item stacks beside three kinds of
 * entity; any other death gets nothing extra. register must be called once, or onDeath never runs.
 * onDeath chooses the reward by entity type and passes each stack to drop. drop builds an item
 * entity half a block above the body's position and adds it to the world. Vanilla drops still
 * happen alongside these.
 */
package cn.ixvemex.generated.ultimatedifficulty300.loot;

import cn.ixvemex.generated.ultimatedifficulty300.ModItems;
import cn.ixvemex.generated.ultimatedifficulty300.boss.DragonTrial;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1510;
import net.minecraft.class_1528;
import net.minecraft.class_1542;
import net.minecraft.class_1564;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3763;

/**
 * Drops the materials that feed the endgame crafting tree:
 *
 * <ul>
 *     <li>Ender Dragon kill -> 3 {@link ModItems#DRAGON_SOUL_CRYSTAL}, or in phase two
 *     2 {@link ModItems#FINAL_DRAGON_SOUL} and 1 {@link ModItems#ENDGAME_CORE}</li>
 *     <li>Wither kill -> 2 {@link ModItems#WITHER_HEART}</li>
 *     <li>Raider kill -> chance of 1-2 {@link ModItems#RAID_BANNER_SHARD}</li>
 * </ul>
 *
 * <p>Vanilla loot tables remain untouched.
 */
public final class AbyssLoot {

    /**
     * This is compared against a random float from the world's generator. For example, a roll of
     * 0.59 drops shards and a roll of 0.6 does not.
     */
    private static final float RAIDER_SHARD_CHANCE = 0.6F;

    private AbyssLoot() {
    }

    public static void register() {
        ServerLivingEntityEvents.AFTER_DEATH.register(AbyssLoot::onDeath);
    }

    private static void onDeath(class_1309 entity, class_1282 source) {
        // Deaths whose world is not a class_3218 are ignored, so every spawn below gets a
        // class_3218 to add its entity to.
        if (!(entity.method_73183() instanceof class_3218 world)) {
            return;
        }
        if (entity instanceof class_1510 dragon) {
            // Which dragon reward is given depends only on the phase-two check at the moment of
            // death. A dragon killed before phase two yields just the three crystals.
            if (DragonTrial.isPhaseTwo(dragon)) {
                drop(world, dragon, new class_1799(ModItems.FINAL_DRAGON_SOUL, 2));
                drop(world, dragon, new class_1799(ModItems.ENDGAME_CORE, 1));
            } else {
                drop(world, dragon, new class_1799(ModItems.DRAGON_SOUL_CRYSTAL, 3));
            }
        } else if (entity instanceof class_1528) {
            drop(world, entity, new class_1799(ModItems.WITHER_HEART, 2));
        } else if (entity instanceof class_3763 raider) {
            if (world.field_9229.method_43057() < RAIDER_SHARD_CHANCE) {
                // The amount is chosen only after the chance roll passes: class_1564 raiders give
                // two shards and every other raider gives one.
                int amount = raider instanceof class_1564 ? 2 : 1;
                drop(world, raider, new class_1799(ModItems.RAID_BANNER_SHARD, amount));
            }
        }
    }

    private static void drop(class_3218 world, class_1309 source, class_1799 stack) {
        class_1542 item = new class_1542(world, source.method_23317(), source.method_23318() + 0.5, source.method_23321(), stack);
        item.method_6988();
        world.method_8649(item);
    }
}
