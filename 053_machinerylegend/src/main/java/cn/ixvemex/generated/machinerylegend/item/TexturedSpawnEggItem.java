package cn.ixvemex.generated.machinerylegend.item;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;

/**
 * Spawn egg whose tint is identity (white = no tint), so the egg
 * textures render as drawn.
 */
public final class TexturedSpawnEggItem extends DeferredSpawnEggItem {
    /** White = identity tint: no recolor applied to the egg sprite. */
    private static final int IDENTITY_TINT = 0xFFFFFFFF;

    public TexturedSpawnEggItem(final Supplier<? extends EntityType<? extends Mob>> type, final Properties props) {
        // Both egg colours are the identity tint, so the sprite keeps its drawn colours.
        super(type, IDENTITY_TINT, IDENTITY_TINT, props);
    }

    @Override
    public int getColor(final int tintIndex) {
        // Ignores the tint index and returns the same value for every layer.
        return IDENTITY_TINT;
    }
}
