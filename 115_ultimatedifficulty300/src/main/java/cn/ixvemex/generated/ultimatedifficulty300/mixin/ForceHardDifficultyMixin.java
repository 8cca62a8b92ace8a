package cn.ixvemex.generated.ultimatedifficulty300.mixin;

import net.minecraft.class_1267;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Overrides the difficulty passed to the server's difficulty setter so the game
 * always runs on hard.
 */
@Mixin(MinecraftServer.class)
public abstract class ForceHardDifficultyMixin {

    /**
     * Rewrites the first argument before the setter runs, so every requested difficulty becomes
     * the one returned here.
     */
    @ModifyVariable(method = "method_3776", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_1267 abyssTrial$forceHard(class_1267 difficulty) {
        return class_1267.field_5807;
    }
}
