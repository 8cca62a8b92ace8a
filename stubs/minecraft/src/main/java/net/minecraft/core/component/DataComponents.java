// Stand-in for Minecraft's DataComponents: the vanilla component types that the mods name.
package net.minecraft.core.component;

import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;

public final class DataComponents {
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("minecraft:attribute_modifiers");
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("minecraft:tool");

    private DataComponents() {
    }
}
