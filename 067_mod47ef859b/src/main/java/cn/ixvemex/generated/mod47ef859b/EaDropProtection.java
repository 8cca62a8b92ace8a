/*
 * On the server, makes a dropped item invulnerable and, once it falls over 32 blocks below the
 * minimum build height, puts it 8 blocks above that height with motion and fall distance cleared.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class EaDropProtection {
    private EaDropProtection() {}

    static void guard(ItemEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) {
            return;
        }

        if (!entity.isInvulnerable()) {
            entity.setInvulnerable(true);
        }

        double voidDangerLine = level.getMinBuildHeight() - 32.0D;
        if (entity.getY() < voidDangerLine) {
            entity.setPos(entity.getX(), level.getMinBuildHeight() + 8.0D, entity.getZ());
            entity.setDeltaMovement(Vec3.ZERO);
            entity.resetFallDistance();
        }
    }
}
