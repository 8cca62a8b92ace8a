package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * The soul-flame mark (attachment {@code soul_flame}): set on entities burning with soul fire, which
 * {@link SoulFireDamageHandler} doubles, and cleared when the fire ends (see the soul fire mixins).
 */
public final class SoulFireBurn {
    private SoulFireBurn() {
    }

    /** Sets the entity on fire for the given seconds and marks the fire as soul fire. */
    public static void ignite(LivingEntity entity, float seconds) {
        entity.igniteForSeconds(seconds);
        setSoulFlame(entity, true);
    }

    public static boolean isSoulFlame(Entity entity) {
        // Reads the soul_flame attachment from the entity.
        return entity.getData(GeneratedMod.SOUL_FLAME);
    }

    public static void setSoulFlame(Entity entity, boolean value) {
        // Comparing first means an unchanged value never writes the attachment again.
        if (entity.getData(GeneratedMod.SOUL_FLAME) != value) {
            entity.setData(GeneratedMod.SOUL_FLAME, value);
        }
    }

    /** An entity whose soul flame burns of itself: the emberbone in its soul-fire form. */
    public static boolean isSelfSustained(Entity entity) {
        return entity instanceof Emberbone emberbone && emberbone.isSoulFireForm();
    }
}
