package cn.ixvemex.generated.enterbackspacecapslock.client;

import cn.ixvemex.generated.enterbackspacecapslock.GeneratedMod;
import cn.ixvemex.generated.enterbackspacecapslock.data.VehicleBinding;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehicleNetworking;
import cn.ixvemex.generated.enterbackspacecapslock.network.VehiclePayloads;
import cn.ixvemex.generated.enterbackspacecapslock.vehicle.VehicleManager;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
public final class VehicleClient {
    private static final Map<UUID, Long> cooldownEnds = new HashMap<>();
    private static java.util.UUID selected;
    /** Cached preview entity, rebuilt only when the selected vehicle changes. */
    private static Entity previewEntity;
    private static java.util.UUID previewId;

    private VehicleClient() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Client ticks fire twice per tick, so work is done only in the END phase to avoid
        // handling each key press twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Without a level and a local player there is no vehicle to look up and no world time, so
        // the tick does nothing.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        // Key presses are acted on only while no screen is open, so typing in a GUI does not bind,
        // unbind or reopen the manager.
        if (VehicleKeys.BIND.m_90859_() && mc.f_91080_ == null) {
            Entity vehicle = mc.f_91074_.m_20202_();
            // The server gets only the entity's network id and does nothing here when the player
            // is not riding anything.
            if (vehicle != null) VehicleNetworking.sendToServer(new VehiclePayloads.Bind(vehicle.m_19879_()));
        }
        if (VehicleKeys.UNBIND.m_90859_() && mc.f_91080_ == null) {
            Entity vehicle = mc.f_91074_.m_20202_();
            if (vehicle != null) VehicleNetworking.sendToServer(new VehiclePayloads.Unbind(vehicle.m_19879_()));
        }
        if (VehicleKeys.OPEN.m_90859_() && mc.f_91080_ == null) {
            mc.m_91152_(new VehicleManagementScreen());
        }
    }

    public static void requestShare(java.util.UUID sharedId) {
        VehicleNetworking.sendToServer(new VehiclePayloads.ShareRequest(sharedId));
    }

    public static void select(java.util.UUID id) { selected = id; }
    public static java.util.UUID selected() { return selected; }

    public static void cancelBinding(java.util.UUID id) {
        VehicleNetworking.sendToServer(new VehiclePayloads.CancelBinding(id));
    }

    public static void favorite(java.util.UUID id) {
        VehicleNetworking.sendToServer(new VehiclePayloads.Favorite(id));
    }

    public static void revokeMember(java.util.UUID bindingId, java.util.UUID memberId) {
        VehicleNetworking.sendToServer(new VehiclePayloads.RevokeMember(bindingId, memberId));
    }

    public static void summon(java.util.UUID id) {
        VehicleNetworking.sendToServer(new VehiclePayloads.Summon(id));
    }

    public static void retract(java.util.UUID id) {
        VehicleNetworking.sendToServer(new VehiclePayloads.Retract(id));
    }

    /** Asks the server for fresh cooldown remainders for this player's bindings. */
    public static void requestCooldowns() {
        VehicleNetworking.sendToServer(new VehiclePayloads.CooldownRequest());
    }

    /** Records a binding's remaining cooldown. {@code remainingTicks <= 0} clears it. */
    public static void setCooldown(java.util.UUID sharedId, int remainingTicks) {
        if (remainingTicks <= 0) {
            cooldownEnds.remove(sharedId);
            return;
        }
        // Deadlines are stored as absolute world game time so the countdown goes on without
        // further packets. With no level, time 0 is used.
        long now = Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
        cooldownEnds.put(sharedId, now + remainingTicks);
    }

    /** Remaining cooldown in whole seconds, or 0 when ready. */
    public static int cooldownSeconds(java.util.UUID sharedId) {
        // Expired or unknown entries read as 0 and are removed, so the map only holds live
        // cooldowns.
        long now = Minecraft.m_91087_().f_91073_ == null ? 0L : Minecraft.m_91087_().f_91073_.m_46467_();
        long remaining = cooldownEnds.getOrDefault(sharedId, 0L) - now;
        if (remaining <= 0) {
            cooldownEnds.remove(sharedId);
            return 0;
        }
        // Rounds up to whole seconds at 20 ticks per second, so 21 remaining ticks show 2 and 1
        // tick shows 1, never 0, while still cooling down.
        return (int) Math.max(1L, (remaining + 19L) / 20L);
    }

    public static void summonPassengers(java.util.UUID id) {
        VehicleNetworking.sendToServer(new VehiclePayloads.SummonPassengers(id));
    }

    public static void retractPassengers(java.util.UUID id) {
        VehicleNetworking.sendToServer(new VehiclePayloads.RetractPassengers(id));
    }

    /**
     * A client-only preview entity rebuilt from the binding's snapshot.
     * Cached per binding id so the GUI preview does not respawn an entity every
     * frame. The snapshot passes through {@link VehicleManager#spawnSafeSnapshot}
     * before the entity is created.
     */
    public static Entity preview(VehicleBinding binding) {
        Minecraft mc = Minecraft.m_91087_();
        // Preview entities are only ever built in a client level. Callers must handle null.
        if (!(mc.f_91073_ instanceof ClientLevel)) return null;
        // The cache is reused only for the same binding id and an entity that is still present.
        // Switching bindings always rebuilds.
        if (binding.id().equals(previewId) && previewEntity != null && !previewEntity.m_213877_()) {
            return previewEntity;
        }
        CompoundTag previewTag = VehicleManager.spawnSafeSnapshot(binding.snapshot());
        // A snapshot that cannot be turned into an entity yields null, and previewId is still
        // updated, so the next call with the same binding tries again.
        previewEntity = EntityType.m_20642_(previewTag, mc.f_91073_).orElse(null);
        if (previewEntity != null) {
            // The preview sits at the origin facing a fixed direction, so rotation depends only on
            // the render call's yaw.
            previewEntity.m_6034_(0.0, 0.0, 0.0);
            previewEntity.m_146867_();
            previewEntity.m_146922_(180.0F);
            previewEntity.m_146926_(0.0F);
        }
        previewId = binding.id();
        return previewEntity;
    }

    /**
     * Renders {@code entity} into {@code (centerX, bottomY)} so that it fits the
     * given box.
     * <p>
     * Pipeline:
     * <ol>
     *   <li>Initial scale from the entity's bounding box, capped at
     *       {@code maxScale}.</li>
     *   <li>Pass 1 — a measuring pass at the initial scale, capturing every
     *       vertex EntityRenderDispatcher emits into a recording
     *       {@link VertexConsumer}.</li>
     *   <li>Adapt — once we have the actual rendered bounds, scale down by the
     *       bounding-axis ratio. Then translate so the visible bounds sit centered
     *       horizontally and bottom-aligned at the box floor. Adaptive scale is
     *       clamped at {@code 1.0} so we never amplify small entities.</li>
     *   <li>Pass 2 — the real render at the adapted transform.</li>
     * </ol>
     */
    public static void renderEntity(GuiGraphics graphics, Entity entity,
                                    int centerX, int bottomY, int boxWidth, int boxHeight,
                                    float maxScale, float rotation) {
        Minecraft mc = Minecraft.m_91087_();
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        // A 4-pixel margin, with at least 6 pixels kept, stops tiny boxes from giving zero or
        // negative space.
        float innerWidth = Math.max(6.0F, boxWidth - 4.0F);
        float innerHeight = Math.max(6.0F, boxHeight - 4.0F);
        float bbWidth = Math.max(0.5F, entity.m_20205_());
        float bbHeight = Math.max(0.5F, entity.m_20206_());
        // Padding: a 2x1 entity in an 80x60 inner box guesses min(80/2.5, 60/1.1) = 32, then is
        // capped at maxScale.
        float horizontalUnits = Math.max(bbWidth, bbHeight) * 1.25F;
        float verticalUnits = bbHeight * 1.10F;
        float guess = Math.min(maxScale, Math.min(innerWidth / horizontalUnits, innerHeight / verticalUnits));
        // The lower bound keeps the scale from reaching 0 or going negative, which would collapse
        // the measure pass.
        guess = Math.max(0.05F, guess);

        Bounds bounds = measure(entity, dispatcher, graphics, centerX, bottomY, guess, rotation);
        float scale = guess;
        float shiftX = 0.0F;
        float shiftY = 0.0F;
        if (bounds != null && bounds.count > 0) {
            float w = bounds.maxX - bounds.minX;
            float h = bounds.maxY - bounds.minY;
            // Near-empty measurements (under half a pixel) are ignored so the fit ratio cannot
            // blow up.
            if (w > 0.5F && h > 0.5F) {
                // Only shrink — we never amplify, even if measured < inner.
                float k = Math.min(1.0F, Math.min(innerWidth / w, innerHeight / h));
                scale = guess * k;
                // Measured coords are relative to the anchor (0,0). Scale around
                // the anchor so min*k / max*k are the visible bounds.
                float minX = bounds.minX * k;
                float maxX = bounds.maxX * k;
                float minY = bounds.minY * k;
                float maxY = bounds.maxY * k;
                // Centre horizontally if the rendered bounds exceed the half-width.
                // If they already fit, leave shiftX = 0.
                if (minX < -innerWidth / 2.0F || maxX > innerWidth / 2.0F) {
                    shiftX = -(minX + maxX) / 2.0F;
                }
                // Bottom-align: if anything renders below the floor, lift it so the
                // lowest rendered point sits on the floor.
                if (maxY > 0.0F) {
                    shiftY = -maxY;
                }
                // If the top now pokes above the box, push it down until the top
                // sits at the upper edge.
                if (minY + shiftY < -innerHeight) {
                    shiftY = -innerHeight - minY;
                }
            }
        }

        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(centerX + shiftX, bottomY + shiftY, 150.0F);
        // Y is negated because model space points up while GUI space points down.
        graphics.m_280168_().m_85841_(scale, -scale, scale);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        // 15728880 is the usual full-brightness packed light value, so the preview lights the same
        // regardless of the world.
        dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, rotation + 180.0F, 0.0F,
                graphics.m_280168_(), buffers, 15728880);
        // Flushing before the pop draws the buffered geometry with this pose, not a later one.
        buffers.m_109911_();
        graphics.m_280168_().m_85849_();
    }

    /**
     * Runs one measuring pass at the provided scale, recording every emitted vertex
     * position relative to the anchor. The {@link RecordingConsumer} discards all
     * other vertex attributes — color, UV, normal, overlay — because we only
     * need the horizontal/vertical extremes.
     */
    private static Bounds measure(Entity entity, EntityRenderDispatcher dispatcher,
                                  GuiGraphics graphics, int centerX, int bottomY,
                                  float guess, float rotation) {
        Bounds bounds = new Bounds();
        graphics.m_280168_().m_85836_();
        // This must use the same transform as the real render, minus the shift, so the measured
        // bounds match what will be drawn.
        graphics.m_280168_().m_252880_(centerX, bottomY, 150.0F);
        graphics.m_280168_().m_85841_(guess, -guess, guess);
        try {
            dispatcher.m_114384_(entity, 0.0, 0.0, 0.0, rotation + 180.0F, 0.0F,
                    graphics.m_280168_(), new RecordingSource(bounds, centerX, bottomY), 15728880);
        } catch (Throwable ignored) {
            // Some entities can throw on render. The caller then keeps the initial
            // scale guess for this frame.
            bounds = null;
        }
        // The pose is popped even after a render failure, so the stack stays balanced.
        graphics.m_280168_().m_85849_();
        return bounds;
    }

    /** Min/max of every vertex in the measure pass, anchored around (0,0). */
    private static final class Bounds {
        /**
         * Starts inverted so the first vertex sets every bound. count of 0 tells the caller
         * nothing was recorded.
         */
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        int count;

        void add(float x, float y) {
            // NaN positions are skipped so one bad vertex cannot poison the min and max.
            if (Float.isNaN(x) || Float.isNaN(y)) return;
            if (x < minX) minX = x;
            if (y < minY) minY = y;
            if (x > maxX) maxX = x;
            if (y > maxY) maxY = y;
            count++;
        }
    }

    private static final class RecordingSource implements MultiBufferSource {
        private final RecordingConsumer consumer;
        RecordingSource(Bounds bounds, float anchorX, float anchorY) {
            this.consumer = new RecordingConsumer(bounds, anchorX, anchorY);
        }
        @Override
        public VertexConsumer m_6299_(RenderType type) { return consumer; }
    }

    /** VertexConsumer stub: only vertex positions are recorded. */
    private static final class RecordingConsumer implements VertexConsumer {
        private final Bounds bounds;
        private final float anchorX;
        private final float anchorY;
        RecordingConsumer(Bounds bounds, float anchorX, float anchorY) {
            this.bounds = bounds;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Positions arrive already transformed to screen space, so the anchor is taken away to
            // get offsets from the box floor centre.
            bounds.add((float) x - anchorX, (float) y - anchorY);
            return this;
        }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer m_7421_(float u, float v) { return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        @Override public void m_5752_() {}
        @Override public void m_7404_(int r, int g, int b, int a) {}
        @Override public void m_141991_() {}
    }
}
