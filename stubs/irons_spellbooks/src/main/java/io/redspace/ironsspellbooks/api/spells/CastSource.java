// Stand-in for Iron's Spellbooks' CastSource: what a cast comes from, and whether it spends mana.
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SPELLBOOK, SCROLL, SWORD, MOB, COMMAND, NONE;

    /** Casts from a spellbook or a sword spend the caster's mana. */
    public boolean consumesMana() {
        return this == SPELLBOOK || this == SWORD;
    }
}
