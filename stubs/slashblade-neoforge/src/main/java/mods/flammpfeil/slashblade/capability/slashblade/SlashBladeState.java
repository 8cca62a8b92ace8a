// Stand-in for SlashBlade's blade state over a stack (NeoForge form): reads and writes the stack's
// BLADE_STATE and BLADE_RUNTIME_STATE components. A slash art starts the combo state its art names.
package mods.flammpfeil.slashblade.capability.slashblade;

import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class SlashBladeState implements ISlashBladeState {
    private final ItemStack stack;

    public SlashBladeState(ItemStack stack) {
        this.stack = stack;
    }

    private BladeStateData data() {
        return stack.getOrDefault(SlashBladeDataComponents.BLADE_STATE.get(), BladeStateData.DEFAULT);
    }

    private BladeRuntimeState runtime() {
        return stack.getOrDefault(SlashBladeDataComponents.BLADE_RUNTIME_STATE.get(), BladeRuntimeState.DEFAULT);
    }

    private void runtime(BladeRuntimeState value) {
        stack.set(SlashBladeDataComponents.BLADE_RUNTIME_STATE.get(), value);
    }

    @Override public int getKillCount() { return data().killCount(); }
    @Override public void setKillCount(int count) { stack.set(SlashBladeDataComponents.BLADE_STATE.get(), data().withKillCount(count)); }
    @Override public int getProudSoulCount() { return data().proudSoulCount(); }
    @Override public void setProudSoulCount(int count) { stack.set(SlashBladeDataComponents.BLADE_STATE.get(), data().withProudSoulCount(count)); }
    @Override public ResourceLocation getSlashArtsKey() { return data().slashArtsKey(); }
    @Override public ResourceLocation getComboSeq() { return runtime().comboSeq(); }
    @Override public void setComboSeq(ResourceLocation seq) { BladeRuntimeState r = runtime(); runtime(new BladeRuntimeState(seq, r.lastActionTime(), r.targetEntityId())); }
    @Override public long getLastActionTime() { return runtime().lastActionTime(); }
    @Override public void setLastActionTime(long time) { BladeRuntimeState r = runtime(); runtime(new BladeRuntimeState(r.comboSeq(), time, r.targetEntityId())); }
    @Override public int getTargetEntityId() { return runtime().targetEntityId(); }
    @Override public void setTargetEntityId(int id) { BladeRuntimeState r = runtime(); runtime(new BladeRuntimeState(r.comboSeq(), r.lastActionTime(), id)); }

    @Override
    public int getFullChargeTicks(LivingEntity user) {
        return 20;
    }

    @Override
    public ResourceLocation doChargeAction(LivingEntity user, int elapsed) {
        SlashArts art = SlashArtsRegistry.REGISTRY.get(getSlashArtsKey());
        if (art == null || elapsed < getFullChargeTicks(user)) {
            return BladeStateData.NO_ART;
        }
        ResourceLocation seq = art.doArts(user);
        updateComboSeq(user, seq);
        return seq;
    }

    @Override
    public void updateComboSeq(LivingEntity user, ResourceLocation seq) {
        BladeRuntimeState r = runtime();
        runtime(new BladeRuntimeState(seq, user.level().getGameTime(), r.targetEntityId()));
    }
}
