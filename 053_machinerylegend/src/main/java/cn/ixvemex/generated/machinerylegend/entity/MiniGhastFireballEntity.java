package cn.ixvemex.generated.machinerylegend.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * A mini ghast's fireball: flies straight (no gravity), drawn as a fire charge; on an entity it deals
 * the shooter's fireball damage and sets it on fire for 5 seconds, then is gone.
 */
public class MiniGhastFireballEntity extends Snowball {
    /**
     * Stays at the mini ghast's default until the shooter calls setDamage, so a fireball that was
     * never set still hurts.
     */
    private float damage = MiniGhastEntity.DEFAULT_FIREBALL_DAMAGE;

    public MiniGhastFireballEntity(EntityType<? extends MiniGhastFireballEntity> type, Level level) {
        super(type, level);
        // Without this the inherited snowball arc would pull the fireball down instead of flying
        // straight.
        setNoGravity(true);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    protected Item getDefaultItem() {
        return Items.FIRE_CHARGE;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Damage and fire are applied only on the server; the client copy only shows the hit.
        if (level().isClientSide) {
            return;
        }
        var target = result.getEntity();
        // Fire is set only when hurt reports the damage landed, so an immune or invulnerable
        // target is not ignited.
        if (target.hurt(damageSources().fireball(this, getOwner()), damage)) {
            target.igniteForSeconds(5.0F);
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // super.onHit first dispatches to onHitEntity or onHitBlock, so the damage is dealt before
        // removal.
        super.onHit(result);
        // The isRemoved check keeps the fireball from being discarded twice if the inherited hit
        // already removed it.
        if (!level().isClientSide && !isRemoved()) {
            discard();
        }
    }
}
