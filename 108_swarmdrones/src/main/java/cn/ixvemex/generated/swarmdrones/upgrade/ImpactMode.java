/*
 * Impact behaviours; each AmmoType selects one through its mode.
 */
package cn.ixvemex.generated.swarmdrones.upgrade;

public enum ImpactMode {
    BLAST,
    THERMITE,
    INCENDIARY,
    GAS,
    EMP,
    FREEZE,
    SPLIT
}
