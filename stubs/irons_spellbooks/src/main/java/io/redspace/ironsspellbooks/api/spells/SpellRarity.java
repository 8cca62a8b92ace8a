// Stand-in for Iron's Spellbooks' SpellRarity: a spell's rarity, COMMON (0) to LEGENDARY (4).
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON, UNCOMMON, RARE, EPIC, LEGENDARY;

    public int getValue() {
        return ordinal();
    }
}
