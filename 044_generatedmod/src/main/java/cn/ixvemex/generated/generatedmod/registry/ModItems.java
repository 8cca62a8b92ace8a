/*
 * Registers the mod's items: a block item for the blood domain heart, the adventure codex, and one
 * Forge spawn egg per entity type. Each egg is also stored in SPAWN_EGGS under its short id so
 * that ModItemEvents can list the eggs. Every item is built lazily from a supplier when the item
 * registry fires, and register(IEventBus) must be called before any of it takes effect.
 */
package cn.ixvemex.generated.generatedmod.registry;

import cn.ixvemex.generated.generatedmod.item.AdventureCodexItem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "custom_world_planner");

    public static final RegistryObject<Item> BLOOD_DOMAIN_HEART = ITEMS.register("blood_domain_heart", () ->
            new BlockItem(ModBlocks.BLOOD_DOMAIN_HEART.get(), new Item.Properties().m_41486_().m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> ADVENTURE_CODEX = ITEMS.register("adventure_codex", () ->
            new AdventureCodexItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * This map is keyed by the short id, without the "_spawn_egg" suffix. It must be declared
     * above the static block, which fills it during class initialization.
     */
    public static final Map<String, RegistryObject<Item>> SPAWN_EGGS = new LinkedHashMap<>();

    static {
        egg("village_guard", ModEntities.VILLAGE_GUARD, 7304312, 13150570);
        egg("knight", ModEntities.KNIGHT, 6845563, 14146008);
        egg("knight_captain", ModEntities.KNIGHT_CAPTAIN, 4019041, 14136685);
        egg("banner_knight", ModEntities.BANNER_KNIGHT, 2706036, 15189853);
        egg("templar_knight", ModEntities.TEMPLAR_KNIGHT, 14802384, 10822954);
        egg("hospitaler_knight", ModEntities.HOSPITALER_KNIGHT, 15131351, 2962489);
        egg("ranger_knight", ModEntities.RANGER_KNIGHT, 5135928, 8940357);
        egg("guild_knight", ModEntities.GUILD_KNIGHT, 7691070, 13082181);
        egg("lesser_vampire", ModEntities.LESSER_VAMPIRE, 2432298, 10230574);
        egg("elder_vampire", ModEntities.ELDER_VAMPIRE, 1445142, 13705019);
        egg("vampire_hunter", ModEntities.VAMPIRE_HUNTER, 4470575, 11646115);
        egg("missionary", ModEntities.MISSIONARY, 3872032, 13612650);
        egg("corrupted_pope", ModEntities.CORRUPTED_POPE, 5905449, 15848074);
    }

    private ModItems() {
    }

    private static void egg(String id, RegistryObject<? extends EntityType<? extends Mob>> type,
                            int background, int dots) {
        // For example, egg("knight", ...) registers "knight_spawn_egg" and stores it under
        // "knight". The raw Supplier cast lets the wildcard RegistryObject serve as
        // ForgeSpawnEggItem's lazily read entity supplier, and background and dots are passed as
        // its two colour ints.
        SPAWN_EGGS.put(id, ITEMS.register(id + "_spawn_egg", () ->
                new ForgeSpawnEggItem((Supplier) type, background, dots, new Item.Properties())));
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
