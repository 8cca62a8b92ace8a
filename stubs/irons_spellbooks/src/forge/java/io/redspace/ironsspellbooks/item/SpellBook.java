// Stand-in for Iron's Spellbooks' SpellBook (Forge form): a spellbook item with a number of spell slots, worn
// as a curio, giving its attribute bonuses.
package io.redspace.ironsspellbooks.item;

import java.util.List;

import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.item.weapons.AttributeContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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

    public List<AttributeContainer> getSpellbookAttributes() {
        return attributes;
    }

    /** Gives the stack an empty container of the book's slots when it has none. */
    public void initializeSpellContainer(ItemStack stack) {
        if (!ISpellContainer.isSpellContainer(stack)) {
            ISpellContainer.create(maxSpellSlots, true, true).save(stack);
        }
    }
}
