// Stand-in for Iron's Spellbooks' ItemRegistry: the mod's items others name (the scroll a spell is written on).
package io.redspace.ironsspellbooks.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ItemRegistry {
    private static final Item SCROLL_ITEM = Registry.register(BuiltInRegistries.ITEM, "irons_spellbooks:scroll", new io.redspace.ironsspellbooks.item.Scroll(new Item.Properties()));
    public static final Supplier<Item> SCROLL = () -> SCROLL_ITEM;

    private ItemRegistry() {
    }
}
