package cn.ixvemex.generated.mod28dd4a60;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/** Which hand a one-hand weapon in the other hand disables. */
public final class OnehandRestrict {
    private OnehandRestrict() {}

    public static boolean handDisabled(Player player, InteractionHand hand) {
        // InteractionHand has only two values, so every non-main hand checks offhandBlocked.
        return hand == InteractionHand.MAIN_HAND ? WeaponPolicy.mainhandBlocked(player) : WeaponPolicy.offhandBlocked(player);
    }
}
