/*
 * Lets other code call the non-public doDaze and forceCircle methods of the Twilight Forest naga
 * movement goal by casting an instance to this interface.
 */
package cn.ixvemex.generated.moded266e74.mixin;

@org.spongepowered.asm.mixin.Pseudo
@org.spongepowered.asm.mixin.Mixin(
        targets = "twilightforest.entity.ai.goal.NagaMovementPattern",
        remap = false
)
public interface NagaMovementAccessor {

    /**
     * Pseudo tolerates the target class being absent, and with remap false the invoked names are
     * looked up exactly as written.
     */
    @org.spongepowered.asm.mixin.gen.Invoker(value = "doDaze", remap = false)
    void serpentsCourt$doDaze();

    @org.spongepowered.asm.mixin.gen.Invoker(value = "forceCircle", remap = false)
    void serpentsCourt$forceCircle();
}
