// Stand-in for SlashBlade's ISlashBladeState: a blade's state (kills, proud soul, special effects,
// damage, broken and sealed, combo and its timing, target, charge), read through the BLADESTATE
// capability of its stack.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.List;
import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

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

    boolean hasSpecialEffect(ResourceLocation effect);

    void setSealed(boolean sealed);

    /** The bound slash art's id. */
    ResourceLocation getSlashArtsKey();

    void setSlashArtsKey(ResourceLocation key);

    int getRefine();

    void setRefine(int refine);

    float getBaseAttackModifier();

    void setBaseAttackModifier(float modifier);

    int getColorCode();

    Optional<ResourceLocation> getModel();

    void setModel(ResourceLocation model);

    Optional<ResourceLocation> getTexture();

    void setTexture(ResourceLocation texture);

    /** The locked-on target's entity id, -1 for none. */
    int getTargetEntityId();

    void setTargetEntityId(int id);

    default void setTargetEntityId(LivingEntity target) {
        setTargetEntityId(target == null ? -1 : target.getId());
    }

    default Entity getTargetEntity(Level level) {
        int id = getTargetEntityId();
        return id < 0 ? null : level.getEntity(id);
    }

    void setOnClick(boolean onClick);

    /** The current combo state's id. */
    ResourceLocation getComboSeq();

    void setComboSeq(ResourceLocation combo);

    /** The game time of the last combo action. */
    long getLastActionTime();

    void setLastActionTime(long time);

    /** Sets the combo state now and stamps the action time. */
    default void updateComboSeq(LivingEntity user, ResourceLocation combo) {
        setComboSeq(combo);
        setLastActionTime(user.level().getGameTime());
    }

    /** Ticks since the last action. */
    default long getElapsedTime(LivingEntity user) {
        return Math.max(0L, user.level().getGameTime() - getLastActionTime());
    }

    /** The combo state the user is in now (SlashBlade's timing, which drops back to NONE, is not rebuilt). */
    default ResourceLocation resolvCurrentComboState(LivingEntity user) {
        return getComboSeq();
    }

    /** Moves the combo on a step (SlashBlade's combo tree is not rebuilt: the state stays, the action is stamped). */
    default ResourceLocation progressCombo(LivingEntity user) {
        ResourceLocation combo = resolvCurrentComboState(user);
        updateComboSeq(user, combo);
        return combo;
    }

    /** Ticks of charging for a full slash-art charge. */
    default int getFullChargeTicks(LivingEntity user) {
        return 9;
    }

    /** Performs the slash art after charging for elapsed ticks (a full charge at least): PerformSlashArtEvent is
     * posted with the combo state the art starts, which the combo moves on to; none when the charge falls short,
     * the blade has no art or a listener cancels (SlashBlade's just-release window is not rebuilt). */
    default ResourceLocation doChargeAction(LivingEntity user, int elapsed) {
        var art = mods.flammpfeil.slashblade.registry.SlashArtsRegistry.REGISTRY.get().getValue(getSlashArtsKey());
        if (art == null || elapsed < getFullChargeTicks(user)) {
            return mods.flammpfeil.slashblade.registry.SlashArtsRegistry.NONE_COMBO;
        }
        var type = mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType.Success;
        var event = new mods.flammpfeil.slashblade.event.SlashBladeEvent.PerformSlashArtEvent(user, elapsed, this, art.doArts(type, user), type);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) {
            return mods.flammpfeil.slashblade.registry.SlashArtsRegistry.NONE_COMBO;
        }
        updateComboSeq(user, event.getComboState());
        return event.getComboState();
    }

    /** Marks the state as a real blade's (not the empty default). */
    void setNonEmpty();
}
