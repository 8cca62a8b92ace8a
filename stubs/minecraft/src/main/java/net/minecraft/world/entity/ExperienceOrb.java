// Stand-in for Minecraft's ExperienceOrb: experience lying in the world.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level);
        this.value = value;
        setPos(x, y, z);
    }

    /** Drops that much experience at the position, as one orb (vanilla splits it into orbs of set sizes). */
    public static void award(net.minecraft.server.level.ServerLevel level, net.minecraft.world.phys.Vec3 pos, int amount) {
        level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, amount));
    }

    @Override
    public Component getName() {
        return Component.literal("Experience Orb");
    }

    /** How many orbs of this value this one stands for (merged orbs). */
    private int count = 1;

    public int getValue() {
        return value;
    }

    /**
     * Repairs the player's damaged Mending items with the experience and answers what is left; the
     * stand-in's enchantments are data-driven keys it does not resolve here, so none is repaired.
     */
    private int repairPlayerItems(net.minecraft.world.entity.player.Player player, int amount) {
        return amount;
    }
}
