// Stand-in for Iron's Spellbooks' SpellSlot: a spell at a level.
package io.redspace.ironsspellbooks.api.spells;

public record SpellSlot(AbstractSpell spell, int level) {
    public AbstractSpell getSpell() {
        return spell;
    }

    public int getLevel() {
        return level;
    }
}
