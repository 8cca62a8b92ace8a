/*
 * Runs on every client tick. While the local player rides a DRIVABLE train, it forces the
 * third-person camera and streams steering, throttle and fling-toggle input to the server. Static
 * fields hold the camera to restore and the last input sent. A packet goes out only when the
 * train, steering or throttle changed, a toggle was pressed, or four ticks have passed since the
 * last send.
 */
package cn.ixvemex.generated.mode539c988.client;

import cn.ixvemex.generated.mode539c988.GeneratedMod;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;
import cn.ixvemex.generated.mode539c988.network.TrainInputPayload;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ClientGameEvents {
    private ClientGameEvents() {
    }

    /**
     * Camera captured on entering; null once it has been restored.
     */
    private static CameraType previousCamera;
    private static boolean cameraForcedForTrain;
    /**
     * -1 means no train, so the first driving tick always counts as a change.
     */
    private static int previousTrainId = -1;
    private static float previousSteering;
    private static float previousThrottle;
    private static int inputTicksSinceSend;

    /** 驾驶方向盘火车时强制第三人称，并向服务端发送方向与油门输入。 */
    @SubscribeEvent
    public static void sendTrainInput(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        boolean driving = player != null
                && player.getVehicle() instanceof TrainEntity train
                && train.getMode() == TrainEntity.Mode.DRIVABLE;
        if (driving && !cameraForcedForTrain) {
            previousCamera = minecraft.options.getCameraType();
            minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
            cameraForcedForTrain = true;
        } else if (!driving && cameraForcedForTrain) {
            // 只在模组接管过镜头后恢复，避免覆盖玩家自己的视角偏好。
            minecraft.options.setCameraType(previousCamera != null
                    ? previousCamera : CameraType.FIRST_PERSON);
            cameraForcedForTrain = false;
            previousCamera = null;
        }
        // Resetting the input state here makes the first tick in a train send at once.
        if (!driving) {
            while (TrainFlingKey.TOGGLE_FLING.consumeClick()) {
                // 空循环故意消费按键，避免下次重新进入火车时瞬间切触发方式。
            }
            previousTrainId = -1;
            previousSteering = 0.0F;
            previousThrottle = 0.0F;
            inputTicksSinceSend = 0;
            return;
        }

        boolean toggleFling = false;
        while (TrainFlingKey.TOGGLE_FLING.consumeClick()) {
            // Clicks made while a screen is open are drained but do not toggle.
            if (minecraft.screen == null) toggleFling = true;
        }
        TrainEntity train = (TrainEntity) player.getVehicle();
        // 左转为正、右转为负；前进为正、后退为负。
        float steering = (minecraft.options.keyLeft.isDown() ? 1.0F : 0.0F)
                - (minecraft.options.keyRight.isDown() ? 1.0F : 0.0F);
        float throttle = (minecraft.options.keyUp.isDown() ? 1.0F : 0.0F)
                - (minecraft.options.keyDown.isDown() ? 1.0F : 0.0F);
        // Incremented before the check. After a send resets it to 0, ticks 1 to 3 skip and tick 4
        // sends, so steady input is resent every fourth tick.
        inputTicksSinceSend++;
        boolean changed = train.getId() != previousTrainId
                || steering != previousSteering
                || throttle != previousThrottle;
        if (changed || toggleFling || inputTicksSinceSend >= 4) {
            PacketDistributor.sendToServer(new TrainInputPayload(train.getId(),
                    steering, throttle, toggleFling));
            previousTrainId = train.getId();
            previousSteering = steering;
            previousThrottle = throttle;
            inputTicksSinceSend = 0;
        }
    }
}
