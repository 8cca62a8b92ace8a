package cn.ixvemex.generated.slashbladecasket.client;

import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModBlocks;
import cn.ixvemex.generated.slashbladecasket.SwordFlightFormation;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;
import cn.ixvemex.generated.slashbladecasket.net.CabinetVisualPayload;
import cn.ixvemex.generated.slashbladecasket.net.SummonedBladesPayload;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

@EventBusSubscriber(modid = "slashblade_casket", value = Dist.CLIENT)
public final class CabinetWorldRenderer {
    /**
     * Identifies one flight: a summoned blade is tracked per owner and cabinet slot, so a slot can
     * have at most one active flight.
     */
    private record Key(UUID player, int slot) {}

    /**
     * Snapshot of the last server update: from is where the blade was drawn when it arrived and
     * received is the game tick, so the position slides from there to view.position() over two
     * ticks.
     */
    private record Flight(SummonedBladesPayload.BladeView view, Vec3 from, long received, BladeDrawAnimation draw, SwordFlightTrail trail) {}

    /**
     * Owners whose cabinet the player render layer already drew this frame, so the world pass does
     * not draw it a second time; it is reset at AFTER_SKY.
     */
    private static final Set<UUID> LAYER_DRAWN = new HashSet<>();

    private static final Map<UUID, CabinetVisualPayload> CABINETS = new HashMap<>();

    private static final Map<Key, Flight> FLIGHTS = new HashMap<>();

    private static ClientLevel level;

    private CabinetWorldRenderer() {
    }

    /**
     * All cached state belongs to one client level; when the level object changes, as on a
     * dimension switch, every map is dropped so no stale owner or slot survives.
     */
    private static void checkLevel() {
        if (level != Minecraft.getInstance().level) {
            CABINETS.clear();
            FLIGHTS.clear();
            LAYER_DRAWN.clear();
            SummonedBladeModel.clear();
            level = Minecraft.getInstance().level;
        }
    }

    /**
     * An empty cabinet stack means the owner no longer carries a cabinet, so the visual and all of
     * that owner's flights are dropped together.
     */
    public static void receive(CabinetVisualPayload packet) {
        checkLevel();
        if (level == null)
            return;
        if (packet.cabinet().isEmpty()) {
            CABINETS.remove(packet.owner());
            FLIGHTS.keySet().removeIf(key -> key.player.equals(packet.owner()));
        } else {
            CabinetVisualPayload old = CABINETS.put(packet.owner(), packet);
            if (old != null) {
                // A blade may leave its slot after flying and then return carrying another sword.
                // Keep existing slots, but clear the identity-specific trail immediately.
                List<ItemStack> before = CabinetData.get(old.cabinet()).blades();
                List<ItemStack> after = CabinetData.get(packet.cabinet()).blades();
                // A slot whose stack changed, or that exists on only one side, has its trail
                // cleared while the flight itself is kept.
                FLIGHTS.forEach((key, flight) -> {
                    if (key.player.equals(packet.owner())
                            && (key.slot >= before.size() || key.slot >= after.size()
                                    || !ItemStack.matches(before.get(key.slot), after.get(key.slot)))) {
                        flight.trail.clear();
                    }
                });
            }
        }
    }

    public static void receive(SummonedBladesPayload packet) {
        checkLevel();
        if (level == null)
            return;
        long now = level.getGameTime();
        // Any flight of this owner whose slot is not in the new packet has ended; a packet with no
        // blades removes all of the owner's flights.
        FLIGHTS.keySet()
                .removeIf(flightKey -> flightKey.player.equals(packet.owner()) && packet.blades().stream().noneMatch(bladeView -> bladeView.slot() == flightKey.slot));
        for (SummonedBladesPayload.BladeView view : packet.blades()) {
            Key key = new Key(packet.owner(), view.slot());
            Flight old = FLIGHTS.get(key);
            // A resynced flight starts from where it is currently drawn, so a server correction
            // glides over instead of snapping.
            Vec3 from = old == null ? view.position() : interpolate(old, now);
            // 576 is 24 squared, so any jump longer than 24 blocks snaps straight to the new
            // position.
            if (from.distanceToSqr(view.position()) > 576.0)
                from = view.position(); // avoid a long sweep after a large position jump
            // Reuse the animation for mid-flight resyncs; restart it only for a new summon spawn.
            BladeDrawAnimation draw = old == null ? new BladeDrawAnimation() : old.draw;
            draw.target(view.phase() != 0, now);
            // Keep one trail per flight across server updates. It is cleared when slot
            // identity or the flight phase changes.
            SwordFlightTrail trail = old == null ? new SwordFlightTrail() : old.trail;
            if (old != null && old.view.phase() != view.phase())
                trail.clear();
            FLIGHTS.put(key, new Flight(view, from, now, draw, trail));
        }
    }

    /**
     * Blends linearly over two ticks after receipt and then holds, e.g. one tick later it sits
     * halfway between from and the server position.
     */
    private static Vec3 interpolate(Flight flight, double now) {
        return flight.from.lerp(flight.view.position(), Mth.clamp((now - flight.received) / 2.0, 0.0, 1.0));
    }

    private static boolean visible(Player player) {
        return player != null && player.isAlive() && !player.isSpectator() && !player.isInvisible();
    }

    /**
     * Phase 3 is the sword-flight phase checked here; a flight counts for only 30 ticks after its
     * last update.
     */
    static boolean hidesCabinet(UUID player) {
        // The cabinet is hidden while one of its blades is in sword flight.
        // A missed client packet remains recoverable because the timestamp expires.
        if (level == null)
            return false;
        long now = level.getGameTime();
        return FLIGHTS.entrySet().stream()
                .anyMatch(entry -> entry.getKey().player.equals(player) && entry.getValue().view.phase() == 3
                        && now - entry.getValue().received <= 30L);
    }

    private static boolean cabinetVisible(Player player) {
        return visible(player) && !hidesCabinet(player.getUUID());
    }

    /**
     * Called on resource reload; prepared part models are rebuilt and trails are reset because
     * they may refer to the old assets.
     */
    public static void reload() {
        SummonedBladeModel.clear();
        FLIGHTS.values().forEach(flight -> flight.trail.clear());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CABINETS.clear();
        FLIGHTS.clear();
        LAYER_DRAWN.clear();
        SummonedBladeModel.clear();
        level = null;
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide && event.getEntity() instanceof Player player) {
            CABINETS.remove(player.getUUID());
            FLIGHTS.keySet().removeIf(key -> key.player.equals(player.getUUID()));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // AFTER_SKY comes before the entity stages each frame, so the layer bookkeeping is reset
        // before the layer can record anything.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
            LAYER_DRAWN.clear(); // a new frame starts
            return;
        }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;
        checkLevel();
        if (level == null)
            return;
        Minecraft mc = Minecraft.getInstance();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double time = level.getGameTime() + partial;
        // Flights with no server update for more than 30 ticks expire, the same window
        // hidesCabinet uses.
        FLIGHTS.values().removeIf(candidate -> level.getGameTime() - candidate.received > 30L);
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        for (CabinetVisualPayload packet : CABINETS.values()) {
            Player player = level.getPlayerByUUID(packet.owner());
            // 9216 is 96 squared, so only cabinets within 96 blocks of the camera use this
            // fallback, and only when the back layer did not draw them.
            if (!cabinetVisible(player) || LAYER_DRAWN.contains(packet.owner()) || player.distanceToSqr(camera) > 9216.0)
                continue;
            // In first person the local player's own cabinet would sit around the camera, so it is
            // skipped.
            if (player == mc.player && mc.options.getCameraType().isFirstPerson())
                continue;
            renderCabinet(packet, player, partial, pose, buffers, camera);
        }
        for (Map.Entry<Key, Flight> entry : FLIGHTS.entrySet()) {
            Key key = entry.getKey();
            Flight flight = entry.getValue();
            Player player = level.getPlayerByUUID(key.player);
            CabinetVisualPayload cabinet = CABINETS.get(key.player);
            // Any flight that is not drawn this frame has its trail cleared, so a trail never
            // bridges a gap in rendering.
            if (!visible(player) || cabinet == null) {
                flight.trail.clear();
                continue;
            }
            CabinetContents contents = CabinetData.get(cabinet.cabinet());
            if (key.slot >= contents.slotCount()) {
                flight.trail.clear();
                continue;
            }
            ItemStack blade = contents.blades().get(key.slot);
            if (blade.isEmpty()) {
                flight.trail.clear();
                continue;
            }
            Vec3 anchor = player.getPosition(partial);
            // Only the sword-flight phase travels through the combat formation.
            boolean swordFlying = flight.view.phase() == 3;
            if (!swordFlying) {
                flight.trail.clear();
            }
            SwordFlightFormation.Frame formation = swordFlying ? SwordFlightFormation.frame(player, partial) : null;
            Vec3 position = swordFlying ? formation.position(anchor, key.slot, time) : interpolate(flight, time);
            // 6400 is 80 squared; the flight is culled only when both the blade and its owner are
            // more than 80 blocks away.
            if (position.distanceToSqr(camera) > 6400.0 && anchor.distanceToSqr(camera) > 6400.0) {
                flight.trail.clear();
                continue;
            }
            SummonedBladeModel.Prepared asset = SummonedBladeModel.prepare(blade);
            if (swordFlying) {
                if (asset == null) {
                    flight.trail.clear();
                    continue;
                }
                flight.trail.update(position, formation.forward(), time);
                // A negative extraction marks a model authored pointing the other way, which flips
                // yaw, pitch and roll.
                boolean reversed = asset.extraction() < 0;
                pose.pushPose();
                // The push and pop are paired in try/finally so an exception in drawing cannot
                // leave the shared pose stack unbalanced.
                try {
                    pose.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
                    pose.mulPose(Axis.YP.rotationDegrees(SwordFlightFormation.modelYaw(formation.yaw(), reversed)));
                    pose.mulPose(Axis.ZP.rotationDegrees(formation.modelPitch(reversed)));
                    pose.scale(0.8f, 0.8f, 0.8f);
                    pose.mulPose(Axis.XP.rotationDegrees(SwordFlightFormation.modelRoll(key.slot, reversed, time)));
                    // Enlarge the blade uniformly so it stays visible while keeping its proportions.
                    pose.scale(3.0f, 3.0f, 3.0f);
                    SummonedBladeModel.draw(asset, blade, "blade", pose, buffers, light(position));
                } finally {
                    pose.popPose();
                }
                continue;
            }
            if (asset == null) {
                // Without part models, the item model is the fallback.
                transform(pose, position, camera, -flight.view.yaw() - 90f, 0f);
                try {
                    mc.getItemRenderer().renderStatic(blade, ItemDisplayContext.FIXED, light(position), OverlayTexture.NO_OVERLAY, pose, buffers, level, key.slot);
                } finally {
                    pose.popPose();
                }
                continue;
            }
            // Without a sheath the blade is treated as fully drawn and placed wholly at the flight
            // position.
            double drawn = asset.hasSheath() ? flight.draw.value(time) : 1;
            double weight = asset.hasSheath() ? BladeDrawAnimation.flightWeight(drawn) : 1;
            // The sheath orbits the player; the blade is blended from it toward the
            // server flight position as it is drawn.
            double angle = Math.toRadians(key.slot * 45 + time * 1.2);
            Vec3 sheath = anchor.add(Math.cos(angle) * 1.4, 1.2 + (key.slot % 2) * 0.3, Math.sin(angle) * 1.4);
            float sheathYaw = (float) -Math.toDegrees(angle);
            float sheathRoll = 65f;
            if (asset.hasSheath()) {
                transform(pose, sheath, camera, sheathYaw, sheathRoll);
                try {
                    SummonedBladeModel.draw(asset, blade, "sheath", pose, buffers, light(sheath));
                } finally {
                    pose.popPose();
                }
            }
            // The blade slides out along the sheath axis, 0.8 of its extraction length at full
            // draw, tilted by the 65 degree sheath roll.
            double extraction = asset.extraction() * 0.8 * drawn;
            double horizontal = extraction * Math.cos(Math.toRadians(sheathRoll));
            Vec3 extracted = sheath.add(
                    horizontal * Math.cos(Math.toRadians(sheathYaw)),
                    extraction * Math.sin(Math.toRadians(sheathRoll)),
                    -horizontal * Math.sin(Math.toRadians(sheathYaw)));
            Vec3 bladePosition = extracted.lerp(position, weight);
            // Minecraft's visual Y convention is rotated +90 degrees relative to the flight yaw.
            float attackYaw = 90f - flight.view.yaw() + (asset.extraction() < 0 ? 180 : 0);
            // Wrapping the difference makes the blade turn the short way from the sheath angle to
            // the attack angle as weight goes from 0 to 1.
            float yaw = sheathYaw + Mth.wrapDegrees(attackYaw - sheathYaw) * (float) weight;
            // Phase 2 gains an 18 degree roll once fully blended to the flight position.
            float roll = (float) (sheathRoll * (1.0 - weight) + (flight.view.phase() == 2 ? 18 : 0) * weight);
            transform(pose, bladePosition, camera, yaw, roll);
            try {
                SummonedBladeModel.draw(asset, blade, "blade", pose, buffers, light(bladePosition));
            } finally {
                pose.popPose();
            }
        }
        for (Flight flight : FLIGHTS.values()) {
            SwordFlightTrailRenderer.draw(flight.trail, time, camera, pose, buffers);
        }
        SwordFlightTrailRenderer.finish(buffers);
    }

    /**
     * Draws the cabinet attached to the model body; recording the owner in LAYER_DRAWN stops the
     * world pass from drawing it again this frame.
     */
    static void renderLayer(Player player, PlayerModel<?> model, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        checkLevel();
        CabinetVisualPayload visual = CABINETS.get(player.getUUID());
        if (visual == null || !cabinetVisible(player))
            return;
        pose.pushPose();
        try {
            model.body.translateAndRotate(pose);
            // The model body space is upside down, so it is flipped 180 degrees about X before the
            // offsets are applied.
            pose.mulPose(Axis.XP.rotationDegrees(180f));
            // A faint bob while the cabinet floats behind the player instead of being worn.
            double bob = visual.worn() ? 0.0 : Math.sin((player.tickCount + partial) * 0.1) * 0.045;
            pose.translate(0.0, visual.worn() ? -1.08 : -1.0 + bob, visual.worn() ? -0.31 : -0.72);
            drawCabinet(visual, player, pose, buffers, light);
            LAYER_DRAWN.add(player.getUUID());
        } finally {
            pose.popPose();
        }
    }

    private static void renderCabinet(CabinetVisualPayload visual, Player player, float partial, PoseStack pose, MultiBufferSource buffers, Vec3 camera) {
        Minecraft mc = Minecraft.getInstance();
        float yaw = Mth.rotLerp(partial, player.yBodyRotO, player.yBodyRot);
        double radians = Math.toRadians(yaw);
        double distance = visual.worn() ? 0.31 : 0.72;
        // A faint bob while the cabinet floats behind the player instead of being worn.
        double bob = visual.worn() ? 0.0 : Math.sin((player.tickCount + partial) * 0.1) * 0.045;
        // Crouching lowers the worn cabinet, which the back layer gets from the entity
        // transform; this fallback applies the correction itself.
        double baseY = visual.worn() ? (player.isCrouching() ? 0.30 : 0.42) : 0.50;
        // Placed behind the body yaw: 0.31 blocks back when worn and 0.72 when floating.
        Vec3 position = player.getPosition(partial).add(Math.sin(radians) * distance, baseY + bob, -Math.cos(radians) * distance);
        int light = mc.getEntityRenderDispatcher().getPackedLightCoords(player, partial);
        pose.pushPose();
        try {
            pose.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
            pose.mulPose(Axis.YP.rotationDegrees(-yaw));
            drawCabinet(visual, player, pose, buffers, light);
        } finally {
            pose.popPose();
        }
    }

    private static void drawCabinet(CabinetVisualPayload visual, Player player, PoseStack pose, MultiBufferSource buffers, int light) {
        Minecraft mc = Minecraft.getInstance();
        pose.pushPose();
        try {
            float scale = visual.worn() ? 0.72f : 0.62f;
            pose.scale(scale, scale, scale);
            if (visual.open()) {
                // Reuse the block's baked geometry for the carried body.
                pose.pushPose();
                try {
                    pose.translate(-0.5, 0.0, -0.5);
                    mc.getBlockRenderer().renderSingleBlock(ModBlocks.SWORD_CABINET.get().defaultBlockState(), pose, buffers, light, OverlayTexture.NO_OVERLAY);
                } finally {
                    pose.popPose();
                }
                // Slots that have an active flight are passed in so the display can leave them out
                // while the blade is away.
                CabinetBladeDisplay.renderBlades(CabinetData.get(visual.cabinet()).blades(), pose, buffers, light, OverlayTexture.NO_OVERLAY, level,
                        slot -> FLIGHTS.containsKey(new Key(player.getUUID(), slot)));
            } else {
                pose.translate(0.5, 0.5, 0.5);
                mc.getItemRenderer().renderStatic(visual.cabinet(), ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY, pose, buffers, level, player.getId());
            }
        } finally {
            pose.popPose();
        }
    }

    private static int light(Vec3 position) {
        return LevelRenderer.getLightColor(level, BlockPos.containing(position));
    }

    /**
     * Leaves one extra pose pushed; every caller must pop it.
     */
    private static void transform(PoseStack pose, Vec3 position, Vec3 camera, float yaw, float roll) {
        pose.pushPose();
        pose.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.mulPose(Axis.ZP.rotationDegrees(roll));
        pose.scale(0.8f, 0.8f, 0.8f);
    }
}
