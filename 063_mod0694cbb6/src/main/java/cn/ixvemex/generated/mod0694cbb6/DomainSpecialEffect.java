/*
 * Registry entry that marks a special effect as a domain. DomainService ranks domains by lowest
 * priority and ORs their haloFlag bits into the halo bitmask.
 */
package cn.ixvemex.generated.mod0694cbb6;

import mods.flammpfeil.slashblade.registry.specialeffects.SpecialEffect;

/** Special effect that carries a domain priority and halo flag. */
public final class DomainSpecialEffect extends SpecialEffect {
    private final int priority;
    private final int haloFlag;

    public DomainSpecialEffect(int priority, int haloFlag) {
        super(0, true, true);
        this.priority = priority;
        this.haloFlag = haloFlag;
    }

    public int priority() { return priority; }
    public int haloFlag() { return haloFlag; }
}
