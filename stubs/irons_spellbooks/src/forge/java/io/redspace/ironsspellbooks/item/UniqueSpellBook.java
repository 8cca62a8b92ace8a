// Stand-in for Iron's Spellbooks' UniqueSpellBook (Forge form): a one-of-a-kind spellbook with spells of
// its own, free slots for more, and the attribute bonuses it gives its wearer in the spellbook slot.
package io.redspace.ironsspellbooks.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import io.redspace.ironsspellbooks.api.registry.SpellDataRegistryHolder;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;

public class UniqueSpellBook extends SpellBook {
    private final SpellRarity rarity;
    private final SpellDataRegistryHolder[] spellDataRegistryHolders;
    private final Supplier<Multimap<Attribute, AttributeModifier>> defaultModifiers;

    public UniqueSpellBook(SpellRarity rarity, SpellDataRegistryHolder[] spellDataRegistryHolders, int additionalSlots,
            Supplier<Multimap<Attribute, AttributeModifier>> defaultModifiers) {
        super(spellDataRegistryHolders.length + additionalSlots, new Item.Properties().stacksTo(1));
        this.rarity = rarity;
        this.spellDataRegistryHolders = spellDataRegistryHolders;
        this.defaultModifiers = defaultModifiers;
    }

    public SpellRarity getRarity() {
        return rarity;
    }

    /** The spells the book comes with. */
    public List<SpellData> getSpells() {
        return Arrays.stream(spellDataRegistryHolders).map(SpellDataRegistryHolder::getSpellData).toList();
    }

    /** The bonuses the book gives while it is worn as the spellbook. */
    public Multimap<Attribute, AttributeModifier> getSpellbookAttributes() {
        return defaultModifiers.get();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        return slotContext.identifier().equals("spellbook") ? getSpellbookAttributes() : ImmutableMultimap.of();
    }
}
