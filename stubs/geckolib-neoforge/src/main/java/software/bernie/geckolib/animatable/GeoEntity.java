// Stand-in for GeckoLib's GeoEntity (1.21 form): an entity animated by GeckoLib; its clock is its age in ticks.
package software.bernie.geckolib.animatable;

import net.minecraft.world.entity.Entity;

public interface GeoEntity extends GeoAnimatable {
    @Override
    default double getTick(Object entity) {
        return ((Entity) entity).tickCount;
    }

    /** Starts a triggerable animation on the entity's controller (on the server it is sent to the clients). */
    default void triggerAnim(String controllerName, String animName) {
        // Unlike GeckoLib, the server triggers locally and sends nothing.
        getAnimatableInstanceCache().getManagerForId(((Entity) this).getId()).tryTriggerAnimation(controllerName, animName);
    }
}
