// Stand-in for Touhou Little Maid's mod class: registers the maid and tombstone entity types and the film item.
package com.github.tartaricacid.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.entity.item.EntityTombstone;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(TouhouLittleMaid.MOD_ID)
public class TouhouLittleMaid {
    public static final String MOD_ID = "touhou_little_maid";
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredHolder<EntityType<?>, EntityType<EntityMaid>> MAID = ENTITY_TYPES.register("maid",
        () -> EntityType.Builder.<EntityMaid>of(EntityMaid::new, MobCategory.CREATURE).build("maid"));
    public static final DeferredHolder<EntityType<?>, EntityType<EntityTombstone>> TOMBSTONE = ENTITY_TYPES.register("tombstone",
        () -> EntityType.Builder.<EntityTombstone>of(EntityTombstone::new, MobCategory.MISC).build("tombstone"));
    public static final DeferredHolder<Item, Item> FILM = ITEMS.register("film", () -> new Item(new Item.Properties()));

    public TouhouLittleMaid(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
    }
}
