/*
 * Adds a synchronized boolean entity data slot to every Mob, defaulting to false, and implements
 * ILegionAuraCarrier by reading and writing that slot. Because it is entity data, values set on
 * the server are synchronized to clients.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.ILegionAuraCarrier;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** 生物实体上同步的军团光环标记，实现 ILegionAuraCarrier。 */
@Mixin(Mob.class)
public abstract class LegionAuraMobMixin implements ILegionAuraCarrier {
    /**
     * A single static id is registered against Mob.class and shared by every mob instance. It must
     * be defined on each instance's builder before get or set can use it.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> NETHERARMY_LEGION_AURA =
            SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BOOLEAN);

    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void netherarmy$defineLegionAura(SynchedEntityData.Builder builder, CallbackInfo ci) {
        // This runs at the end of defineSynchedData, so every Mob's data holds the slot, starting
        // as false.
        builder.define(NETHERARMY_LEGION_AURA, false);
    }

    @Override
    public boolean netherarmy$hasLegionAura() {
        return ((Mob) (Object) this).getEntityData().get(NETHERARMY_LEGION_AURA);
    }

    /**
     * Setting the value marks the entry as changed, and the entity data system then sends it to
     * tracking clients.
     */
    @Override
    public void netherarmy$setLegionAura(boolean active) {
        ((Mob) (Object) this).getEntityData().set(NETHERARMY_LEGION_AURA, active);
    }
}
