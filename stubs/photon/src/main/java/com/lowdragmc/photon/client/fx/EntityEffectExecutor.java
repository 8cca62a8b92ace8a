// Stand-in for Photon 2's EntityEffectExecutor (com.lowdragmc.photon.client.fx.EntityEffectExecutor): an FX bound
// to an entity.
package com.lowdragmc.photon.client.fx;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class EntityEffectExecutor extends EffectExecutor {
    public enum AutoRotate { NONE, FORWARD, LOOK, XROT }

    public final Entity entity;
    public final AutoRotate autoRotate;

    public EntityEffectExecutor(FX fx, Level level, Entity entity, AutoRotate autoRotate) {
        super(fx, level);
        this.entity = entity;
        // Stored only; Photon turns the effect with the entity by this mode.
        this.autoRotate = autoRotate;
    }

    @Override
    protected boolean sameAnchor(EffectExecutor other) {
        return other instanceof EntityEffectExecutor e && e.entity == entity;
    }
}
