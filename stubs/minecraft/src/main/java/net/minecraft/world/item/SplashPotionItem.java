// Stand-in for Minecraft's SplashPotionItem: a thrown potion that splashes (the splash is the engine's).
package net.minecraft.world.item;

public class SplashPotionItem extends ThrowablePotionItem {
    public SplashPotionItem(Item.Properties properties) {
        super(properties);
    }
}
