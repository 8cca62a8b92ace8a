/*
 * Immutable carrier for three values given at construction and returned unchanged: shield energy,
 * its maximum and whether the shield is implanted. Nothing here checks energy against maxEnergy.
 */
package cn.lanvovik.portal_gun_mod_1785071291.event;

import net.neoforged.bus.api.Event;

/** 打开植入手术界面所需的数据：护罩能量、能量上限与是否已植入 */
public class OpenSurgeryScreenEvent extends Event {
    private final int energy;
    private final int maxEnergy;
    private final boolean implanted;

    public OpenSurgeryScreenEvent(int energy, int maxEnergy, boolean implanted) {
        this.energy = energy;
        this.maxEnergy = maxEnergy;
        this.implanted = implanted;
    }
    public int energy() { return energy; }
    public int maxEnergy() { return maxEnergy; }
    public boolean implanted() { return implanted; }
}
