package cn.ixvemex.generated.idxianidxianaquapir.spell;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

/** Base of the xian school's seven spells; each names its school through its default config. */
public abstract class XianSchoolSpell extends AbstractSpell {
}
