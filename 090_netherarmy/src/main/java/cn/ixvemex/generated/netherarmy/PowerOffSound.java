package cn.ixvemex.generated.netherarmy;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/** Plays {@code power_off} at an entity the hacker shut down. */
public final class PowerOffSound {
    private PowerOffSound() {
    }

    public static void play(Entity entity) {
        // A null player excludes no one, so every nearby client hears it in the hostile category
        // at volume 1 and pitch 1.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                GeneratedMod.POWER_OFF.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
    }
}
