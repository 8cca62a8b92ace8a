/*
 * Mixin on the client player class that fulfils the shared player-access interface: its only
 * method is a generated invoker that calls the player's getPermissionLevel and returns the int.
 */
package cn.ixvemex.generated.flaming.mixin.client;

import cn.ixvemex.generated.flaming.FlamingClientPlayerAccess;

import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Flaming 跨加载器 Mixin — 通过 @Invoker 暴露客户端玩家的 {@code getPermissionLevel()}。
 */
@Mixin(class_746.class)
public abstract class FlamingClientPlayerAccessMixin implements FlamingClientPlayerAccess {

    @Override
    @Invoker("getPermissionLevel")
    public abstract int flaming$getPermissionLevel();
}
