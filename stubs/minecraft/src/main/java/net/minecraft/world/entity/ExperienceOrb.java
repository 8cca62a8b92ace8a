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

    @Override
    public Component getName() {
        return Component.literal("Experience Orb");
    }
}
