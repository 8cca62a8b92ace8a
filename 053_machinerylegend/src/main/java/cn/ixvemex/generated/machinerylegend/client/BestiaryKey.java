/*
 * Registers a rebindable key on the mod bus, and after each client tick on the game bus it handles
 * every press of that key queued since the last tick. A press counts only when a player and level
 * exist, no screen is open and BestiaryItem.isActive holds for the player. If the crosshair hit
 * result is then an entity that is an Enemy and the player has line of sight to it, the entity's
 * network id is sent to the server in a RecordBestiaryPayload.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.item.BestiaryItem;
import cn.ixvemex.generated.machinerylegend.network.RecordBestiaryPayload;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client only: the rebindable bestiary key (default Y, as ConfigKeyBinder's default); a press while
 * a bestiary is active and the crosshair is on a hostile mob asks the server to record it.
 */
@EventBusSubscriber(modid = "machinery_legend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class BestiaryKey {
    /**
     * Shared by both handlers: the mod-bus handler registers it so it can be bound, and the tick
     * handler reads its queued clicks; GLFW_KEY_Y is only the default binding.
     */
    public static final KeyMapping RECORD_KEY = new KeyMapping(
            "key.machinery_legend.record_bestiary",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            "key.categories.machinery_legend");

    private BestiaryKey() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(RECORD_KEY);
    }

    @EventBusSubscriber(modid = "machinery_legend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
    public static final class Tick {
        private Tick() {
        }

        @SubscribeEvent
        public static void clientTick(ClientTickEvent.Post event) {
            // consumeClick yields true once per queued press, so several presses in one tick are
            // each handled, and a press that fails the checks below is still used up rather than
            // kept for later.
            while (RECORD_KEY.consumeClick()) {
                Minecraft minecraft = Minecraft.getInstance();
                // Skipping with continue rather than return lets the loop keep draining the
                // remaining queued presses in this tick.
                if (minecraft.player == null || minecraft.level == null || minecraft.screen != null
                        || !BestiaryItem.isActive(minecraft.player)) {
                    continue;
                }
                if (minecraft.hitResult instanceof EntityHitResult hit) {
                    Entity target = hit.getEntity();
                    // Only the entity id travels to the server, and the line-of-sight test is an
                    // extra condition on top of the crosshair hit.
                    if (target instanceof Enemy && minecraft.player.hasLineOfSight(target)) {
                        PacketDistributor.sendToServer(new RecordBestiaryPayload(target.getId()));
                    }
                }
            }
        }
    }
}
