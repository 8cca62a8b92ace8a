package cn.ixvemex.generated.touhoumaidbell.client;

import cn.ixvemex.generated.touhoumaidbell.MaidCartEntity;
import cn.ixvemex.generated.touhoumaidbell.ModContent;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Client-click shim: while the player sits on a maid cart holding the maid whip and
 * attacks, a click on one of the cart's PULLERS is redirected to that maid's
 * {@code attack} -- so the player can lash the very maid in the shafts. Clicks elsewhere
 * keep default targeting.
 */
public final class SeatedCoachmanPick {
    /** Extra padding added to the maid's own pick radius. */
    private static final double PICK_INFLATE = 0.35;
    /** Extra reach beyond the player's entity interaction range. */
    private static final double REACH_SLACK = 1.0;

    private SeatedCoachmanPick() {
    }

    @SubscribeEvent
    public static void onLeftClick(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        // Skipping cancelled events leaves any earlier handler's decision standing.
        if (!event.isAttack() || event.isCanceled()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null || mc.gameMode == null) {
            return;
        }
        // Only while holding the maid whip.
        if (!player.getMainHandItem().is(ModContent.MAID_WHIP.get())) {
            return;
        }
        // Only while riding a maid cart -- walking swings keep default targeting.
        if (!(player.getVehicle() instanceof MaidCartEntity cart)) {
            return;
        }
        EntityMaid maid = pickPuller(player, cart);
        if (maid == null) {
            return;
        }
        // Attacking through gameMode takes the normal client attack path. Cancelling then stops
        // vanilla from also swinging at whatever the crosshair picked.
        mc.gameMode.attack(player, maid);
        event.setCanceled(true);
    }

    /** Nearest living cart puller whose padded box the crosshair ray hits; an eye
     * inside the box counts as a hit at distance 0. */
    private static EntityMaid pickPuller(LocalPlayer player, MaidCartEntity cart) {
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 view = player.getViewVector(1.0F);
        // The slack adds a block past the normal reach, so pullers out in front of the seat can
        // still be hit.
        double reach = player.entityInteractionRange() + REACH_SLACK;
        Vec3 end = eye.add(view.scale(reach));
        EntityMaid best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity passenger : cart.getPassengers()) {
            // Only living passengers that the cart counts as pullers qualify; riders in the seat
            // are ignored.
            if (!(passenger instanceof EntityMaid maid) || !maid.isAlive() || !cart.isPuller(maid)) {
                continue;
            }
            AABB box = maid.getBoundingBox().inflate(maid.getPickRadius() + PICK_INFLATE);
            double distance;
            if (box.contains(eye)) {
                distance = 0.0;
            } else {
                Optional<Vec3> hit = box.clip(eye, end);
                if (hit.isEmpty()) {
                    continue;
                }
                // Squared distance is fine here because it is used only to compare, and the 0.0
                // for an eye inside the box still sorts first.
                distance = eye.distanceToSqr(hit.get());
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                best = maid;
            }
        }
        return best;
    }
}
