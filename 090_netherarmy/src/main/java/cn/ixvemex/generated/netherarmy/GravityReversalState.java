package cn.ixvemex.generated.netherarmy;

import net.minecraft.world.entity.LivingEntity;

/** Mirrors the Gravity Reversal effect into the synced attachment {@code gravity_reversed} for the client. */
public final class GravityReversalState {
    private GravityReversalState() {
    }

    public static void syncFromEffect(LivingEntity entity) {
        boolean reversed = entity.hasEffect(GeneratedMod.GRAVITY_REVERSAL);
        // Writes only when the value changes, which avoids a needless write to the synced
        // attachment.
        if (entity.getData(GeneratedMod.GRAVITY_REVERSED) != reversed) {
            entity.setData(GeneratedMod.GRAVITY_REVERSED, reversed);
        }
    }

    public static boolean isReversed(LivingEntity entity) {
        // Reads the attachment, not the effect, so on the client this is the last value synced.
        return entity.getData(GeneratedMod.GRAVITY_REVERSED);
    }
}
