/*
 * Registers a "dimensional_mana:frame" item property on three items, whose value is an animation
 * frame index driven by wall-clock time. Item ids that are not found in MOD_ITEMS are skipped
 * silently.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.Util;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ClampedItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.registries.DeferredItem;

final class ClientItemAnimations {
    private static final ResourceLocation FRAME_PROPERTY =
            ResourceLocation.fromNamespaceAndPath("dimensional_mana", "frame");

    static void register(FMLClientSetupEvent event) {
        // enqueueWork defers the registrations to the main thread instead of running them during
        // parallel mod setup.
        event.enqueueWork(() -> {
            register("resonance_core", 8, 150);
            register("superconducting_crystal", 4, 200);
            register("greater_magic_etching", 4, 170);
        });
    }

    private static void register(String itemId, int frames, int durationMilliseconds) {
        DeferredItem<? extends Item> item = GeneratedMod.MOD_ITEMS.get(itemId);
        if (item == null) return;
        ItemProperties.register(item.get(), FRAME_PROPERTY, new ClampedItemPropertyFunction() {
            @Override
            public float unclampedCall(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                // Uses integer division first: at 1000 ms with a 150 ms duration the result is 6,
                // and 6 % 8 gives frame 6. Every stack shows the same frame.
                return (Util.getMillis() / durationMilliseconds) % frames;
            }

            @Override
            public float call(ItemStack stack, ClientLevel level, LivingEntity entity, int seed) {
                // Overrides the default clamped call, which would limit values to 0..1, so frame
                // indices above 1 reach the model.
                return unclampedCall(stack, level, entity, seed);
            }
        });
    }

    private ClientItemAnimations() {
    }
}
