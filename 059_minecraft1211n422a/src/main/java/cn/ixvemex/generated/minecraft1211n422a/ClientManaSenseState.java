/*
 * Keeps client-side lists of ore positions and mob UUIDs from a ManaSensePayload and draws pulsing
 * outlines around them until a tick countdown ends. accept replaces both lists and restarts the
 * countdown; tick decrements it, clears everything at zero, and every ORE_CHECK_INTERVAL ticks
 * drops positions whose block is no longer a matching ore; render draws both lists at the
 * after-weather stage. reset runs first in each entry point, so a level change discards all state.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

public final class ClientManaSenseState {
    private static final int ORE_COLOR = 0xFFE08A;
    private static final int MOB_COLOR = 0xC77DFF;
    private static final double RENDER_RANGE = 160.0D;
    private static final int ORE_CHECK_INTERVAL = 10;
    private static final int OUTLINE_BUFFER = 256 * 1024;

    private static List<BlockPos> ores = List.of();
    private static List<UUID> mobs = List.of();
    private static int remaining;
    private static ClientLevel level;
    /**
     * Ticks since the last ore prune; accept zeroes it, so the first prune runs ten ticks after a
     * payload arrives.
     */
    private static int checkClock;

    public static void accept(ManaSensePayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        if (minecraft.level == null) {
            return;
        }
        ores = payload.ores();
        mobs = payload.mobs();
        // Durations of zero or less are raised to one, so the highlight lasts until the next tick.
        remaining = Math.max(1, payload.ticks());
        checkClock = 0;
    }

    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        if (minecraft.level == null) {
            return;
        }
        if (remaining <= 0) {
            return;
        }
        remaining--;
        if (remaining <= 0) {
            clear();
            // Returning here skips pruning on the tick that ends the effect, since the lists were
            // just emptied.
            return;
        }
        if (++checkClock >= ORE_CHECK_INTERVAL) {
            checkClock = 0;
            pruneMinedOres(minecraft.level);
        }
    }

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }
        if (remaining <= 0 || (ores.isEmpty() && mobs.isEmpty())) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        reset(minecraft.level);
        ClientLevel world = minecraft.level;
        if (world == null) {
            return;
        }

        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double age = world.getGameTime() + partial;
        // Sine swing around 0.72 with amplitude 0.28, so pulse ranges from 0.44 to 1.0; at 0.18
        // radians per tick one cycle takes about 35 ticks.
        float pulse = (float) (0.72D + 0.28D * Math.sin(age * 0.18D));
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        try {
            pose.translate(-camera.x, -camera.y, -camera.z);
            try (ByteBufferBuilder memory = new ByteBufferBuilder(OUTLINE_BUFFER)) {
                MultiBufferSource.BufferSource source = MultiBufferSource.immediate(memory);
                VertexConsumer lines = source.getBuffer(SpellRenderTypes.SENSE_OUTLINE);
                for (BlockPos pos : ores) {
                    // 160 squared is 25600, compared against the squared distance to each block
                    // center.
                    if (Vec3.atCenterOf(pos).distanceToSqr(camera) > RENDER_RANGE * RENDER_RANGE) {
                        continue;
                    }
                    drawBox(pose, lines, new AABB(pos), ORE_COLOR, pulse, 0.02);
                }
                for (UUID id : mobs) {
                    // find scans every rendered entity for the UUID, so this loop costs mob count
                    // times entity count per frame.
                    Entity entity = find(world, id);
                    if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                        continue;
                    }
                    // Skips the local player in first-person view, where the box would surround
                    // the camera.
                    if (living == minecraft.player && minecraft.options.getCameraType().isFirstPerson()) {
                        continue;
                    }
                    Vec3 smooth = living.getPosition(partial);
                    AABB box = living.getBoundingBox().move(smooth.subtract(living.position()));
                    if (box.getCenter().distanceToSqr(camera) > RENDER_RANGE * RENDER_RANGE) {
                        continue;
                    }
                    drawBox(pose, lines, box, MOB_COLOR, pulse, 0.05);
                }
                source.endBatch();
            }
        } finally {
            pose.popPose();
        }
    }

    /**
     * The outer box grows by grow plus 0.015 and pulses; the inner grows by half of grow at fixed
     * 0.95 alpha. Ores (0.02) get 0.035 and 0.01, mobs (0.05) get 0.065 and 0.025.
     */
    private static void drawBox(PoseStack pose, VertexConsumer lines, AABB box, int rgb, float pulse, double grow) {
        float red = ((rgb >> 16) & 255) / 255.0F;
        float green = ((rgb >> 8) & 255) / 255.0F;
        float blue = (rgb & 255) / 255.0F;
        LevelRenderer.renderLineBox(pose, lines, box.inflate(grow + 0.015),
                red, green, blue, 0.30f * pulse);
        LevelRenderer.renderLineBox(pose, lines, box.inflate(grow * 0.5),
                red, green, blue, 0.95f);
    }

    /**
     * Returns null when no rendered entity has the UUID, which render skips like a dead or
     * non-living entity.
     */
    private static Entity find(ClientLevel world, UUID id) {
        for (Entity entity : world.entitiesForRendering()) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    private static void pruneMinedOres(ClientLevel world) {
        if (ores.isEmpty()) {
            return;
        }
        List<BlockPos> alive = new ArrayList<>(ores.size());
        for (BlockPos pos : ores) {
            // Positions in chunks the client has not loaded cannot be checked, so they are kept
            // rather than dropped.
            if (!world.hasChunkAt(pos) || stillOre(world, pos)) {
                alive.add(pos);
            }
        }
        // Replaces the list only when something was removed, storing an unmodifiable copy.
        if (alive.size() != ores.size()) {
            ores = List.copyOf(alive);
        }
    }

    private static boolean stillOre(ClientLevel world, BlockPos pos) {
        // Matches on the registry id string: ids outside the "dimensional_mana:" namespace are
        // rejected first, then only ids ending in "_mana_crystal_ore" or the special cluster id
        // count.
        String id = world.getBlockState(pos).getBlock().builtInRegistryHolder().key().location().toString();
        if (!id.startsWith("dimensional_mana:")) {
            return false;
        }
        return id.endsWith("_mana_crystal_ore") || id.equals("dimensional_mana:special_mana_crystal_cluster");
    }

    private static void clear() {
        ores = List.of();
        mobs = List.of();
        remaining = 0;
        checkClock = 0;
    }

    private static void reset(ClientLevel current) {
        if (level != current) {
            level = current;
            clear();
        }
    }

    private ClientManaSenseState() {
    }
}
