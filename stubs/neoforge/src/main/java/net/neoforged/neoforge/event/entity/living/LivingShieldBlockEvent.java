// Stand-in for NeoForge's LivingShieldBlockEvent: a living entity raising a shield (an item used
// like one) is hit; listeners may let the hit through or change how much is blocked.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingShieldBlockEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    private final float originalBlocked;
    private float blocked;
    private boolean blocking;

    public LivingShieldBlockEvent(LivingEntity entity, DamageSource source, float blockedDamage, boolean blocking) {
        super(entity);
        this.source = source;
        this.originalBlocked = blockedDamage;
        this.blocked = blockedDamage;
        this.blocking = blocking;
        this.originalBlock = blocking;
        this.container = new net.neoforged.neoforge.common.damagesource.DamageContainer(source, blockedDamage);
        this.shieldDamage = (int) blockedDamage;
    }

    public DamageSource getDamageSource() {
        return source;
    }

    public float getOriginalBlockedDamage() {
        return originalBlocked;
    }

    public float getBlockedDamage() {
        return blocked;
    }

    public void setBlockedDamage(float blocked) {
        this.blocked = blocked;
    }

    public boolean getBlocked() {
        return blocking;
    }

    public void setBlocked(boolean blocking) {
        this.blocking = blocking;
    }
    // part 090 (nether army)
    private boolean originalBlock;
    private net.neoforged.neoforge.common.damagesource.DamageContainer container;
    private int shieldDamage;

    /** Whether the shield blocked before any listener changed it. */
    public boolean getOriginalBlock() {
        return originalBlock;
    }

    public net.neoforged.neoforge.common.damagesource.DamageContainer getDamageContainer() {
        return container;
    }

    /** The durability the shield loses (the blocked damage unless a listener sets it). */
    public int shieldDamage() {
        return shieldDamage;
    }

    public void setShieldDamage(int damage) {
        this.shieldDamage = damage;
    }
}
