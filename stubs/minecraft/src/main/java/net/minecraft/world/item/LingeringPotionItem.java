// Stand-in for Minecraft's LingeringPotionItem: a thrown potion leaving a cloud (the cloud is the engine's).
package net.minecraft.world.item;

public class LingeringPotionItem extends ThrowablePotionItem {
    public LingeringPotionItem(Item.Properties properties) {
        super(properties);
    }
}
