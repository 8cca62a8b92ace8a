// Stand-in for Minecraft's VehicleEntity (1.20.5+): an entity others ride that breaks under hits and drops as its item.
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    /** The damage hits have done (vanilla lets it heal a point a tick; the stand-in keeps it). */
    private float damage;

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    /** A hit adds ten times its damage; past 40, or at once from a creative player, it breaks: it drops as its item (not for a creative player) and goes. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (!level().isClientSide() && !isRemoved()) {
            damage += amount * 10.0F;
            boolean creative = source.getEntity() instanceof Player player && player.getAbilities().instabuild;
            if (creative || damage > 40.0F) {
                // Ignores the doEntityDrops game rule here; Minecraft's vehicle drops only while
                // that rule is on.
                if (!creative) {
                    spawnAtLocation(new ItemStack(getDropItem()));
                }
                discard();
            }
        }
        return true;
    }

    public float getDamage() {
        return damage;
    }

    protected abstract Item getDropItem();
}
