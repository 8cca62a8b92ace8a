/*
 * Mixin accessor that lets mod code read and overwrite the private move vector held by the
 * client's player input object.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ClientInput.class)
public interface ClientInputAccessor {

    /**
     * Both methods bind to the same field, so a value written by the setter is what the getter
     * returns next.
     */
    @Accessor("moveVector")
    Vec2 machineryLegend$getMoveVector();

    @Accessor("moveVector")
    void machineryLegend$setMoveVector(Vec2 value);
}
