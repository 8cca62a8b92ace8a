/*
 * Replaces both ItemProperties registration methods with versions that write the same static maps
 * while holding the shared ItemPropertyRegistrationLock. Concurrent callers therefore never modify
 * the HashMaps at the same time. Each hook does the write itself and cancels the vanilla body, and
 * registerGeneric still returns the registered function.
 */
package cn.ixvemex.generated.machinerylegend.mixin;

import cn.ixvemex.generated.machinerylegend.client.ItemPropertyRegistrationLock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ItemProperties.class)
public abstract class ItemPropertiesMixin {
    /**
     * Per-item map from property name to function; inner maps are created on demand by the
     * register hook.
     */
    @Shadow
    @Final
    private static Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES;

    @Shadow
    @Final
    private static Map<ResourceLocation, ItemPropertyFunction> GENERIC_PROPERTIES;

    @Inject(method = "register(Lnet/minecraft/world/item/Item;Lnet/minecraft/resources/ResourceLocation;Lnet/minecraft/client/renderer/item/ItemPropertyFunction;)V", at = @At("HEAD"), cancellable = true)
    private static void machineryLegend$serializedRegister(Item item, ResourceLocation name, ItemPropertyFunction property, CallbackInfo ci) {
        synchronized (ItemPropertyRegistrationLock.LOCK) {
            // computeIfAbsent and put happen under the same lock, so two threads registering for
            // the same new item cannot each create an inner map and lose one. Registering a name
            // twice keeps the later function.
            PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
        }
        // Cancelling after the write stops the vanilla body from inserting the entry again outside
        // the lock.
        ci.cancel();
    }

    @Inject(method = "registerGeneric(Lnet/minecraft/resources/ResourceLocation;Lnet/minecraft/client/renderer/item/ItemPropertyFunction;)Lnet/minecraft/client/renderer/item/ItemPropertyFunction;", at = @At("HEAD"), cancellable = true)
    private static void machineryLegend$serializedRegisterGeneric(ResourceLocation name, ItemPropertyFunction property, CallbackInfoReturnable<ItemPropertyFunction> cir) {
        synchronized (ItemPropertyRegistrationLock.LOCK) {
            GENERIC_PROPERTIES.put(name, property);
        }
        // Setting the return value on the cancellable callback both returns the property and skips
        // the vanilla body.
        cir.setReturnValue(property);
    }
}
