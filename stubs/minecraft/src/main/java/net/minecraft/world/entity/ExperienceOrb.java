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
     * A player touches the orb (on the server): unless its pickup delay runs or a loader leaves the orb lying (Forge's
     * PlayerXpEvent.PickupXp), it takes one orb of the count: its experience, less what Mending repairs.
     */
    @Override
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || player.takeXpDelay != 0 || standin.GameEvents.any(l -> l.pickupXp(player, this))) {
            return;
        }
        player.takeXpDelay = 2;
        int left = repairPlayerItems(player, value);
        if (left > 0) {
            player.giveExperiencePoints(left);
        }
        if (--count == 0) {
            discard();
        }
    }

    /**
     * Repairs the player's damaged Mending items with the experience and answers what is left; the
     * stand-in's enchantments are data-driven keys it does not resolve here, so none is repaired.
     */
    private int repairPlayerItems(net.minecraft.world.entity.player.Player player, int amount) {
        return amount;
    }
}
