// Stand-in for Minecraft's Bootstrap: fills the vanilla registries before mods load.
package net.minecraft.server;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static void bootStrap() {
        if (!done) {
            done = true;
            Blocks.AIR.getClass();
            Items.AIR.getClass();
            MobEffects.MOVEMENT_SPEED.getClass();
            EntityType.PLAYER.getClass();
            Potions.EMPTY.getClass();
            CreativeModeTabs.INGREDIENTS.getClass();
        }
    }
}
