// Stand-in for NeoForge's LivingIncomingDamageEvent: a living entity is about to take damage;
// cancelling stops the hit.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    /** The hit's damage, as listeners leave it. */
    private final net.neoforged.neoforge.common.damagesource.DamageContainer container;

    public LivingIncomingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        // the hit's own container (hurt's), so that its modifiers reach the armour and other reductions
        this.container = entity.damageContainers.isEmpty() || entity.damageContainers.peek().getSource() != source
            ? new net.neoforged.neoforge.common.damagesource.DamageContainer(source, amount) : entity.damageContainers.peek();
        container.setNewDamage(amount);
    }

    public DamageSource getSource() {
        return source;
    }

    public net.neoforged.neoforge.common.damagesource.DamageContainer getContainer() {
        return container;
    }

    public float getAmount() {
        return container.getNewDamage();
    }

    public void setAmount(float amount) {
        container.setNewDamage(amount);
    }

    private int invulnerabilityTicks = 20;

    /** How long the entity stays invulnerable after this hit (vanilla's 20 ticks by default). */
    public void setInvulnerabilityTicks(int ticks) {
        this.invulnerabilityTicks = ticks;
    }

    public int getInvulnerabilityTicks() {
        return invulnerabilityTicks;
    }

    /** A reduction kind's modifier: (container, vanilla reduction) -> the reduction to use. */
    public interface IReductionFunction {
        float modify(net.neoforged.neoforge.common.damagesource.DamageContainer container, float reductionIn);
    }

    /** Adds a modifier to a reduction of this hit (armour, enchantments, effects, absorption...). */
    public void addReductionModifier(net.neoforged.neoforge.common.damagesource.DamageContainer.Reduction type, IReductionFunction modifier) {
        container.addModifier(type, modifier::modify);
    }
}
