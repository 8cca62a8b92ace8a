/*
 * Draws the sword spirit shuriken on the client for each player in the current level whose
 * main-hand blade reports shuriken layers. receive turns shared spirit attack packets for slots
 * past the sword spirit range into per-owner flight records. render, at the after-entities stage,
 * flies one model per active slot from a point behind the player to its target and back. When no
 * slot is flying, it draws one slowly spinning model at that back point. checkLevel runs from both
 * to reset the records on a level change and drop stale owners.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-side renderer for the sword spirit shuriken model. */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SwordSpiritShurikenRenderer {
    /**
     * Target entity id and the server game time when the flight began.
     */
    private record Attack(int target, long started) {}
    private static final ResourceLocation MODEL = GeneratedMod.id(
            "models/entity/sword_spirit_shuriken.obj");
    private static final ResourceLocation TEXTURE = GeneratedMod.id(
            "textures/entity/sword_spirit.png");
    /**
     * Keyed by owner UUID, with one entry per shuriken slot; null means no flight in that slot.
     */
    private static final Map<UUID, Attack[]> ATTACKS = new HashMap<>();
    private static ClientLevel trackedLevel;

    /**
     * Any change of the client level object, including to or from null, empties the map. After
     * that, an owner is removed only when every record is null or at least 46 ticks old.
     */
    private static void checkLevel() {
        var level = Minecraft.m_91087_().f_91073_;
        if (trackedLevel != level) {
            trackedLevel = level;
            ATTACKS.clear();
        }
        if (level == null) return;
        ATTACKS.values().removeIf(value -> {
            for (var attack : value) if (attack != null
                    && level.m_46467_() - attack.started() < 46L) return false;
            return true;
        });
    }

    public static void receive(RefiningNetwork.SpiritAttackPacket packet) {
        checkLevel();
        // Shuriken slots follow the sword spirit slots in the shared packet.
        int slot = packet.slot() - SwordSpiritService.MAX_LAYERS;
        if (trackedLevel == null || !trackedLevel.m_46472_().m_135782_().equals(packet.dimension())
                || slot < 0 || slot >= SwordSpiritShurikenService.MAX_LAYERS) return;
        // A negative target clears the slot, matching the -1 the server sends when a strike ends.
        ATTACKS.computeIfAbsent(packet.owner(), ignored ->
                new Attack[SwordSpiritShurikenService.MAX_LAYERS])[slot] =
                packet.target() < 0 ? null : new Attack(packet.target(), packet.started());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        var minecraft = Minecraft.m_91087_();
        checkLevel();
        if (minecraft.f_91073_ == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        var poses = event.getPoseStack();
        var model = BladeModelManager.getInstance().getModel(MODEL);
        float partial = event.getPartialTick();
        // begin and end bracket all model drawing for the frame, so end must run after the player
        // loop.
        var buffers = SwordSpiritTextureFlow.begin(minecraft.f_91073_.m_46467_(), partial);
        for (var player : minecraft.f_91073_.m_6907_()) {
            // Uses the public layers, which also counts a stored tag on blades without the effect.
            int layers = SwordSpiritShurikenService.layers(player.m_21205_());
            if (layers <= 0 || !player.m_6084_() || player.m_5833_()) continue;
            // The idle point sits 0.9 blocks along (sin, -cos) of the interpolated body yaw and
            // 1.24 up, bobbing by ±0.055. At yaw 0 it lies 0.9 toward -Z.
            float bodyYaw = Mth.m_14179_(partial, player.f_20884_, player.f_20883_);
            double backAngle = Math.toRadians(bodyYaw);
            double backX = Math.sin(backAngle);
            double backZ = -Math.cos(backAngle);
            var back = new Vec3(
                    Mth.m_14139_(partial, player.f_19790_, player.m_20185_()) + backX * 0.90D,
                    Mth.m_14139_(partial, player.f_19791_, player.m_20186_()) + 1.24D +
                            Math.sin((player.f_19797_ + partial) * 0.13D) * 0.055D,
                    Mth.m_14139_(partial, player.f_19792_, player.m_20189_()) + backZ * 0.90D);
            back = CelestialAvatarClient.effectOrigin(player, back, partial);
            float effectScale = CelestialAvatarClient.effectScale(player);
            boolean flying = false;
            var attacks = ATTACKS.get(player.m_20148_());
            for (int slot = 0; slot < layers; slot++) {
                var attack = attacks == null ? null : attacks[slot];
                if (attack == null) continue;
                // Adding the partial tick gives smooth motion; flights outside [0, FLIGHT_TICKS)
                // are skipped.
                float age = minecraft.f_91073_.m_46467_() - attack.started() + partial;
                if (age < 0.0F || age >= SwordSpiritShurikenService.FLIGHT_TICKS) continue;
                // The target is resolved by entity id every frame; if it is missing or fails
                // m_6084_, that slot is not drawn.
                if (!(minecraft.f_91073_.m_6815_(attack.target()) instanceof LivingEntity target)
                        || !target.m_6084_()) continue;
                flying = true;
                // Progress rises linearly over 13 ticks, holds at 1 through tick 17, then falls
                // back over 9 ticks. For example, age 6.5 gives 0.5 and age 21.5 gives 1 - 4.5/9 =
                // 0.5.
                double progress = age < SwordSpiritShurikenService.HIT_START_TICK
                        ? Mth.m_14036_(age / SwordSpiritShurikenService.HIT_START_TICK, 0.0F, 1.0F)
                        : age <= SwordSpiritShurikenService.HIT_END_TICK ? 1.0D :
                        1.0F - Mth.m_14036_((age - SwordSpiritShurikenService.HIT_END_TICK)
                                / 9.0F, 0.0F, 1.0F);
                var targetAnchor = new Vec3(
                        Mth.m_14139_(partial, target.f_19790_, target.m_20185_()),
                        Mth.m_14139_(partial, target.f_19791_, target.m_20186_()) +
                                target.m_20206_() * 0.55D,
                        Mth.m_14139_(partial, target.f_19792_, target.m_20189_()));
                // Moves along the straight line from the back point to the target, lifted by an
                // arc that peaks at 0.22 blocks halfway.
                var position = back.m_165921_(targetAnchor, progress)
                        .m_82520_(0.0D, Math.sin(progress * Math.PI) * 0.22D, 0);
                // In flight the model spins 84 degrees per tick, offset 120 degrees per slot; the
                // idle model turns 3 degrees per tick.
                renderModel(poses, buffers, model, camera, position, bodyYaw,
                        (player.f_19797_ + partial) * 84.0F + slot * 120.0F, effectScale);
            }
            if (!flying) renderModel(poses, buffers, model, camera, back, bodyYaw,
                    (player.f_19797_ + partial) * 3.0F, effectScale);
        }
        SwordSpiritTextureFlow.end();
    }

    /**
     * Translates relative to the camera, turns to the body yaw, tips 90 degrees, applies the spin,
     * and scales to 0.005 times the avatar scale. The pop must match the push so later drawing
     * keeps its transform.
     */
    private static void renderModel(PoseStack poses, net.minecraft.client.renderer.MultiBufferSource buffers,
            WavefrontObject model, Vec3 camera, Vec3 position, float bodyYaw, float spin,
            float scale) {
        poses.m_85836_();
        poses.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
                position.f_82481_ - camera.f_82481_);
        poses.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        poses.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        poses.m_252781_(Axis.f_252436_.m_252977_(spin));
        poses.m_85841_(0.005F * scale, 0.005F * scale, 0.005F * scale);
        BladeRenderState.renderOverridedColorWrite(ItemStack.f_41583_, model, "feibiao",
                TEXTURE, poses, buffers, 0x00F000F0);
        poses.m_85849_();
    }

    private SwordSpiritShurikenRenderer() {}
}
