// Stand-in for Minecraft's Boat: an entity others ride; it drops as its item (floating is the engine's).
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    /** The damage hits have done (vanilla lets it heal a point a tick; the stand-in keeps it). */
    private float damage;

    /** A hit adds ten times its damage; past 40, or at once from a creative player, the boat breaks: it drops as its item (not for a creative player) and goes. */
    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (isInvulnerableTo(source)) {
            return false;
        }
        if (!level().isClientSide() && !isRemoved()) {
            damage += amount * 10.0F;
            boolean creative = source.getEntity() instanceof net.minecraft.world.entity.player.Player player && player.getAbilities().instabuild;
            if (creative || damage > 40.0F) {
                // Ignores the doEntityDrops game rule here; Minecraft's boat drops only while that
                // rule is on.
                if (!creative) {
                    spawnAtLocation(new net.minecraft.world.item.ItemStack(getDropItem()));
                }
                discard();
            }
        }
        return true;
    }

    public Item getDropItem() {
        return Items.OAK_BOAT;
    }
}
