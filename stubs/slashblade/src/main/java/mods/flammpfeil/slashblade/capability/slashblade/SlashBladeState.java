// Part of the SlashBlade stand-in: the blade state of one stack, kept in the stack's tag under
// "bladeState" (killCount, proudSoul, SpecialEffects, Damage, isBroken, isSealed), so copies of the
// stack carry it as SlashBlade's saved capability does.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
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

    @Override
    public boolean hasSpecialEffect(ResourceLocation effect) {
        return getSpecialEffects().contains(effect);
    }

    @Override
    public void setSealed(boolean sealed) {
        tag().putBoolean("isSealed", sealed);
    }

    @Override
    public ResourceLocation getSlashArtsKey() {
        return tag().contains("SpecialAttackType") ? ResourceLocation.tryParse(tag().getString("SpecialAttackType"))
            : new ResourceLocation("slashblade", "none");
    }

    @Override
    public void setSlashArtsKey(ResourceLocation key) {
        tag().putString("SpecialAttackType", key.toString());
    }

    @Override
    public int getRefine() {
        return tag().getInt("RepairCounter");
    }

    @Override
    public void setRefine(int refine) {
        tag().putInt("RepairCounter", Math.max(0, refine));
    }

    @Override
    public float getBaseAttackModifier() {
        return tag().getFloat("baseAttackModifier");
    }

    @Override
    public void setBaseAttackModifier(float modifier) {
        tag().putFloat("baseAttackModifier", modifier);
    }

    @Override
    public int getColorCode() {
        return tag().contains("SummonedSwordColor") ? tag().getInt("SummonedSwordColor") : 0x3333FF;
    }

    @Override
    public Optional<ResourceLocation> getModel() {
        return tag().contains("ModelName") ? Optional.ofNullable(ResourceLocation.tryParse(tag().getString("ModelName"))) : Optional.empty();
    }

    @Override
    public void setModel(ResourceLocation model) {
        if (model == null) {
            tag().remove("ModelName");
        } else {
            tag().putString("ModelName", model.toString());
        }
    }

    @Override
    public Optional<ResourceLocation> getTexture() {
        return tag().contains("TextureName") ? Optional.ofNullable(ResourceLocation.tryParse(tag().getString("TextureName"))) : Optional.empty();
    }

    @Override
    public void setTexture(ResourceLocation texture) {
        if (texture == null) {
            tag().remove("TextureName");
        } else {
            tag().putString("TextureName", texture.toString());
        }
    }

    @Override
    public int getTargetEntityId() {
        return tag().contains("TargetEntity") ? tag().getInt("TargetEntity") : -1;
    }

    @Override
    public void setTargetEntityId(int id) {
        tag().putInt("TargetEntity", id);
    }

    @Override
    public void setOnClick(boolean onClick) {
        tag().putBoolean("onClick", onClick);
    }

    @Override
    public ResourceLocation getComboSeq() {
        return tag().contains("currentCombo") ? ResourceLocation.tryParse(tag().getString("currentCombo"))
            : new ResourceLocation("slashblade", "none");
    }

    @Override
    public void setComboSeq(ResourceLocation combo) {
        tag().putString("currentCombo", combo.toString());
    }

    @Override
    public long getLastActionTime() {
        return tag().getLong("lastActionTime");
    }

    @Override
    public void setLastActionTime(long time) {
        tag().putLong("lastActionTime", time);
    }

    @Override
    public void setNonEmpty() {
        tag().putBoolean("isDefaultBewitched", false);
    }
}
