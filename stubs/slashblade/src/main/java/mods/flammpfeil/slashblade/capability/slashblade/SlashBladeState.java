// Part of the SlashBlade stand-in: the blade state of one stack, kept in the stack's tag under
// "bladeState" (killCount, proudSoul, SpecialEffects, Damage, isBroken, isSealed), so copies of the
// stack carry it as SlashBlade's saved capability does.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class SlashBladeState implements ISlashBladeState {
    private final ItemStack stack;

    public SlashBladeState(ItemStack stack) {
        this.stack = stack;
    }

    private CompoundTag tag() {
        CompoundTag root = stack.getOrCreateTag();
        if (!root.contains("bladeState", Tag.TAG_COMPOUND)) {
            root.put("bladeState", new CompoundTag());
        }
        return root.getCompound("bladeState");
    }

    @Override
    public int getKillCount() {
        return tag().getInt("killCount");
    }

    @Override
    public void setKillCount(int killCount) {
        tag().putInt("killCount", killCount);
    }

    @Override
    public int getProudSoulCount() {
        return tag().getInt("proudSoul");
    }

    @Override
    public void setProudSoulCount(int proudSoulCount) {
        tag().putInt("proudSoul", Math.max(0, proudSoulCount));
    }

    @Override
    public List<ResourceLocation> getSpecialEffects() {
        List<ResourceLocation> effects = new ArrayList<>();
        ListTag list = tag().getList("SpecialEffects", Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.tryParse(list.getString(i));
            if (id != null) {
                effects.add(id);
            }
        }
        return effects;
    }

    @Override
    public boolean addSpecialEffect(ResourceLocation effect) {
        List<ResourceLocation> effects = getSpecialEffects();
        if (effects.contains(effect)) {
            return false;
        }
        effects.add(effect);
        writeEffects(effects);
        return true;
    }

    @Override
    public boolean removeSpecialEffect(ResourceLocation effect) {
        List<ResourceLocation> effects = getSpecialEffects();
        boolean removed = effects.remove(effect);
        writeEffects(effects);
        return removed;
    }

    private void writeEffects(List<ResourceLocation> effects) {
        ListTag list = new ListTag();
        effects.forEach(id -> list.add(StringTag.valueOf(id.toString())));
        tag().put("SpecialEffects", list);
    }

    @Override
    public int getDamage() {
        return tag().getInt("Damage");
    }

    @Override
    public void setDamage(int damage) {
        tag().putInt("Damage", Math.max(0, damage));
    }

    @Override
    public boolean isBroken() {
        return tag().getBoolean("isBroken");
    }

    @Override
    public void setBroken(boolean broken) {
        tag().putBoolean("isBroken", broken);
    }

    @Override
    public boolean isSealed() {
        return tag().getBoolean("isSealed");
    }

    @Override
    public CompoundTag serializeNBT() {
        return tag().copy();
    }
}
