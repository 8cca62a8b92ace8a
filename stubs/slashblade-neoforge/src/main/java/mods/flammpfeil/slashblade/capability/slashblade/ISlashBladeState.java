// Stand-in for SlashBlade's ISlashBladeState (NeoForge form): a blade's state as its callers read
// and write it (kills, proud souls, slash art, combo sequence and timing, target, charge).
package mods.flammpfeil.slashblade.capability.slashblade;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public interface ISlashBladeState {
    int getKillCount();

    void setKillCount(int count);

    int getProudSoulCount();

    void setProudSoulCount(int count);

    ResourceLocation getSlashArtsKey();

    ResourceLocation getComboSeq();

    void setComboSeq(ResourceLocation seq);

    long getLastActionTime();

    void setLastActionTime(long time);

    int getTargetEntityId();

    void setTargetEntityId(int id);

    /** Ticks of charging a slash art takes for the user. */
    int getFullChargeTicks(LivingEntity user);

    /** Performs the slash art after charging for elapsed ticks: the combo state it starts (none when it fails). */
    ResourceLocation doChargeAction(LivingEntity user, int elapsed);

    /** Moves the combo on to the given state, from now. */
    void updateComboSeq(LivingEntity user, ResourceLocation seq);
}
