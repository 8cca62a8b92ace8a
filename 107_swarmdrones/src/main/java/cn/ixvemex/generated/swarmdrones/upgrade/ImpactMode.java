package cn.ixvemex.generated.swarmdrones.upgrade;

/** The set of impact profiles an ammo can carry. */
public enum ImpactMode {
    /**
     * AmmoType maps each constant here to one ammo of the same name, except BLAST, which belongs
     * to EXPLOSIVE.
     */
    BLAST, THERMITE, INCENDIARY, GAS, EMP, FREEZE, SPLIT, LASER, LIGHTNING
}
