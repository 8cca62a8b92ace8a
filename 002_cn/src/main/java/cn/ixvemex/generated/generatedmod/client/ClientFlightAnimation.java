/*
 * Tilts and bobs flying players on the client, based on server flight packets. Each flying packet
 * marks a player as flying until the current game time plus 32 ticks. Without a fresh packet,
 * isFlying drops the entry once that deadline passes. The Pre render event freezes the limb swing,
 * pushes the pose stack and applies the tilt, and the Post event pops it only for ids recorded in
 * PUSHED_POSES, so every push is matched by exactly one pop.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ModNetworking;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.joml.Vector3f;

/**
 * Client-side player flight pose, synchronized by ModNetworking.FlightStatePayload.
 */
public final class ClientFlightAnimation {
    /** A state is considered fresh if a server packet arrived within the last 32 ticks. */
    private static final int STATE_TIMEOUT_TICKS = 32;
    /** entity id → deadline game-tick after which the state is no longer fresh */
    private static final Map<Integer, Long> FLYING_UNTIL = new HashMap<>();
    /** entity ids that received a PoseStack push in the Pre event and await the Post pop */
    private static final Set<Integer> PUSHED_POSES = new HashSet<>();

    private ClientFlightAnimation() {}

    public static void handlePayload(ModNetworking.FlightStatePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level != null && payload.flying()) {
                // For example, a packet at game time 1000 keeps the player flying through tick
                // 1032, and each later flying packet moves that deadline on. A non-flying packet,
                // or one that arrives with no level, removes the entry.
                FLYING_UNTIL.put(payload.playerId(), minecraft.level.getGameTime() + STATE_TIMEOUT_TICKS);
            } else {
                FLYING_UNTIL.remove(payload.playerId());
            }
        });
    }

    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        Player player = event.getEntity();
        // isFlying also removes entries that have expired.
        if (!isFlying(player)) return;

        // Two updates with zero speed reset both speed and speedOld, freezing the limb swing.
        player.walkAnimation.update(0.0F, 1.0F);
        player.walkAnimation.update(0.0F, 1.0F);

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // The id is recorded right after the push so Post knows this stack needs a pop.
        PUSHED_POSES.add(player.getId());

        float partialTick = event.getPartialTick();
        float ticks = player.tickCount + partialTick;
        // Horizontal speed is taken as a fraction of 0.7 and capped at 1. At 0.35 it gives 0.5, so
        // pitch is 34°, the bob amplitude is 0.026 and the roll amplitude is 2.4°. At full speed
        // these become 58°, 0.017 and 1.3°.
        float speed = (float) Math.min(1.0D, player.getDeltaMovement().horizontalDistance() / 0.7D);
        float pitch = 10.0F + speed * 48.0F;
        float bob = (float) Math.sin(ticks * 0.42F) * (0.035F - speed * 0.018F);
        float roll = (float) Math.sin(ticks * 0.27F) * (3.5F - speed * 2.2F);

        float yaw = (float) Math.toRadians(player.yBodyRot);
        // Both axes come from the body yaw, so the pitch and roll follow the way the body faces,
        // not the world axes.
        Vector3f right = new Vector3f((float) Math.cos(yaw), 0.0F, (float) Math.sin(yaw));
        Vector3f forward = new Vector3f((float) -Math.sin(yaw), 0.0F, (float) Math.cos(yaw));

        // Moving up 0.95, rotating and moving back down puts the rotation's pivot 0.95 blocks
        // above the player's feet.
        poseStack.translate(0.0D, 0.95D + bob, 0.0D);
        poseStack.mulPose(Axis.of(right).rotationDegrees(pitch));
        poseStack.mulPose(Axis.of(forward).rotationDegrees(roll));
        poseStack.translate(0.0D, -0.95D, 0.0D);
    }

    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // remove returns true only for ids that Pre pushed, so a Post without a matching push
        // leaves the stack alone.
        if (PUSHED_POSES.remove(event.getEntity().getId())) {
            event.getPoseStack().popPose();
        }
    }

    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        FLYING_UNTIL.clear();
        PUSHED_POSES.clear();
    }

    private static boolean isFlying(Player player) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return false;
        // A player with no entry gets Long.MIN_VALUE, which any game time exceeds, so they are not
        // flying. The strict > keeps a player flying on the deadline tick itself.
        long until = FLYING_UNTIL.getOrDefault(player.getId(), Long.MIN_VALUE);
        if (minecraft.level.getGameTime() > until) {
            FLYING_UNTIL.remove(player.getId());
            return false;
        }
        return player.isAlive() && !player.isSpectator();
    }
}
