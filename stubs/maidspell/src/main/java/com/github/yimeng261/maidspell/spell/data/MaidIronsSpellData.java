// Stand-in for Maid Spell's MaidIronsSpellData: the Iron's Spellbooks cast a maid is making, by the
// maid's UUID (null for a maid that never cast).
package com.github.yimeng261.maidspell.spell.data;

import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MaidIronsSpellData {
    private static final Map<UUID, MaidIronsSpellData> DATA = new ConcurrentHashMap<>();
    private SpellSlot currentCastingSpell;
    private boolean casting;

    public static MaidIronsSpellData get(UUID maid) {
        return DATA.get(maid);
    }

    /** The maid's data, made on its first cast. */
    public static MaidIronsSpellData getOrCreate(UUID maid) {
        return DATA.computeIfAbsent(maid, id -> new MaidIronsSpellData());
    }

    public boolean isCasting() {
        return casting;
    }

    public SpellSlot getCurrentCastingSpell() {
        return currentCastingSpell;
    }

    /** A cast starts (the spell at its level) or, with null, ends. */
    public void setCasting(SpellSlot spell) {
        currentCastingSpell = spell;
        casting = spell != null;
    }
}
