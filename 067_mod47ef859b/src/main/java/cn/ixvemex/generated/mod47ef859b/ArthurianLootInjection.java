/*
 * Adds one extra pool to vanilla chest loot tables as they load, holding a single roll of the
 * records item that only drops when a random-chance check passes, with the chance taken from a
 * config percentage.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.LootTableLoadEvent;

@EventBusSubscriber(modid = "mod_47ef859b", bus = EventBusSubscriber.Bus.GAME)
public final class ArthurianLootInjection {
    private ArthurianLootInjection() {
    }

    @SubscribeEvent
    public static void onLootTableLoad(LootTableLoadEvent event) {
        ResourceLocation id = event.getName();
        // Only tables in the minecraft namespace whose path starts with "chests/" are changed, so
        // modded chests and every non-chest table return untouched.
        if (!"minecraft".equals(id.getNamespace()) || !id.getPath().startsWith("chests/")) {
            return;
        }
        // The config is read each time a table loads and divided by 100, so a value of 25 gives
        // the roll a 0.25 chance per chest.
        LootPool pool = LootPool.lootPool()
                .setRolls(ConstantValue.exactly(1.0F))
                .add(LootItem.lootTableItem(GeneratedMod.ARTHUR_RECORDS.get()).setWeight(1))
                .when(LootItemRandomChanceCondition.randomChance(ModConfig.REMOTE_LOOT_PERCENT.get() / 100.0F))
                .build();
        event.getTable().addPool(pool);
    }
}
