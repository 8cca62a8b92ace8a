// Stand-in for Minecraft's TridentItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }
}
