// Stand-in for Minecraft's SpawnEggItem: an egg that spawns its mob (the stand-in's spawns nothing).
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }
}
