// Stand-in for Minecraft's CrossbowItem (shooting is the engine's and not here).
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
    // part 090 (nether army)
    /** Whether the crossbow is loaded. */
    public static boolean isCharged(ItemStack stack) {
        net.minecraft.world.item.component.ChargedProjectiles charged = stack.get(net.minecraft.core.component.DataComponents.CHARGED_PROJECTILES);
        return charged != null && !charged.isEmpty();
    }
}
