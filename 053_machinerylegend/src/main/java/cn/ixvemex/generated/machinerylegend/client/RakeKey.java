/*
 * Registers a rebindable key, default J, on the mod bus. A nested game-bus subscriber runs after
 * every client tick and drains every press buffered since the previous tick. A press sends a
 * PlaceRakePayload with the targeted block position to the server only when all of these hold: a
 * player and level exist, no screen is open, RakeItem.isActive is true, the main hand holds an
 * iron hoe, and the crosshair is on a block's top face. Presses that fail any check are used up
 * and dropped.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.item.RakeItem;
import cn.ixvemex.generated.machinerylegend.network.PlaceRakePayload;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * 客户端专属：注册可改键的快速种植键，每 tick 检测点按。
 * 默认绑定 J。
 */
@EventBusSubscriber(modid = "machinery_legend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class RakeKey {
    /**
     * The first and last strings are translation keys for the binding name and its category in the
     * controls list.
     */
    public static final KeyMapping PLACE_RAKE_KEY = new KeyMapping(
            "key.machinery_legend.place_rake",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            "key.categories.machinery_legend");

    private RakeKey() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // The mapping has to be registered in this mod-bus event to show up in controls and
        // receive input.
        event.register(PLACE_RAKE_KEY);
    }

    @EventBusSubscriber(modid = "machinery_legend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class Tick {
        private Tick() {
        }

        @SubscribeEvent
        public static void clientTick(ClientTickEvent.Post event) {
            // Each buffered press is consumed separately, so two quick presses in one tick send
            // two packets. The checks use continue rather than return, so leftover presses are
            // still drained.
            while (PLACE_RAKE_KEY.consumeClick()) {
                Minecraft minecraft = Minecraft.getInstance();
                if (minecraft.player == null || minecraft.level == null || minecraft.screen != null) {
                    continue;
                }
                if (!RakeItem.isActive(minecraft.player)
                        || !minecraft.player.getMainHandItem().is(Items.IRON_HOE)) {
                    continue;
                }
                // A BlockHitResult can have type MISS, so the type is checked as well as the
                // class.
                if (minecraft.hitResult instanceof BlockHitResult hit
                        && hit.getType() == HitResult.Type.BLOCK
                        && hit.getDirection() == Direction.UP) {
                    // Only the position travels to the server; placement itself happens there.
                    PacketDistributor.sendToServer(new PlaceRakePayload(hit.getBlockPos()));
                }
            }
        }
    }
}
