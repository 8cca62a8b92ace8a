// Stand-in for Minecraft's ChargedProjectiles: the projectiles loaded into a crossbow.
package net.minecraft.world.item.component;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Two of these are equal only when they are the same object, since this stub overrides no equals,
 * unlike vanilla, which compares the loaded stacks.
 */
public final class ChargedProjectiles {
    public static final ChargedProjectiles EMPTY = new ChargedProjectiles(List.of());
    private final List<ItemStack> items;

    private ChargedProjectiles(List<ItemStack> items) {
        this.items = items;
    }

    public static ChargedProjectiles of(ItemStack projectile) {
        return new ChargedProjectiles(List.of(projectile.copy()));
    }

    public static ChargedProjectiles of(List<ItemStack> projectiles) {
        return new ChargedProjectiles(projectiles.stream().map(ItemStack::copy).toList());
    }

    public boolean contains(net.minecraft.world.item.Item item) {
        return items.stream().anyMatch(stack -> stack.is(item));
    }

    public List<ItemStack> getItems() {
        return items.stream().map(ItemStack::copy).toList();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }
}
