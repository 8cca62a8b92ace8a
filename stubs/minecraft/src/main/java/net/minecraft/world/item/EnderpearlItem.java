// Stand-in for Minecraft's EnderpearlItem: the ender pearl item, thrown to teleport.
package net.minecraft.world.item;

/**
 * Using it does nothing here, unlike Minecraft, where it throws a pearl.
 */
public class EnderpearlItem extends Item {
    public EnderpearlItem(Properties properties) {
        super(properties);
    }
}
