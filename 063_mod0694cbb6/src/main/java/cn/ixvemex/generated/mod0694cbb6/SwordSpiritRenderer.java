/*
 * Draws up to eight floating sword models around each client player whose held blade reports
 * spirit layers. A sword flies at a target while a server-announced attack for its slot is fresh.
 * receive stores incoming attack packets by owner UUID and slot, and hands slots 8 and above to
 * SwordSpiritShurikenRenderer; render reads that map on every AFTER_ENTITIES pass. Both call
 * checkLevel first, which empties the map when the client level object changes and drops owners
 * whose slots are all at least 40 ticks old. Each sword's idle spot comes from the FORMATION row
 * turned by the player's body yaw, then passed through CelestialAvatarClient.effectOrigin.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mods.flammpfeil.slashblade.client.renderer.model.BladeModelManager;
import mods.flammpfeil.slashblade.client.renderer.model.obj.WavefrontObject;
import mods.flammpfeil.slashblade.client.renderer.util.BladeRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "slashblade_brainhole_sa_se",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class SwordSpiritRenderer {
    /**
     * One slot's attack: the target entity id and the level time its flight began. render animates
     * it only while it is under 20 ticks old.
     */
    private record Attack(int target, long started) {
    }

    /**
     * Maps each owner UUID to an array of exactly eight slots, indexed like FORMATION; a null
     * element means that slot is idle.
     */
    private static final Map<UUID, Attack[]> ATTACKS = new HashMap<>();
    /**
     * The level the stored attacks belong to. It is compared by reference, so a different or null
     * level resets ATTACKS.
     */
    private static ClientLevel trackedLevel;

    /**
     * Must run before ATTACKS is read or written, so that entity ids from another level are never
     * looked up and old owners are pruned.
     */
    private static void checkLevel() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (trackedLevel != level) {
            trackedLevel = level;
            ATTACKS.clear();
        }
        if (level != null) {
            // Drop owners whose slots have all gone stale.
            ATTACKS.entrySet().removeIf(entry -> {
                for (Attack attack : entry.getValue()) {
                    // An owner is kept if any slot is under 40 ticks old. For example, an attack
                    // started at 100 keeps its owner at time 139, and the whole entry is removed
                    // at time 140.
                    if (attack != null && level.m_46467_() - attack.started() < 40L) {
                        return false;
                    }
                }
                return true;
            });
        }
    }

    /**
     * A negative target clears the slot; any other target overwrites it, so a later packet for the
     * same slot replaces the earlier attack. The packet is ignored unless the client has a level
     * whose dimension id equals the packet's dimension.
     */
    public static void receive(RefiningNetwork.SpiritAttackPacket packet) {
        if (packet.slot() >= 8) {
            SwordSpiritShurikenRenderer.receive(packet);
            return;
        }
        checkLevel();
        if (trackedLevel == null
                || !trackedLevel.m_46472_().m_135782_().equals(packet.dimension())
                || packet.slot() < 0
                || packet.slot() >= 8) {
            return;
        }
        // computeIfAbsent creates the eight-slot array the first time an owner sends a packet.
        ATTACKS.computeIfAbsent(packet.owner(), ignored ->
                new Attack[8])[packet.slot()] =
                packet.target() < 0 ? null : new Attack(packet.target(), packet.started());
    }

    private static final ResourceLocation MODEL =
            GeneratedMod.id("models/entity/sword_spirit.obj");
    private static final ResourceLocation TEXTURE =
            GeneratedMod.id("textures/entity/sword_spirit.png");
    /**
     * Idle offsets per slot as {right, up, back} in blocks relative to body yaw. Rows come in
     * left/right pairs that sit wider, lower and further back with each pair. render reads rows 0
     * to layers-1, so layers is expected to be at most 8.
     */
    private static final double[][] FORMATION = {
            {-0.42D, 0.20D, 0.72D},
            {0.42D, 0.20D, 0.72D},
            {-0.62D, -0.02D, 0.88D},
            {0.62D, -0.02D, 0.88D},
            {-0.82D, -0.24D, 1.04D},
            {0.82D, -0.24D, 1.04D},
            {-1.02D, -0.46D, 1.20D},
            {1.02D, -0.46D, 1.20D}
    };

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        checkLevel();
        if (minecraft.f_91073_ == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poses = event.getPoseStack();
        WavefrontObject model = BladeModelManager.getInstance().getModel(MODEL);
        float partial = event.getPartialTick();
        // begin takes the level time and partial tick and returns the buffer source that every
        // sword in this pass is drawn into; end is called after the loop.
        MultiBufferSource.BufferSource buffers =
                SwordSpiritTextureFlow.begin(minecraft.f_91073_.m_46467_(), partial);

        for (Player player : minecraft.f_91073_.m_6907_()) {
            int layers = SwordSpiritService.layers(player.m_21205_());
            // Skips players with no layers and players that fail m_6084_ or pass m_5833_. The
            // local player is also skipped when its option check m_90612_ holds and its effect
            // scale is exactly 1f.
            if (layers <= 0
                    || !player.m_6084_()
                    || player.m_5833_()
                    || (player == minecraft.f_91074_
                    && minecraft.f_91066_.m_92176_().m_90612_()
                    && CelestialAvatarClient.effectScale(player) == 1f)) {
                continue;
            }
            // The right and back unit vectors come from the interpolated body yaw. At yaw 0, right
            // is (1,0) and back is (0,-1); at yaw 90, right is (0,1) and back is (1,0).
            float bodyYaw = Mth.m_14179_(partial, player.f_20884_, player.f_20883_);
            double yaw = Math.toRadians(bodyYaw);
            double rightX = Math.cos(yaw);
            double rightZ = Math.sin(yaw);
            double backX = Math.sin(yaw);
            double backZ = -Math.cos(yaw);
            double originX = Mth.m_14139_(partial, player.f_19790_, player.m_20185_());
            double originY = Mth.m_14139_(partial, player.f_19791_, player.m_20186_());
            double originZ = Mth.m_14139_(partial, player.f_19792_, player.m_20189_());
            for (int slotIndex = 0; slotIndex < layers; slotIndex++) {
                double[] slot = FORMATION[slotIndex];
                // Each slot bobs by ±0.065 blocks on its own phase, 0.80 rad apart from its
                // neighbour, so adjacent swords don't rise together.
                double bob = Math.sin((player.f_19797_ + partial) * 0.18D
                        + slotIndex * 0.80D) * 0.065D;
                Vec3 idle = new Vec3(
                        originX + rightX * slot[0] + backX * slot[2],
                        originY + 1.028D + slot[1] + bob,
                        originZ + rightZ * slot[0] + backZ * slot[2]);
                idle = CelestialAvatarClient.effectOrigin(player, idle, partial);
                Attack[] attacks = ATTACKS.get(player.m_20148_());
                Attack attack = attacks == null ? null : attacks[slotIndex];
                // With no attack, the age is set to 20, which the check below treats as expired.
                // Otherwise it is the ticks since the start plus partial: started 500, time 505
                // and partial 0.4 give 5.4.
                float age = attack == null
                        ? 20.0F
                        : minecraft.f_91073_.m_46467_() - attack.started() + partial;
                Entity entity = attack == null
                        ? null
                        : minecraft.f_91073_.m_6815_(attack.target());
                // A sword flies only while 0 <= age < 20 and the id resolves to a LivingEntity in
                // this level that passes m_6084_. Anything else leaves it at its idle spot.
                LivingEntity target = age < 0f
                        || age >= 20.0F
                        || !(entity instanceof LivingEntity living)
                        || !living.m_6084_() ? null : living;
                Vec3 position = idle;
                float renderYaw = bodyYaw;
                float pitch = 0f;
                float swing = 0f;
                if (target != null) {
                    // Aims at 0.55 of the target's height above its interpolated position.
                    Vec3 targetPos = new Vec3(
                            Mth.m_14139_(partial, target.f_19790_, target.m_20185_()),
                            Mth.m_14139_(partial, target.f_19791_, target.m_20186_())
                                    + target.m_20206_() * 0.55D,
                            Mth.m_14139_(partial, target.f_19792_, target.m_20189_()));
                    // SwordSpiritMotion.travel(age) gives the blend factor from the idle spot
                    // toward the target.
                    position = idle.m_165921_(targetPos, SwordSpiritMotion.travel(age));
                    double dx = targetPos.f_82479_ - idle.f_82479_;
                    double dy = targetPos.f_82480_ - idle.f_82480_;
                    double dz = targetPos.f_82481_ - idle.f_82481_;
                    double horizontal = Math.sqrt(dx * dx + dz * dz);
                    // Yaw and pitch are measured from the idle spot to the target, not from the
                    // current position, so the heading doesn't change during the flight.
                    renderYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
                    pitch = (float) -Math.toDegrees(Math.atan2(
                            dy, Math.max(0.001D, horizontal)));
                    swing = SwordSpiritMotion.swing(age);
                }
                // An idle sword keeps the body yaw, a pitch of 90 and zero swing.
                renderModel(poses, buffers, model, camera, position, renderYaw,
                        target == null ? 90f : pitch, swing,
                        CelestialAvatarClient.effectScale(player));
            }
        }
        SwordSpiritTextureFlow.end();
    }

    /**
     * Moves the pose to the sword's position relative to the camera, then rotates by -yaw, pitch
     * and swing about the Axis constants in that order. Each rotation acts in the frame left by
     * the one before it. It then scales by 0.004 times the avatar scale and draws the part named
     * jian. The push and pop keep this transform from carrying into the next sword.
     */
    private static void renderModel(PoseStack poses, MultiBufferSource buffers,
                                    WavefrontObject model, Vec3 camera, Vec3 position,
                                    float yaw, float pitch, float swing, float avatarScale) {
        poses.m_85836_();
        poses.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
                position.f_82481_ - camera.f_82481_);
        poses.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poses.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poses.m_252781_(Axis.f_252436_.m_252977_(swing));
        poses.m_85841_(0.004f * avatarScale, 0.004f * avatarScale, 0.004f * avatarScale);
        BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, model, "jian",
                TEXTURE, poses, buffers, 15728880);
        poses.m_85849_();
    }

    private SwordSpiritRenderer() {
    }
}
