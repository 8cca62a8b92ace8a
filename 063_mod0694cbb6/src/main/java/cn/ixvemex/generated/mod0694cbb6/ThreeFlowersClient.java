/*
 * Tracks on the client which players are in the three flowers state and draws a halo above each of
 * them. receive fills ACTIVE from FlowersPacket. Each client tick drops expired entries and
 * mirrors the state into the player's persistent data, stripping harmful effects while the state
 * is active. The render handler draws at AFTER_PARTICLES into one shared buffer source that it
 * flushes once per pass. ACTIVE is keyed by UUID and is emptied whenever the client's level object
 * changes, so entries never outlive the level they came from.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderBlockScreenEffectEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class ThreeFlowersClient {
    /**
     * expires is the time at which the entry is dropped; ultimate is the time until which the
     * ultimate variant is drawn and stored in persistent data.
     */
    private record State(long expires, long ultimate) {}
    private static final Map<UUID, State> ACTIVE = new HashMap<>();
    private static final MultiBufferSource.BufferSource BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(256 * 1024));
    /**
     * The level that ACTIVE belongs to; checkLevel compares it by reference.
     */
    private static net.minecraft.client.multiplayer.ClientLevel level;
    private static void checkLevel() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (current != level) {
            ACTIVE.clear();
            level = current;
        }
    }
    public static void receive(RefiningNetwork.FlowersPacket packet) {
        checkLevel();
        // Packets for another dimension are ignored, as are packets that arrive with no level
        // loaded.
        if (level == null || !level.m_46472_().m_135782_().equals(packet.dimension())) return;
        if (packet.active()) {
            // Each active packet pushes the expiry 60 ticks ahead, so the entry lasts only while
            // packets keep arriving; ultimate is an offset from the current time.
            ACTIVE.put(packet.owner(), new State(level.m_46467_() + 60, level.m_46467_() + packet.ultimate()));
        } else {
            ACTIVE.remove(packet.owner());
        }
        updatePlayer(packet.owner());
    }
    private static void updatePlayer(UUID uuid) {
        // The player may not be loaded on this client, in which case only the map entry changes.
        Player player = level.m_46003_(uuid);
        if (player == null) return;
        State state = ACTIVE.get(uuid);
        player.getPersistentData().m_128379_("brainhole_three_flowers_active", state != null);
        player.getPersistentData().m_128356_("brainhole_three_flowers_until",
                state == null ? 0 : state.ultimate());
        if (state != null) {
            // Iterates over a copy because m_21195_ removes entries from the collection being
            // read.
            for (MobEffectInstance effect : List.copyOf(player.m_21220_()))
                if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                    player.m_21195_(effect.m_19544_());
        }
    }
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, on the START phase only.
        if (event.phase != TickEvent.Phase.START) return;
        checkLevel();
        if (level == null) return;
        // Keys are copied so that entries can be removed inside the loop.
        for (UUID uuid : List.copyOf(ACTIVE.keySet())) {
            // updatePlayer still runs after removal, so an expired player's flags are reset to
            // false and 0.
            if (ACTIVE.get(uuid).expires() <= level.m_46467_()) ACTIVE.remove(uuid);
            updatePlayer(uuid);
        }
    }
    @SubscribeEvent
    public static void blockOverlay(RenderBlockScreenEffectEvent event) {
        // Cancels the in-block screen overlay while the player is flying, which happens during
        // no-clip movement through blocks.
        if (event.getOverlayType() == RenderBlockScreenEffectEvent.OverlayType.BLOCK
                && ThreeFlowersMovement.flying(event.getPlayer())) event.setCanceled(true);
    }
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        checkLevel();
        // Skips all work, including the buffer flush, when nothing is tracked.
        if (level == null || ACTIVE.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        Vec3 camera = event.getCamera().m_90583_();
        float partial = event.getPartialTick();
        PoseStack poses = event.getPoseStack();
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof LivingEntity player)) continue;
            State state = ACTIVE.get(player.m_20148_());
            // A squared distance of 4096 means 64 blocks. The local player is skipped when the
            // m_90612_ camera check holds, as is any entity that is dead, hidden, under
            // UprightShadowService or not tracked.
            if (state == null || !player.m_6084_() || player.m_5833_() || player.m_20145_()
                    || player.m_20238_(camera) > 4096.0
                    || UprightShadowService.isActive(player)
                    || player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) continue;
            poses.m_85836_();
            try {
                // Moves to the interpolated position relative to the camera, then up by the
                // entity's height plus 0.55, so the halo sits above the head.
                poses.m_85837_(Mth.m_14139_(partial, player.f_19790_, player.m_20185_()) - camera.f_82479_,
                        Mth.m_14139_(partial, player.f_19791_, player.m_20186_()) - camera.f_82480_
                                + player.m_20206_() + 0.55,
                        Mth.m_14139_(partial, player.f_19792_, player.m_20189_()) - camera.f_82481_);
                // Turns the halo by the negated interpolated angle between f_20884_ and f_20883_
                // so it follows the body.
                poses.m_252781_(Axis.f_252436_.m_252977_(
                        -Mth.m_14189_(partial, player.f_20884_, player.f_20883_)));
                VertexConsumer out = BUFFERS.m_6299_(AvatarRenderBuffers.HALO);
                Matrix4f matrix = poses.m_85850_().m_252922_();
                // The geometry is animated by age plus partial tick and draws the ultimate variant
                // while the ultimate time is still ahead of the current time.
                ThreeFlowersGeometry.render((x, y, z, r, g, b, a) -> out.m_252986_(matrix, x, y, z)
                        .m_85950_(r, g, b, a).m_5752_(),
                        player.f_19797_ + partial, state.ultimate() > level.m_46467_());
            } finally {
                poses.m_85849_();
            }
        }
        // A single flush after the loop submits every halo drawn in this pass.
        BUFFERS.m_109911_();
    }
    private ThreeFlowersClient() {}
}
