/*
 * Declares get and set access to a per-object legion aura flag.
 */
package cn.ixvemex.generated.netherarmy;

public interface ILegionAuraCarrier {
    boolean netherarmy$hasLegionAura();

    void netherarmy$setLegionAura(boolean enabled);
}
