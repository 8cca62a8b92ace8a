// Stand-in for SlashBlade's ISlashBladeState: a blade's state (kills, proud soul, special effects,
// damage, broken and sealed), read through the BLADESTATE capability of its stack.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public interface ISlashBladeState {
    int getKillCount();

    void setKillCount(int killCount);

    int getProudSoulCount();

    void setProudSoulCount(int proudSoulCount);

    List<ResourceLocation> getSpecialEffects();

    boolean addSpecialEffect(ResourceLocation effect);

    boolean removeSpecialEffect(ResourceLocation effect);

    int getDamage();

    void setDamage(int damage);

    boolean isBroken();

    void setBroken(boolean broken);

    boolean isSealed();

    CompoundTag serializeNBT();
}
