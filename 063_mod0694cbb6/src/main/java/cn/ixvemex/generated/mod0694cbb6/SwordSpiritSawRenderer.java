/*
 * Draws one spinning saw model for each client player whose held blade has the saw effect active.
 * The saw circles the player when idle and flies to a locked target once the server has announced
 * one. receive keeps at most one target state per owner UUID, set or removed by SawTargetPacket,
 * and render reads it during the AFTER_ENTITIES stage. checkLevel clears that state whenever the
 * client level object changes, and render also drops the entry of any player it skips. Flight
 * progress uses SwordSpiritSawService.FLIGHT_TICKS, the same delay the server waits before it
 * starts cutting.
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
public final class SwordSpiritSawRenderer {
    private static final ResourceLocation MODEL =
            GeneratedMod.id("models/entity/sword_spirit_saw.obj");
    private static final ResourceLocation TEXTURE =
            GeneratedMod.id("textures/entity/sword_spirit.png");
    /**
     * Maps each owner UUID to the locked entity id and the time the lock started; each new packet
     * replaces the owner's entry.
     */
    private static final Map<UUID, TargetState> TARGETS = new HashMap<>();
    private static ClientLevel trackedLevel;

    private record TargetState(int entityId, long started) {
    }

    /**
     * A negative target id means the server released the lock. checkLevel runs first so that a
     * packet arriving right after a level change isn't wiped by the next render.
     */
    public static void receive(RefiningNetwork.SawTargetPacket packet) {
        checkLevel();
        if (packet.targetId() < 0) {
            TARGETS.remove(packet.owner());
        } else {
            TARGETS.put(packet.owner(),
                    new TargetState(packet.targetId(), packet.started()));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft.m_91087_();
        checkLevel();
        if (trackedLevel == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poses = event.getPoseStack();
        WavefrontObject model = BladeModelManager.getInstance().getModel(MODEL);
        float partial = event.getPartialTick();
        // The buffer source returned by begin receives every saw drawn in this pass; end is called
        // after the loop.
        MultiBufferSource.BufferSource buffers =
                SwordSpiritTextureFlow.begin(trackedLevel.m_46467_(), partial);
        for (Player player : trackedLevel.m_6907_()) {
            if (!SwordSpiritSawService.active(player.m_21205_())
                    || !player.m_6084_()
                    || player.m_5833_()) {
                // Dropping the entry here keeps an old target from being reused when the saw
                // becomes active again.
                TARGETS.remove(player.m_20148_());
                continue;
            }
            double originX = Mth.m_14139_(partial, player.f_19790_, player.m_20185_());
            double originY = Mth.m_14139_(partial, player.f_19791_, player.m_20186_());
            double originZ = Mth.m_14139_(partial, player.f_19792_, player.m_20189_());
            // The idle orbit has a radius of 1.35 blocks and turns 2.2 degrees per tick. It is
            // offset by 31 degrees per entity id so that saws of different players are out of
            // phase, and it has a ±0.08 vertical bob.
            double idleAngle = Math.toRadians((player.f_19797_ + partial) * 2.2D
                    + player.m_19879_() * 31.0D);
            Vec3 idle = new Vec3(
                    originX + Math.cos(idleAngle) * 1.35D,
                    originY + 1.08D
                            + Math.sin((player.f_19797_ + partial) * 0.12D) * 0.08D,
                    originZ + Math.sin(idleAngle) * 1.35D);
            idle = CelestialAvatarClient.effectOrigin(player, idle, partial);
            Vec3 position = idle;
            // While idle, the saw spins 3 degrees per tick.
            float spin = (player.f_19797_ + partial) * 3f;
            TargetState state = TARGETS.get(player.m_20148_());
            if (state != null) {
                Entity entity = trackedLevel.m_6815_(state.entityId());
                if (entity instanceof LivingEntity target && target.m_6084_()) {
                    Vec3 targetPos = new Vec3(
                            Mth.m_14139_(partial, target.f_19790_, target.m_20185_()),
                            Mth.m_14139_(partial, target.f_19791_, target.m_20186_())
                                    + target.m_20206_() * 0.55D,
                            Mth.m_14139_(partial, target.f_19792_, target.m_20189_()));
                    // Example: started 1000, time 1008 and partial 0.5 give an age of 8.5 and a
                    // travel of 8.5/17 = 0.5. The eased value is then 0.5, and the arc lift
                    // sin(0.5π)*0.25 reaches its 0.25-block peak mid-flight.
                    float age = trackedLevel.m_46467_() - state.started() + partial;
                    float travel = Mth.m_14036_(
                            age / SwordSpiritSawService.FLIGHT_TICKS, 0f, 1f);
                    // Smoothstep easing for the flight toward the target.
                    float eased = travel * travel * (3f - 2f * travel);
                    position = idle.m_165921_(targetPos, eased)
                            .m_82520_(0D, Math.sin(travel * Math.PI) * 0.25D, 0D);
                    // The spin rate rises from 24 to 78 degrees per tick on arrival. The angle is
                    // computed from the tick count rather than accumulated, so the saw's angle
                    // jumps when travel reaches 1.
                    spin = (player.f_19797_ + partial)
                            * (travel >= 1f ? 78f : 24f);
                }
            }
            renderModel(poses, buffers, model, camera, position, spin,
                    CelestialAvatarClient.effectScale(player));
        }
        SwordSpiritTextureFlow.end();
    }

    /**
     * Only resets on a level change and never prunes by age. Entries leave through a -1 packet or
     * when render skips the player.
     */
    private static void checkLevel() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (trackedLevel != level) {
            TARGETS.clear();
            trackedLevel = level;
        }
    }

    /**
     * Moves to the camera-relative position, spins about one Axis constant, scales by 0.005 times
     * the avatar scale, and draws the part named model.
     */
    private static void renderModel(PoseStack poses, MultiBufferSource buffers,
                                    WavefrontObject model, Vec3 camera, Vec3 position,
                                    float spin, float avatarScale) {
        poses.m_85836_();
        poses.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
                position.f_82481_ - camera.f_82481_);
        poses.m_252781_(Axis.f_252436_.m_252977_(spin));
        poses.m_85841_(0.005f * avatarScale, 0.005f * avatarScale, 0.005f * avatarScale);
        BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, model, "model",
                TEXTURE, poses, buffers, 15728880);
        poses.m_85849_();
    }

    private SwordSpiritSawRenderer() {
    }
}
