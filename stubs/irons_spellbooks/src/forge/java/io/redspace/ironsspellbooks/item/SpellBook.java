// Stand-in for Iron's Spellbooks' SpellBook (Forge form): a spellbook item with a number of spell slots, worn
// as a curio; in the spellbook slot its attribute modifiers are its spellbook attributes.
package io.redspace.ironsspellbooks.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.UUID;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

public class SpellBook extends Item implements ICurioItem {
    protected final int maxSpellSlots;
    private List<AttributeContainer> attributes = List.of();

    public SpellBook(int maxSpellSlots, Item.Properties properties) {
        super(properties);
        this.maxSpellSlots = maxSpellSlots;
    }

    public int getMaxSpellSlots() {
        return maxSpellSlots;
    }

    /** The bonuses the book gives while worn. */
    public SpellBook withSpellbookAttributes(AttributeContainer... attributes) {
        this.attributes = List.of(attributes);
        return this;
    }

    /** Worn in the spellbook slot, the book's bonuses, each under the slot's id; elsewhere none. */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        if (slotContext.identifier().equals("spellbook")) {
            attributes.forEach(attribute -> modifiers.put(attribute.attribute().get(), attribute.createModifier(uuid, "Spellbook modifier")));
        }
        return modifiers;
    }

    /** Gives the stack an empty container of the book's slots when it has none. */
    public void initializeSpellContainer(ItemStack stack) {
        if (!ISpellContainer.isSpellContainer(stack)) {
            ISpellContainer.create(maxSpellSlots, true, true).save(stack);
        }
    }
}
