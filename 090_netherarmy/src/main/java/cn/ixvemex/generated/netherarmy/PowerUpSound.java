package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

/** Plays {@code power_up} at a block the hacker switched on. */
public final class PowerUpSound {
    private PowerUpSound() {
    }

    public static void play(Level level, BlockPos pos) {
        // A null player means every nearby client hears it. The BlockPos overload plays at the
        // block's centre in the blocks category.
        level.playSound(null, pos, GeneratedMod.POWER_UP.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
