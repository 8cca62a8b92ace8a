/*
 * Keeps halo flag sets per entity UUID from network packets and draws the matching geometry around
 * each matching living entity. receive adds or removes an entry. tick drops any entry whose expiry
 * time has passed, so an owner must keep sending packets to stay visible. Every entry point calls
 * checkLevel first, which clears the map whenever the client level object changes. renderWorld
 * anchors at the body and draws the crown (flag 4), DaoHaloGeometry, the lotus (flag 128) and one
 * geometry for each set bit in LAYERED_KINDS.
 */
package cn.ixvemex.generated.mod0694cbb6;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Client-side Dao halo rendering, including the body-attached crown ornament. */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se", value = Dist.CLIENT)
public final class DaoHaloClient {

    /**
     * flags is the bitmask from the packet; expires is a level time after which tick removes the
     * entry.
     */
    private record State(int flags, long expires) {}

    private static final Map<UUID, State> ACTIVE = new HashMap<>();
    private static final int[] LAYERED_KINDS = {16, 32, 64, 128};
    /**
     * Compared by reference in checkLevel; a new level object clears all halo state, and so does a
     * change to null.
     */
    private static ClientLevel level;

    private static void checkLevel() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (current != level) {
            ACTIVE.clear();
            level = current;
        }
    }

    public static void receive(RefiningNetwork.HaloPacket packet) {
        checkLevel();
        // Packets for a dimension other than the current level's are dropped.
        if (level == null || !level.m_46472_().m_135782_().equals(packet.dimension())) {
            return;
        }
        if (packet.flags() == 0) {
            ACTIVE.remove(packet.owner());
        } else {
            // The entry lives 60 ticks past the current level time; a repeated packet replaces it
            // and moves the expiry forward.
            ACTIVE.put(packet.owner(), new State(packet.flags(), level.m_46467_() + 60L));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Filtering to the END phase means expiry is checked once per client tick, not twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        checkLevel();
        if (level != null) {
            // An entry made with time T+60 is removed on the tick where the level time reaches
            // T+60.
            ACTIVE.values().removeIf(state -> state.expires() <= level.m_46467_());
        }
    }

    /**
     * checkLevel runs first so entries left from an earlier level are not counted.
     */
    static boolean hasVisuals() {
        checkLevel();
        return !ACTIVE.isEmpty();
    }

    static void renderWorld(
            VertexConsumer out,
            PoseStack poses,
            Vec3 camera,
            float partial
    ) {
        checkLevel();
        Minecraft mc = Minecraft.m_91087_();
        if (level == null || ACTIVE.isEmpty()) {
            return;
        }
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof LivingEntity player)
                    || MyriadVisuals.flowersOnly(player)) {
                continue;
            }
            State state = ACTIVE.get(player.m_20148_());
            // Besides a missing state, the listed entity conditions, an active
            // UprightShadowService and a distance value above 4096 also skip drawing. So does the
            // Minecraft-held entity when the options check holds.
            if (state == null || !player.m_6084_() || player.m_5833_()
                    || player.m_20145_()
                    || UprightShadowService.isActive(player)
                    || player.m_20238_(camera) > 4096.0
                    || player == mc.m_91288_()
                    && mc.f_91066_.m_92176_().m_90612_()) {
                continue;
            }
            // The entity's tick counter plus the partial tick gives a smooth time value for all
            // the geometry in this frame.
            double tick = player.f_19797_ + (double) partial;
            // Every push in this method is matched by a pop in a finally block, so a failing
            // geometry call leaves the pose stack balanced.
            poses.m_85836_();
            try {
                Vec3 position = player.m_20318_(partial);
                poses.m_85837_(
                        position.f_82479_ - camera.f_82479_,
                        position.f_82480_ - camera.f_82480_ + player.m_20206_() - 0.15,
                        position.f_82481_ - camera.f_82481_
                );
                // Keep the halo fixed to the body, ignoring head-only turns.
                poses.m_252781_(Axis.f_252436_.m_252977_(
                        -Mth.m_14189_(partial, player.f_20884_, player.f_20883_)
                ));
                // Flag bit 4 turns on the crown; it is drawn 0.23 above the anchor at 82% scale.
                if ((state.flags() & 4) != 0) {
                    poses.m_85836_();
                    try {
                        // The crown grows upward from the same body anchor.
                        poses.m_85837_(0.0, 0.23, 0.0);
                        poses.m_85841_(0.82f, 0.82f, 0.82f);
                        Matrix4f matrix = poses.m_85850_().m_252922_();
                        DaoCrownGeometry.render(
                                (x, y, z, r, g, b, alpha) -> out.m_252986_(matrix, x, y, z)
                                        .m_85950_(r, g, b, alpha)
                                        .m_5752_(),
                                tick
                        );
                    } finally {
                        poses.m_85849_();
                    }
                }
                poses.m_85836_();
                try {
                    // The main halo is pushed back by 0.48 along z from the anchor.
                    poses.m_85837_(0.0, 0.0, -0.48);
                    Matrix4f matrix = poses.m_85850_().m_252922_();
                    DaoHaloGeometry.render(
                            (x, y, z, r, g, b, alpha) -> out.m_252986_(matrix, x, y, z)
                                    .m_85950_(r, g, b, alpha)
                                    .m_5752_(),
                            tick,
                            state.flags()
                    );
                } finally {
                    poses.m_85849_();
                }
                if ((state.flags() & 128) != 0) {
                    poses.m_85836_();
                    try {
                        // Subtracting m_20206_ - 0.15 undoes the anchor's upward offset, so the
                        // lotus sits at the entity's base height.
                        poses.m_85837_(0.0, -player.m_20206_() + 0.15, 0.0);
                        Matrix4f lotus = poses.m_85850_().m_252922_();
                        BloodSeaBloomGeometry.renderLotus(
                                (x, y, z, r, g, b, alpha) -> out
                                        .m_252986_(lotus, x, y, z)
                                        .m_85950_(r, g, b, alpha)
                                        .m_5752_(),
                                tick
                        );
                    } finally {
                        poses.m_85849_();
                    }
                }
                for (int kind : LAYERED_KINDS) {
                    if ((state.flags() & kind) == 0) {
                        continue;
                    }
                    poses.m_85836_();
                    try {
                        double center = DaoHaloLayout.bloodCenter(
                                player.m_20206_());
                        // For kind 128 the offset moves from the anchor down to the entity base
                        // and then up by center. The other kinds sit 0.35 below the anchor, at a
                        // depth DaoHaloLayout picks from all flags.
                        poses.m_85837_(
                                0.0,
                                kind == 128 ? center - player.m_20206_() + 0.15 : -0.35,
                                DaoHaloLayout.depth(state.flags(), kind)
                        );
                        if (kind == 128) {
                            poses.m_85841_(0.82f, 0.82f, 0.82f);
                        }
                        Matrix4f matrix = poses.m_85850_().m_252922_();
                        HunyuanHaloGeometry.Vertex sink = (x, y, z, r, g, b, alpha) -> out
                                .m_252986_(matrix, x, y, z)
                                .m_85950_(r, g, b, alpha)
                                .m_5752_();
                        if (kind == 16) {
                            HunyuanHaloGeometry.render(sink, tick);
                        } else if (kind == 32) {
                            NinefoldHaloGeometry.render(sink, tick);
                        } else if (kind == 64) {
                            RivenHaloGeometry.render(sink, tick);
                        } else {
                            BloodSeaHaloGeometry.render(sink, tick);
                            // center is divided by 0.82 because the pose was scaled by 0.82 for
                            // kind 128, so the fall reaches the real center height.
                            BloodSeaBloomGeometry.renderFall(sink, tick, center / 0.82f);
                        }
                    } finally {
                        poses.m_85849_();
                    }
                }
            } finally {
                // Pops the entity-level push made before the anchor translation.
                poses.m_85849_();
            }
        }
    }

    private DaoHaloClient() {
    }
}
