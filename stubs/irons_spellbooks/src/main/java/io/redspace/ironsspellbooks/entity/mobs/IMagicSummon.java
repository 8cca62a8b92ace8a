// Stand-in for Iron's Spellbooks' IMagicSummon: a summoned creature, tied to its summoner.
package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

public interface IMagicSummon {
    Entity getSummoner();

    /** The summon is undone (it vanishes). */
    void onUnSummon();
}
