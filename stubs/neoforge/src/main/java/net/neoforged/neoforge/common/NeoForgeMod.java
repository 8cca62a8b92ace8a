// Stand-in for NeoForge's NeoForgeMod: the attributes NeoForge adds (swim speed, name-tag distance...).
package net.neoforged.neoforge.common;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class NeoForgeMod {
    /** How fast an entity swims: a multiplier on its speed in water (1 by default). */
    public static final Attribute SWIM_SPEED = new RangedAttribute("neoforge.swim_speed", 1.0D, 0.0D, 1024.0D);

    private NeoForgeMod() {
    }
}
