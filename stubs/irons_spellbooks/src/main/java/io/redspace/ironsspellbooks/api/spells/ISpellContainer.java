// Stand-in for Iron's Spellbooks' ISpellContainer: the spells an item holds (a spellbook, a scroll), kept in
// the stack's tag "ISB_Spells": the number of slots and the spells with their levels, in order.
package io.redspace.ironsspellbooks.api.spells;

import java.util.ArrayList;
import java.util.List;

import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public interface ISpellContainer {
    String TAG = "ISB_Spells";

    int getMaxSpellCount();

    int getActiveSpellCount();

    boolean isEmpty();

    SpellData getSpellAtIndex(int index);

    int getIndexForSpell(AbstractSpell spell);

    boolean addSpell(AbstractSpell spell, int level, boolean locked, ItemStack stack);

    /** Writes the container into the stack's tag. */
    void save(ItemStack stack);

    static boolean isSpellContainer(ItemStack stack) {
        return stack != null && !stack.isEmpty() && stack.hasTag() && stack.getTag().contains(TAG);
    }

    /** An empty container of that many slots. */
    static ISpellContainer create(int maxSpells, boolean spellWheel, boolean mustEquip) {
        // This stub drops spellWheel and mustEquip and keeps only the slot count, unlike Iron's
        // Spellbooks, whose container stores both flags.
        return new Stored(maxSpells, new ArrayList<>());
    }

    /** A scroll's container: the one spell at the level. */
    static ISpellContainer createScrollContainer(AbstractSpell spell, int level, ItemStack stack) {
        ISpellContainer container = create(1, false, false);
        container.addSpell(spell, level, true, stack);
        return container;
    }

    /** The stack's container, or null when it has none. */
    static ISpellContainer get(ItemStack stack) {
        if (!isSpellContainer(stack)) {
            return null;
        }
        CompoundTag tag = stack.getTag().getCompound(TAG);
        List<SpellData> spells = new ArrayList<>();
        ListTag list = tag.getList("data", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            spells.add(new SpellData(SpellRegistry.getSpell(entry.getString("id")), entry.getInt("level")));
        }
        return new Stored(tag.getInt("maxSpells"), spells);
    }

    /** A container as it stands in a tag. */
    final class Stored implements ISpellContainer {
        private final int maxSpells;
        private final List<SpellData> spells;

        Stored(int maxSpells, List<SpellData> spells) {
            this.maxSpells = maxSpells;
            this.spells = spells;
        }

        @Override
        public int getMaxSpellCount() {
            return maxSpells;
        }

        @Override
        public int getActiveSpellCount() {
            return spells.size();
        }

        @Override
        public boolean isEmpty() {
            return spells.isEmpty();
        }

        @Override
        public SpellData getSpellAtIndex(int index) {
            return index >= 0 && index < spells.size() ? spells.get(index) : null;
        }

        @Override
        public int getIndexForSpell(AbstractSpell spell) {
            for (int i = 0; i < spells.size(); i++) {
                if (spells.get(i).getSpell() == spell) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean addSpell(AbstractSpell spell, int level, boolean locked, ItemStack stack) {
            if (spell == null || spells.size() >= maxSpells || getIndexForSpell(spell) >= 0) {
                return false;
            }
            // This stub ignores locked and keeps only the spell and level, unlike Iron's
            // Spellbooks, which records whether the spell is locked in its slot.
            spells.add(new SpellData(spell, level));
            return true;
        }

        @Override
        public void save(ItemStack stack) {
            CompoundTag tag = new CompoundTag();
            tag.putInt("maxSpells", maxSpells);
            ListTag list = new ListTag();
            for (SpellData data : spells) {
                CompoundTag entry = new CompoundTag();
                entry.putString("id", data.getSpell().getSpellResource().toString());
                entry.putInt("level", data.getLevel());
                list.add(entry);
            }
            tag.put("data", list);
            stack.getOrCreateTag().put(TAG, tag);
        }
    }
}
