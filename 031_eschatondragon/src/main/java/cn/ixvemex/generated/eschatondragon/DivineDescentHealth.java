package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.entity.player.Player;

public final class DivineDescentHealth {
    private DivineDescentHealth() {
    }

    /**
     * Returns true only when it wrote the health itself, so the caller should skip its own set.
     */
    public static boolean clampBeforeSet(Player player, float requested) {
        // Written with negation so a NaN request is not treated as a drop.
        if (!(requested < player.getHealth()) || !DivineDescent.isActive(player)) {
            return false;
        }

        // A single health drop is limited to 10% of max health, unless that would leave less than 1.
        float floor = player.getHealth() - player.getMaxHealth() * 0.10F;
        // Example: health 30, max 40 gives floor 26; a request of 20 is raised to 26, while 27
        // passes unchanged.
        if (floor < 1.0F || requested >= floor) {
            return false;
        }

        player.setHealth(floor);
        return true;
    }
}
