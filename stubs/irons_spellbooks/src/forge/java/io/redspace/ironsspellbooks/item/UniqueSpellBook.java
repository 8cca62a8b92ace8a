// Stand-in for Iron's Spellbooks' UniqueSpellBook (Forge form): a one-of-a-kind spellbook with spells of
// its own, free slots for more, and the attribute bonuses it gives its holder.
package io.redspace.ironsspellbooks.item;

import com.google.common.collect.Multimap;
import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;

public class UniqueSpellBook extends Item {
    private final SpellRarity rarity;
    private final SpellDataRegistryHolder[] spellDataRegistryHolders;
    private final int maxSpellSlots;
    private final Supplier<Multimap<Attribute, AttributeModifier>> defaultModifiers;

    public UniqueSpellBook(SpellRarity rarity, SpellDataRegistryHolder[] spellDataRegistryHolders, int additionalSlots,
            Supplier<Multimap<Attribute, AttributeModifier>> defaultModifiers) {
        super(new Item.Properties().stacksTo(1));
        this.rarity = rarity;
        this.spellDataRegistryHolders = spellDataRegistryHolders;
        this.maxSpellSlots = spellDataRegistryHolders.length + additionalSlots;
        this.defaultModifiers = defaultModifiers;
    }

    public SpellRarity getRarity() {
        return rarity;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    /** The spells the book comes with. */
    public List<SpellData> getSpells() {
        return Arrays.stream(spellDataRegistryHolders).map(SpellDataRegistryHolder::getSpellData).toList();
    }

    /** The bonuses the book gives while it is held as the spellbook. */
    public Multimap<Attribute, AttributeModifier> getSpellbookAttributes() {
        return defaultModifiers.get();
    }
}
