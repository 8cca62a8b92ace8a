// Stand-in for Iron's Spellbooks' AntiMagicSusceptible: a magic thing that counterspells and anti-magic dispel.
package io.redspace.ironsspellbooks.entity.mobs;

public interface AntiMagicSusceptible {
    void onAntiMagic(io.redspace.ironsspellbooks.api.magic.MagicData playerMagicData);
}
