/*
 * Exposes field_7036 of class_1512 as abyssGetDragon, so phase mixins can reach the class_1510
 * that a phase drives.
 */
package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1510;
import net.minecraft.class_1512;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1512.class)
public interface AbstractPhaseAccessor {

    @Accessor("field_7036")
    class_1510 abyssGetDragon();
}
