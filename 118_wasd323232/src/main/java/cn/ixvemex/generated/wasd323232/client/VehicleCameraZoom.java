/*
 * Lets a player on a vehicle or seat zoom the third-person camera with shift and the mouse wheel.
 * The scroll handler changes a static distance, the camera event substitutes it only while riding,
 * and a tick handler resets it to the default each time the player boards.
 */
package cn.ixvemex.generated.wasd323232.client;

import cn.ixvemex.generated.wasd323232.entity.VillagerSeatEntity;
import cn.ixvemex.generated.wasd323232.entity.VillagerVehicleEntity;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "villager_vehicle", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class VehicleCameraZoom {
    public static final float DEFAULT_DISTANCE = 4.0F;
    public static final float MIN_DISTANCE = 2.0F;
    public static final float MAX_DISTANCE = 64.0F;
    private static final float STEP = 2.0F;

    /**
     * Stays as set after dismounting, but is applied only while riding and reset on the next
     * boarding.
     */
    private static float distance = DEFAULT_DISTANCE;
    private static boolean wasOnVehicle;

    private VehicleCameraZoom() {
    }

    public static float distance() {
        return distance;
    }

    @SubscribeEvent
    public static void scrollZoomsCamera(InputEvent.MouseScrollingEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        if (!isOnVehicle(minecraft.player.getVehicle())) {
            return;
        }
        // Raw shift keys are read because sneak is forced up while riding a vehicle entity.
        if (!shiftHeld(minecraft)) {
            return;
        }
        double delta = event.getScrollDeltaY();
        if (delta == 0.0) {
            return;
        }
        // Only the scroll direction counts: 4 scrolled up by any amount becomes 6, and 64 stays
        // 64.
        distance = Mth.clamp(distance + (float) (Math.signum(delta) * STEP), MIN_DISTANCE, MAX_DISTANCE);
        if (minecraft.options.getCameraType().isFirstPerson()) {
            // Zooming from first person switches to third person so the change is visible.
            minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
        // Cancelling keeps the same scroll from also changing the hotbar slot.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void applyCameraDistance(CalculateDetachedCameraDistanceEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        // At the default distance the event's own value is left as is.
        if (minecraft.player == null || distance == DEFAULT_DISTANCE) {
            return;
        }
        // Only the player's own camera is changed, not a camera attached to another entity.
        if (event.getCamera().getEntity() != minecraft.player) {
            return;
        }
        if (!isOnVehicle(minecraft.player.getVehicle())) {
            return;
        }
        event.setDistance(distance);
    }

    @SubscribeEvent
    public static void resetWhenBoarding(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean onVehicle = minecraft.player != null && isOnVehicle(minecraft.player.getVehicle());
        // Resets only on the tick the player goes from not riding to riding.
        if (onVehicle && !wasOnVehicle) {
            distance = DEFAULT_DISTANCE;
        }
        wasOnVehicle = onVehicle;
    }

    private static boolean isOnVehicle(Entity vehicle) {
        return vehicle instanceof VillagerVehicleEntity || vehicle instanceof VillagerSeatEntity;
    }

    private static boolean shiftHeld(Minecraft minecraft) {
        long window = minecraft.getWindow().getWindow();
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
