// Stand-in for Minecraft's ShieldItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
    // part 090 (nether army)
    /** A shield blocks. */
    @Override
    public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility ability) {
        return ability == net.neoforged.neoforge.common.ItemAbilities.SHIELD_BLOCK;
    }
}
