// Stand-in for Forge's ForgeMod: the attributes Forge adds that the mods name. Forge's entity reach
// (forge:entity_reach, 3 blocks) is the stand-in's entity interaction range, which later versions of
// the game took it over as.
package net.minecraftforge.common;

import java.util.function.Supplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class ForgeMod {
    private ForgeMod() {
    }

    /** Forge's entity gravity (forge:entity_gravity, 0.08 a tick): the game's gravity attribute, which later versions took it over as. */
    public static final Supplier<Attribute> ENTITY_GRAVITY = () -> Attributes.GRAVITY;
    public static final Supplier<Attribute> ENTITY_REACH = () -> Attributes.ENTITY_INTERACTION_RANGE;
    public static final Supplier<Attribute> BLOCK_REACH = () -> Attributes.BLOCK_INTERACTION_RANGE;
    /** Forge's step height bonus, on top of the entity's own: the stand-in's one step height attribute. */
    public static final Supplier<Attribute> STEP_HEIGHT_ADDITION = () -> Attributes.STEP_HEIGHT;
}
