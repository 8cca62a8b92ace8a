// Stand-in for Minecraft's MaceItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class MaceItem extends Item {
    public MaceItem(Item.Properties properties) {
        super(properties);
    }
}
