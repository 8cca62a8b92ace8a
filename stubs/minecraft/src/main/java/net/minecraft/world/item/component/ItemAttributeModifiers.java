// Stand-in for Minecraft's ItemAttributeModifiers component (the modifiers themselves are not
// modelled).
package net.minecraft.world.item.component;

public final class ItemAttributeModifiers {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers();

    private ItemAttributeModifiers() {
    }
}
