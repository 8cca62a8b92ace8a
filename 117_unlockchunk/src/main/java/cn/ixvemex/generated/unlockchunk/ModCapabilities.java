/*
 * Registers the block item-handler capability for the coin vault block entity type during
 * capability registration on the mod event bus.
 */
package cn.ixvemex.generated.unlockchunk;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * 能力注册（MOD 总线）。金币库方块实体按 side 提供各自的物品 handler。
 */
@EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class ModCapabilities {
    private ModCapabilities() {}

    /**
     * Every capability query is forwarded to getOrCreateItemHandler with the queried side, so the
     * block entity alone decides what each side exposes.
     */
    @SubscribeEvent
    public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
        // The handler is chosen per side, and side may be null for side-less queries.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModRegistries.COIN_VAULT_BE.get(),
                (blockEntity, side) ->
                        blockEntity.getOrCreateItemHandler(side));
    }
}
