// Stand-in for Minecraft's FishingRodItem (its own use actions are the engine's and not here).
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Item.Properties properties) {
        super(properties);
    }
}
