// Stand-in for Iron's Spellbooks' InkItem: an ink of a rarity, which scrolls are written with.
package io.redspace.ironsspellbooks.item;

import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import net.minecraft.world.item.Item;

public class InkItem extends Item {
    private final SpellRarity rarity;

    public InkItem(SpellRarity rarity) {
        super(new Item.Properties());
        this.rarity = rarity;
    }

    public SpellRarity getRarity() {
        return rarity;
    }
}
