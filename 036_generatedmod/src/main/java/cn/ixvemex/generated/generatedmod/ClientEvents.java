/*
 * Draws a heads-up compass strip and the "soundprint" markers of recent sound waves at the top of
 * the screen, and replaces how other players' name tags are shown. Waves arrive through accept,
 * which swaps the list and marks the projection cache stale. Each HUD frame smooths the player's
 * yaw and refreshes config-derived colours and ranges once per tick. It then rebuilds the cached
 * screen projections only when needed, and draws every visible wave as one quad batch from a small
 * texture atlas built once at runtime. The static fields are shared state touched from these event
 * handlers, with waves and the stale flag marked volatile for writes coming from another thread.
 */
package cn.ixvemex.generated.generatedmod;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix4f;

public final class ClientEvents {
    /**
     * Replaced wholesale by accept, never mutated in place; readers copy the reference into a
     * local before iterating.
     */
    private static volatile List<SoundWave> waves = List.of();
    /**
     * Set by accept and by a player change, and cleared only after updateWaveProjectionCache has
     * rebuilt cachedWaveProjections.
     */
    private static volatile boolean waveProjectionCacheInvalid = true;
    private static List<WaveProjection> cachedWaveProjections = List.of();
    /**
     * Cache key fields: the projections are reused only while this tick window, yaw bucket, strip
     * edges and level all still match.
     */
    private static long cachedDirectionTick = Long.MIN_VALUE;
    private static int cachedProjectionLeft;
    private static int cachedProjectionRight;
    private static ClientLevel cachedLevel;
    private static final ResourceLocation SOUNDPRINT_TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/soundprint.png");
    private static final ResourceLocation ARROW_TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/jiantou.png");
    private static final ResourceLocation COMPASS_POINTER_TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/compass_pointer.png");
    private static final ResourceLocation COMPASS_TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/compass_cache.png");
    private static final ResourceLocation WAVE_ATLAS_TEXTURE = ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/gui/soundprint_atlas");
    private static final float COMPASS_WIDTH_RATIO = 0.50F;
    private static final int COMPASS_MAX_WIDTH = 288;
    private static final int COMPASS_HEIGHT = 34;
    private static final float COMPASS_PIXELS_PER_DEGREE = 2.35F;
    private static final int SOUNDPRINT_HEIGHT = 34;
    private static final int TOP_HUD_TOP = -4;
    private static final float SOUNDPRINT_EDGE_PADDING = 8.0F;
    private static final float SOUNDPRINT_SIZE_MULTIPLIER = 2.0F;
    private static final long DIRECTION_UPDATE_INTERVAL = 2L;
    private static final int WAVE_ATLAS_WIDTH = 64;
    private static final int WAVE_ATLAS_HEIGHT = 32;
    private static final int SOUNDPRINT_ATLAS_X = 0;
    private static final int SOUNDPRINT_ATLAS_Y = 0;
    private static final int SOUNDPRINT_ATLAS_WIDTH = 32;
    private static final int SOUNDPRINT_ATLAS_HEIGHT = 32;
    private static final int ARROW_ATLAS_X = 32;
    private static final int ARROW_ATLAS_Y = 0;
    private static final int ARROW_ATLAS_WIDTH = 7;
    private static final int ARROW_ATLAS_HEIGHT = 8;
    private static final int COMPASS_POINTER_ATLAS_X = 39;
    private static final int COMPASS_POINTER_ATLAS_Y = 0;
    private static final int COMPASS_POINTER_ATLAS_WIDTH = 7;
    private static final int COMPASS_POINTER_ATLAS_HEIGHT = 8;
    private static final int WHITE_PIXEL_X = 63;
    private static final int WHITE_PIXEL_Y = 31;
    /**
     * Stays null until the atlas is built and registered; while null, renderHud draws nothing.
     */
    private static DynamicTexture waveAtlasTexture;
    private static boolean compassTextureConfigured;
    private static LocalPlayer cachedProjectionPlayer;
    private static float smoothedYaw;
    private static boolean hasSmoothedYaw;
    private static String normalColorValue;
    private static String sneakingColorValue;
    private static String attackColorValue;
    private static int normalColor;
    private static int sneakingColor;
    private static int attackColor;
    private static int maxSources = 8;
    private static float detectionRange;
    private static float sneakingRange;
    private static int cachedYawBucket = Integer.MIN_VALUE;
    private static long lastConfigRefreshTick = Long.MIN_VALUE;
    /**
     * Pose matrix captured at the start of drawWaveBatch and read by addAtlasQuad and
     * addRotatedVertex, so those helpers depend on it being set first.
     */
    private static Matrix4f currentMatrix;
    private ClientEvents() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
        LockOnControl.register();
    }

    /**
     * The list is stored as given, so callers should pass a list they will not modify afterwards.
     */
    public static void accept(List<SoundWave> waves) {
        ClientEvents.waves = waves;
        waveProjectionCacheInvalid = true;
    }


    /**
     * Runs at most once per whole tick, because the fractional tick time is truncated and compared
     * with the last refresh. Each colour string is re-parsed only when its text differs from the
     * cached string, and the first call parses all three because the cached strings start null.
     * Ranges are re-read every refresh, and maxSources is floored at 1 so at least one wave can
     * draw.
     */
    private static void updateConfiguredColors(float tickTime) {
        long currentTick = (long) tickTime;
        if (currentTick == lastConfigRefreshTick) {
            return;
        }

        lastConfigRefreshTick = currentTick;

        String configuredNormal = SoundConfig.NORMAL_COLOR.get();
        String configuredSneaking = SoundConfig.SNEAKING_COLOR.get();
        String configuredAttack = SoundConfig.ATTACK_COLOR.get();

        if (!configuredNormal.equals(normalColorValue)) {
            normalColorValue = configuredNormal;
            normalColor = SoundConfig.color(configuredNormal, 0xFFB8D9FF);
        }

        if (!configuredSneaking.equals(sneakingColorValue)) {
            sneakingColorValue = configuredSneaking;
            sneakingColor = SoundConfig.color(configuredSneaking, 0xFF8AB8FF);
        }

        if (!configuredAttack.equals(attackColorValue)) {
            attackColorValue = configuredAttack;
            attackColor = SoundConfig.color(configuredAttack, 0xFFFF3D4D);
        }

        detectionRange = SoundConfig.DETECTION_RANGE.get();
        sneakingRange = SoundConfig.SNEAKING_RANGE.get();
        maxSources = Math.max(1, SoundConfig.MAX_SOURCES.get());
    }

    @SubscribeEvent
    public static void hideVanillaPlayerNameTag(RenderNameTagEvent event) {
        // Every Player entity gets the Component from m_237119_ as its tag content, so player
        // names are drawn by renderOccludedPlayerNameTags below.
        if (event.getEntity() instanceof Player) {
            event.setContent(Component.m_237119_());
        }
    }

    @SubscribeEvent
    public static void renderOccludedPlayerNameTags(RenderLevelStageEvent event) {
        // Runs once per frame, at the stage after entities are drawn, and only while
        // NametagControl reports tags as visible.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !NametagControl.clientNametagVisible()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer viewer = minecraft.f_91074_;
        if (viewer == null || minecraft.f_91073_ == null) {
            return;
        }

        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPosition = event.getCamera().m_90583_();
        float partialTick = event.getPartialTick();
        boolean renderedNameTag = false;

        // Skips the viewer and any player that fails the removed, viewer-relation or name-display
        // checks.
        for (Player player : minecraft.f_91073_.m_6907_()) {
            if (player == viewer || player.m_213877_() || player.m_20177_(viewer) || !player.m_6052_()) {
                continue;
            }

            // Each axis blends the previous and current position by partialTick, then subtracts
            // the camera position, giving camera-relative coordinates for the pose stack.
            double x = net.minecraft.util.Mth.m_14139_(partialTick, player.f_19854_, player.m_20185_()) - cameraPosition.f_82479_;
            double y = net.minecraft.util.Mth.m_14139_(partialTick, player.f_19855_, player.m_20186_()) - cameraPosition.f_82480_;
            double z = net.minecraft.util.Mth.m_14139_(partialTick, player.f_19856_, player.m_20189_()) - cameraPosition.f_82481_;
            double distance = x * x + y * y + z * z;

            // The squared distance from the camera is compared against 64 squared, which limits tags
            // to 64 blocks.
            if (distance > 64.0D * 64.0D) {
                continue;
            }

            Component name = player.m_5446_();
            // The push here and the pop after drawing must stay paired, or the level pose stack is
            // left shifted for later stages.
            poseStack.m_85836_();
            // Places the tag half a block above the player's height.
            poseStack.m_85837_(x, y + player.m_20206_() + 0.5D, z);
            poseStack.m_252781_(dispatcher.m_253208_());
            // Shrinks text units to world size, and the negative x and y scale flip the text so it
            // reads correctly after the camera rotation.
            poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

            // Centring uses half the text width as the start x.
            float halfWidth = minecraft.f_91062_.m_92852_(name) / 2.0F;
            int light = dispatcher.m_114394_(player, partialTick);
            minecraft.f_91062_.m_272077_(
                    name,
                    -halfWidth,
                    0.0F,
                    -1,
                    false,
                    poseStack.m_85850_().m_252922_(),
                    bufferSource,
                    Font.DisplayMode.NORMAL,
                    0,
                    light
            );
            poseStack.m_85849_();
            renderedNameTag = true;
        }

        // The shared buffer source is flushed only when at least one tag was added, so frames with
        // no nearby players skip the flush.
        if (renderedNameTag) {
            bufferSource.m_109911_();
        }
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiOverlayEvent.Post event) {
        // Hooks after the boss-bar overlay so the HUD is drawn once per frame at a fixed layer.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.BOSS_EVENT_PROGRESS.id())) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) {
            return;
        }

        // Textures must be ready before drawing; if atlas creation failed, this frame is skipped
        // and creation is retried on the next one.
        ensureUiTextures(minecraft);
        if (waveAtlasTexture == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        float partialTick = event.getPartialTick();
        float tickTime = minecraft.f_91073_.m_46467_() + partialTick;
        // A new LocalPlayer instance restarts smoothing and forces a projection rebuild, so
        // nothing carries over from the old player.
        if (cachedProjectionPlayer != player) {
            cachedProjectionPlayer = player;
            hasSmoothedYaw = false;
            cachedYawBucket = Integer.MIN_VALUE;
            waveProjectionCacheInvalid = true;
        }


        int screenWidth = graphics.m_280182_();
        // Width is half the screen, at least 220 and at most 288, then at most the screen minus
        // 24. A 427-wide screen gives 213, then 220, with compassLeft (427 - 220) / 2 = 103; a
        // 640-wide screen gives 320, capped to 288.
        int compassWidth = Math.min(COMPASS_MAX_WIDTH, Math.max(220, (int) (screenWidth * COMPASS_WIDTH_RATIO)));
        compassWidth = Math.min(compassWidth, screenWidth - 24);
        int compassLeft = (screenWidth - compassWidth) / 2;
        int compassTop = TOP_HUD_TOP;
        int compassRight = compassLeft + compassWidth;
        int soundprintLeft = compassLeft;
        int soundprintRight = compassRight;
        int soundprintTop = TOP_HUD_TOP;
        // With integer math, -4 + 34 * 3 / 4 = -4 + 25 = 21, three quarters down the strip.
        int soundprintAxisY = soundprintTop + SOUNDPRINT_HEIGHT * 3 / 4;
        float targetYaw = player.m_5675_(partialTick);
        // The first frame snaps to the real yaw. Later frames blend toward it with weight 0.22, so
        // the compass and markers lag slightly behind fast turns.
        if (!hasSmoothedYaw) {
            smoothedYaw = targetYaw;
            hasSmoothedYaw = true;
        } else {
            smoothedYaw = net.minecraft.util.Mth.m_14189_(0.22F, smoothedYaw, targetYaw);
        }
        // Adding 180 before wrapping maps yaw 0 to bearing 180. Yaw 90 wraps to -90, which
        // drawCompassTexture turns into 270.
        float headingBearing = net.minecraft.util.Mth.m_14177_(180.0F + smoothedYaw);
        updateConfiguredColors(tickTime);

        graphics.m_280262_();
        drawCompassTexture(graphics, compassLeft, compassTop, compassRight, headingBearing);
        drawCompassPointer(graphics, compassLeft + compassWidth * 0.5F, compassTop + SOUNDPRINT_EDGE_PADDING);

        // Wave drawing is bounded to the soundprint strip by the call pair around it, and skipped
        // when no waves exist.
        if (!waves.isEmpty()) {
            graphics.m_280588_(soundprintLeft, soundprintTop, soundprintRight, soundprintTop + SOUNDPRINT_HEIGHT);
            drawWaveBatch(graphics, minecraft, player, soundprintLeft, soundprintRight, soundprintAxisY, smoothedYaw, tickTime, partialTick);
            graphics.m_280618_();
        }
    }

    private static void ensureUiTextures(Minecraft minecraft) {
        // The compass texture parameters are applied once per run to whatever texture is bound
        // under COMPASS_TEXTURE.
        if (!compassTextureConfigured) {
            RenderSystem.setShaderTexture(0, COMPASS_TEXTURE);
            RenderSystem.texParameter(3553, 10241, 9728);
            RenderSystem.texParameter(3553, 10240, 9728);
            RenderSystem.texParameter(3553, 10242, 10497);
            compassTextureConfigured = true;
        }

        if (waveAtlasTexture != null) {
            return;
        }

        // The field is assigned only after registration succeeds. An IOException from any of the
        // three resources leaves it null, so the build is retried each frame.
        try {
            DynamicTexture newWaveAtlasTexture = new DynamicTexture(createWaveAtlas(minecraft));
            minecraft.m_91097_().m_118495_(WAVE_ATLAS_TEXTURE, newWaveAtlasTexture);
            waveAtlasTexture = newWaveAtlasTexture;
            RenderSystem.setShaderTexture(0, WAVE_ATLAS_TEXTURE);
            RenderSystem.texParameter(3553, 10241, 9728);
            RenderSystem.texParameter(3553, 10240, 9728);
        } catch (IOException ignored) {
        }
    }

    /**
     * Layout in the 64 by 32 atlas: soundprint at x 0 to 31, arrow at 32 to 38, compass pointer at
     * 39 to 45, and one white texel at (63, 31) used to draw flat-coloured quads.
     */
    private static NativeImage createWaveAtlas(Minecraft minecraft) throws IOException {
        NativeImage atlas = new NativeImage(NativeImage.Format.RGBA, WAVE_ATLAS_WIDTH, WAVE_ATLAS_HEIGHT, false);
        copyResourceIntoAtlas(minecraft, SOUNDPRINT_TEXTURE, atlas, SOUNDPRINT_ATLAS_X, SOUNDPRINT_ATLAS_Y, SOUNDPRINT_ATLAS_WIDTH, SOUNDPRINT_ATLAS_HEIGHT);
        copyResourceIntoAtlas(minecraft, ARROW_TEXTURE, atlas, ARROW_ATLAS_X, ARROW_ATLAS_Y, ARROW_ATLAS_WIDTH, ARROW_ATLAS_HEIGHT);
        copyResourceIntoAtlas(minecraft, COMPASS_POINTER_TEXTURE, atlas, COMPASS_POINTER_ATLAS_X, COMPASS_POINTER_ATLAS_Y, COMPASS_POINTER_ATLAS_WIDTH, COMPASS_POINTER_ATLAS_HEIGHT);
        atlas.m_84988_(WHITE_PIXEL_X, WHITE_PIXEL_Y, 0xFFFFFFFF);
        return atlas;
    }

    /**
     * Copies at most the expected size, so larger images are cropped to their slot and smaller
     * ones fill only part of it. Texels outside each slot keep whatever the new image holds.
     */
    private static void copyResourceIntoAtlas(Minecraft minecraft, ResourceLocation location, NativeImage atlas, int targetX, int targetY, int expectedWidth, int expectedHeight) throws IOException {
        try (InputStream stream = minecraft.m_91098_().m_215595_(location);
             NativeImage source = NativeImage.m_85058_(stream)) {
            int width = Math.min(expectedWidth, source.m_84982_());
            int height = Math.min(expectedHeight, source.m_85084_());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    atlas.m_84988_(targetX + x, targetY + y, source.m_84985_(x, y));
                }
            }
        }
    }

    private static void drawCompassTexture(GuiGraphics graphics, int left, int top, int right, float headingBearing) {
        int width = right - left;
        // Adding 360 before the modulo maps a negative bearing into 0 to 360, so -90 becomes 270
        // and centerU becomes 0.75.
        float normalizedBearing = (headingBearing + 360.0F) % 360.0F;
        float centerU = normalizedBearing / 360.0F;
        // Half the visible width in texture space, at COMPASS_PIXELS_PER_DEGREE over the full 360 degrees
        float halfU = width / 1691.9999F;
        float u0 = centerU - halfU;
        float u1 = centerU + halfU;
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, COMPASS_TEXTURE);
        drawTexturedQuad(graphics.m_280168_(), left, top, right, top + COMPASS_HEIGHT, u0, 0.0F, u1, 1.0F);
    }

    private static void drawCompassPointer(GuiGraphics graphics, float centerX, float centerY) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, WAVE_ATLAS_TEXTURE);
        // The quad is 14 by 16, twice the 7 by 8 atlas slot, centred at the given point. From
        // renderHud that centre is y = -4 + 8 = 4.
        drawTexturedQuad(graphics.m_280168_(), centerX - 7.0F, centerY - 8.0F, centerX + 7.0F, centerY + 8.0F,
                COMPASS_POINTER_ATLAS_X / (float) WAVE_ATLAS_WIDTH,
                COMPASS_POINTER_ATLAS_Y / (float) WAVE_ATLAS_HEIGHT,
                (COMPASS_POINTER_ATLAS_X + COMPASS_POINTER_ATLAS_WIDTH) / (float) WAVE_ATLAS_WIDTH,
                (COMPASS_POINTER_ATLAS_Y + COMPASS_POINTER_ATLAS_HEIGHT) / (float) WAVE_ATLAS_HEIGHT);
        RenderSystem.disableBlend();
    }

    private static void updateWaveProjectionCache(Minecraft minecraft, LocalPlayer player, int left, int right, float playerYaw, float partialTick) {
        // Integer division by 2 means directionTick changes only every second game tick.
        long directionTick = minecraft.f_91073_.m_46467_() / DIRECTION_UPDATE_INTERVAL;
        // Projections are rebuilt only when the tick window or a 2-degree yaw bucket changes
        int yawBucket = net.minecraft.util.Mth.m_14143_(net.minecraft.util.Mth.m_14177_(playerYaw) * 0.5F);
        List<SoundWave> currentWaves = waves;
        // Any change in the inputs below, or an explicit invalidation, forces a rebuild; otherwise
        // the previous projections are reused.
        if (!waveProjectionCacheInvalid
                && cachedDirectionTick == directionTick
                && cachedYawBucket == yawBucket
                && cachedProjectionLeft == left
                && cachedProjectionRight == right
                && cachedLevel == minecraft.f_91073_) {
            return;
        }

        float centerX = (left + right) * 0.5F;
        // Markers stay SOUNDPRINT_EDGE_PADDING inside each edge; a 288-wide strip gives a visible
        // half-width of 144 - 8 = 136.
        float visibleHalfWidth = (right - left) * 0.5F - SOUNDPRINT_EDGE_PADDING;
        Vec3 eye = player.m_20299_(partialTick);
        List<WaveProjection> projections = new ArrayList<>(Math.min(currentWaves.size(), 16));

        for (SoundWave wave : currentWaves) {
            // Waves from another dimension are dropped from the projection list entirely.
            if (!wave.dimension().equals(minecraft.f_91073_.m_46472_())) {
                continue;
            }

            Vec3 position = resolveWavePosition(minecraft, wave, partialTick);
            double offsetX = position.f_82479_ - eye.f_82479_;
            double offsetZ = position.f_82481_ - eye.f_82481_;
            // A source almost exactly at the eye has no usable horizontal direction, so the
            // player's facing vector is used instead, which yields an angle of about 0 and centres
            // the marker.
            if (offsetX * offsetX + offsetZ * offsetZ < 0.000001D) {
                offsetX = -Mth.m_14031_(playerYaw * 0.017453292F);
                offsetZ = Mth.m_14089_(playerYaw * 0.017453292F);
            }

            float angleDifference = relativeAngle(offsetX, offsetZ, playerYaw);
            // The angle is clamped to plus or minus 90 degrees and mapped linearly across the
            // strip. At 45 degrees on a 288-wide strip, screenX is centerX + 68; at -90 it is left
            // + 8.
            float screenX = centerX + net.minecraft.util.Mth.m_14036_(angleDifference, -90.0F, 90.0F) / 90.0F * visibleHalfWidth;
            projections.add(new WaveProjection(wave, position, angleDifference, screenX));
        }

        // Stored as an unmodifiable copy, so the draw loop iterates a fixed snapshot.
        cachedWaveProjections = List.copyOf(projections);
        cachedDirectionTick = directionTick;
        cachedYawBucket = yawBucket;
        cachedProjectionLeft = left;
        cachedProjectionRight = right;
        cachedLevel = minecraft.f_91073_;
        waveProjectionCacheInvalid = false;
    }

    private static void drawWaveBatch(GuiGraphics graphics, Minecraft minecraft, LocalPlayer player, int left, int right, int axisY, float playerYaw, float tickTime, float partialTick) {
        // Refreshes the projections if needed before drawing. An empty result returns before any
        // render state is changed.
        updateWaveProjectionCache(minecraft, player, left, right, playerYaw, partialTick);
        if (cachedWaveProjections.isEmpty()) {
            return;
        }

        int sourceCount = 0;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Must be captured before any quad helper runs, since they all read currentMatrix.
        currentMatrix = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, WAVE_ATLAS_TEXTURE);
        int arrowColor = withAlpha(0xFFD9DDE2, 0.92F);
        // One builder collects every quad for all sources, and it is begun lazily so that an
        // upload happens only when something was added.
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        boolean batchStarted = false;

        for (WaveProjection projection : cachedWaveProjections) {
            // maxSources counts only sources actually drawn; expired or future waves do not use up
            // slots.
            if (sourceCount >= maxSources) {
                break;
            }

            SoundWave wave = projection.wave();

            float age = tickTime - wave.createdAt();
            // Waves are shown only for ten ticks after createdAt; a negative age, meaning a wave
            // stamped in the future, is also skipped.
            if (age < 0.0F || age > 10.0F) {
                continue;
            }

            if (!batchStarted) {
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
                batchStarted = true;
            }

            float range = wave.sneaking() ? sneakingRange : detectionRange;
            // The range floor of 0.001 avoids division by zero. A wave at distance 8 with range 16
            // gives closeness 0.5.
            float closeness = net.minecraft.util.Mth.m_14036_(1.0F - wave.distance() / Math.max(0.001F, range), 0.0F, 1.0F);
            // Oscillates between 0 and 1. The 6.2831855 factor makes one full cycle per 1 / 0.9,
            // about 1.11 ticks of age, offset by distance so that separate waves pulse out of
            // step.
            float pulse = 0.5F + 0.5F * net.minecraft.util.Mth.m_14031_((age * 0.90F + wave.distance() * 0.04F) * 6.2831855F);
            // Attack colour takes priority over sneaking, which takes priority over normal.
            int baseColor = wave.attack() ? attackColor : (wave.sneaking() ? sneakingColor : normalColor);
            // Alpha runs from 0.20 when the wave is at the range edge up to 0.95 when it is at the
            // player. Closeness 0.5 gives 0.575.
            float alpha = net.minecraft.util.Mth.m_14179_(closeness, 0.20F, 0.95F);
            if (wave.attack()) {
                alpha = Math.min(1.0F, alpha + pulse * 0.12F);
            }
            int color = withAlpha(baseColor, alpha);
            // Closeness 0.5 gives (12 + 6) * 2 = 36 pixels; an attack adds up to 6 more as it
            // pulses.
            float size = (12.0F + closeness * 12.0F + (wave.attack() ? pulse * 3.0F : 0.0F)) * SOUNDPRINT_SIZE_MULTIPLIER;

            float centerX = projection.screenX();
            // Sources beside or behind the player are pinned to the nearer edge, with ripples and
            // a sideways arrow but no soundprint icon.
            if (Math.abs(projection.angleDifference()) >= 90.0F) {
                float arrowX = projection.angleDifference() < 0.0F ? left + SOUNDPRINT_EDGE_PADDING : right - SOUNDPRINT_EDGE_PADDING;
                addWaveRipples(buffer, arrowX, axisY, (10.0F + closeness * 8.0F) * SOUNDPRINT_SIZE_MULTIPLIER, color, age);
                addArrow(buffer, arrowX, axisY, 14.0F, 16.0F, projection.angleDifference() < 0.0F ? -90.0F : 90.0F, arrowColor);
            } else {
                addWaveRipples(buffer, centerX, axisY, (10.0F + closeness * 8.0F) * SOUNDPRINT_SIZE_MULTIPLIER, color, age);
                addAtlasQuad(buffer, centerX - size * 0.5F, axisY - size * 0.5F, centerX + size * 0.5F, axisY + size * 0.5F,
                        SOUNDPRINT_ATLAS_X, SOUNDPRINT_ATLAS_Y, SOUNDPRINT_ATLAS_WIDTH, SOUNDPRINT_ATLAS_HEIGHT, color);
                // A sound more than 3 blocks above or below the player's feet gets an arrow
                // pointing up (rotation 0) or down (180).
                if (Math.abs(projection.position().f_82480_ - player.m_20186_()) > 3.0D) {
                    addArrow(buffer, centerX, axisY, 14.0F, 16.0F, projection.position().f_82480_ > player.m_20186_() ? 0.0F : 180.0F, arrowColor);
                }
            }

            sourceCount++;
        }

        if (batchStarted) {
            // Uploads all quads in one draw; without the batchStarted guard, ending a builder that
            // was never begun would be invalid.
            BufferUploader.m_231202_(buffer.m_231175_());
        }
        // Shader colour is reset to opaque white so later HUD drawing is not tinted.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * One cached projection: the wave, its resolved world position, its signed angle from the
     * player's facing in degrees, and its horizontal screen x.
     */
    private record WaveProjection(SoundWave wave, Vec3 position, float angleDifference, float screenX) {
    }

    private static Vec3 resolveWavePosition(Minecraft minecraft, SoundWave wave, float partialTick) {
        // A non-zero entity id follows the live entity's interpolated position. If that entity is
        // missing or removed, the position recorded in the wave is used.
        if (wave.sourceEntityId() != 0) {
            Entity source = minecraft.f_91073_.m_6815_(wave.sourceEntityId());
            if (source != null && !source.m_213877_()) {
                return new Vec3(
                        net.minecraft.util.Mth.m_14139_(partialTick, source.f_19854_, source.m_20185_()),
                        net.minecraft.util.Mth.m_14139_(partialTick, source.f_19855_, source.m_20186_()),
                        net.minecraft.util.Mth.m_14139_(partialTick, source.f_19856_, source.m_20189_())
                );
            }
        }

        return wave.position();
    }

    private static float relativeAngle(double offsetX, double offsetZ, float playerYaw) {
        // The offset's angle is converted to degrees and shifted by 90 so it uses the same
        // convention as player yaw. A source straight along +Z gives 90 - 90 = 0, and along +X
        // gives -90.
        float worldAngle = (float) (net.minecraft.util.Mth.m_14136_(offsetZ, offsetX) * 57.2957763671875D);
        float sourceYaw = worldAngle - 90.0F;
        // The wrapped difference is signed: negative values place the marker left of centre and
        // positive values right of it.
        return net.minecraft.util.Mth.m_14177_(sourceYaw - playerYaw);
    }

    private static void addWaveRipples(BufferBuilder buffer, float centerX, float centerY, float iconSize, int color, float age) {
        for (int ring = 0; ring < 3; ring++) {
            // Each of the three rings has its phase offset by 0.31 and repeats every 1 / 0.18,
            // about 5.6 ticks of age. For example, age 0 puts ring 1 at phase 0.31 with radius
            // 0.9455 times iconSize.
            float phase = net.minecraft.util.Mth.m_14187_(age * 0.18F + ring * 0.31F);
            // The radius grows from 0.62 to 1.67 times iconSize as the phase runs from 0 to 1.
            float radius = iconSize * (0.62F + phase * 1.05F);
            // Rings fade to nothing at the end of each cycle, and later rings start fainter, at
            // 0.34, 0.28 and 0.22.
            float fade = (1.0F - phase) * (0.34F - ring * 0.06F);
            // Multiplies the wave colour's own alpha by the fade, so a faint distant wave also
            // gets faint ripples.
            int rippleColor = withAlpha(color, (color >>> 24 & 0xFF) / 255.0F * fade);
            addRippleRing(buffer, centerX, centerY, radius, rippleColor);
        }
    }

    private static void addRippleRing(BufferBuilder buffer, float centerX, float centerY, float radius, int color) {
        // Draws only four short bars at the top, bottom, left and right of the circle, not a full
        // ring. A radius of 36 gives a thickness of floor(3.6) = 3 and bars floor(11.52) = 11
        // long.
        int thickness = Math.max(1, net.minecraft.util.Mth.m_14143_(radius * 0.10F));
        int segment = Math.max(2, net.minecraft.util.Mth.m_14143_(radius * 0.32F));
        float horizontalStart = centerX - segment * 0.5F;
        float horizontalEnd = centerX + segment * 0.5F;
        float verticalStart = centerY - segment * 0.5F;
        float verticalEnd = centerY + segment * 0.5F;
        addWhiteQuad(buffer, horizontalStart, centerY - radius, horizontalEnd, centerY - radius + thickness, color);
        addWhiteQuad(buffer, horizontalStart, centerY + radius - thickness, horizontalEnd, centerY + radius, color);
        addWhiteQuad(buffer, centerX - radius, verticalStart, centerX - radius + thickness, verticalEnd, color);
        addWhiteQuad(buffer, centerX + radius - thickness, verticalStart, centerX + radius, verticalEnd, color);
    }

    private static void addWhiteQuad(BufferBuilder buffer, float left, float top, float right, float bottom, int color) {
        // Stretches the single white texel over the rectangle, so the vertex colour alone decides
        // how it looks.
        addAtlasQuad(buffer, left, top, right, bottom, WHITE_PIXEL_X, WHITE_PIXEL_Y, 1, 1, color);
    }

    /**
     * Turns atlas pixel coordinates into 0 to 1 UVs. For the white texel these are 63/64 to 1 and
     * 31/32 to 1. Vertices go top-left, bottom-left, bottom-right, top-right, the same order
     * drawTexturedQuad and addArrow use.
     */
    private static void addAtlasQuad(BufferBuilder buffer, float left, float top, float right, float bottom, int textureX, int textureY, int textureWidth, int textureHeight, int color) {
        float u0 = textureX / (float) WAVE_ATLAS_WIDTH;
        float v0 = textureY / (float) WAVE_ATLAS_HEIGHT;
        float u1 = (textureX + textureWidth) / (float) WAVE_ATLAS_WIDTH;
        float v1 = (textureY + textureHeight) / (float) WAVE_ATLAS_HEIGHT;
        Matrix4f matrix = currentMatrix;
        buffer.m_252986_(matrix, left, top, 0.0F).m_7421_(u0, v0).m_193479_(color).m_5752_();
        buffer.m_252986_(matrix, left, bottom, 0.0F).m_7421_(u0, v1).m_193479_(color).m_5752_();
        buffer.m_252986_(matrix, right, bottom, 0.0F).m_7421_(u1, v1).m_193479_(color).m_5752_();
        buffer.m_252986_(matrix, right, top, 0.0F).m_7421_(u1, v0).m_193479_(color).m_5752_();
    }

    /**
     * Rotates the arrow slot's corners about the centre by the given angle. Rotation 0 shows the
     * texture as stored, and 90 or -90 turn it toward the right or left edge. The 14 by 16 size is
     * twice the 7 by 8 slot.
     */
    private static void addArrow(BufferBuilder buffer, float centerX, float centerY, float width, float height, float rotationDegrees, int color) {
        float radians = rotationDegrees * 0.017453292F;
        float cos = Mth.m_14089_(radians);
        float sin = Mth.m_14031_(radians);
        float halfWidth = width * 0.5F;
        float halfHeight = height * 0.5F;
        float leftX = -halfWidth;
        float rightX = halfWidth;
        float topY = -halfHeight;
        float bottomY = halfHeight;
        float u0 = ARROW_ATLAS_X / (float) WAVE_ATLAS_WIDTH;
        float u1 = (ARROW_ATLAS_X + ARROW_ATLAS_WIDTH) / (float) WAVE_ATLAS_WIDTH;
        float v0 = ARROW_ATLAS_Y / (float) WAVE_ATLAS_HEIGHT;
        float v1 = (ARROW_ATLAS_Y + ARROW_ATLAS_HEIGHT) / (float) WAVE_ATLAS_HEIGHT;

        addRotatedVertex(buffer, centerX, centerY, leftX, topY, cos, sin, u0, v0, color);
        addRotatedVertex(buffer, centerX, centerY, leftX, bottomY, cos, sin, u0, v1, color);
        addRotatedVertex(buffer, centerX, centerY, rightX, bottomY, cos, sin, u1, v1, color);
        addRotatedVertex(buffer, centerX, centerY, rightX, topY, cos, sin, u1, v0, color);
    }

    private static void addRotatedVertex(BufferBuilder buffer, float centerX, float centerY, float localX, float localY, float cos, float sin, float u, float v, int color) {
        // A standard 2D rotation of the local corner; with screen y pointing down, a positive
        // angle turns the arrow clockwise on screen.
        float x = centerX + localX * cos - localY * sin;
        float y = centerY + localX * sin + localY * cos;
        buffer.m_252986_(currentMatrix, x, y, 0.0F).m_7421_(u, v).m_193479_(color).m_5752_();
    }

    /**
     * Begins and uploads its own batch on the shared Tesselator builder, so it must not be called
     * while drawWaveBatch has a batch open. Its vertex format carries only position and texture,
     * with no per-vertex colour.
     */
    private static void drawTexturedQuad(PoseStack poseStack, float left, float top, float right, float bottom, float u0, float v0, float u1, float v1) {
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        buffer.m_252986_(matrix, left, top, 0.0F).m_7421_(u0, v0).m_5752_();
        buffer.m_252986_(matrix, left, bottom, 0.0F).m_7421_(u0, v1).m_5752_();
        buffer.m_252986_(matrix, right, bottom, 0.0F).m_7421_(u1, v1).m_5752_();
        buffer.m_252986_(matrix, right, top, 0.0F).m_7421_(u1, v0).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static int withAlpha(int color, float alpha) {
        // Alpha is clamped to 0 to 255 after truncation, then replaces the top byte. For example,
        // 0xFFD9DDE2 with 0.92 gives 234, which is 0xEAD9DDE2.
        int channel = net.minecraft.util.Mth.m_14045_((int) (alpha * 255.0F), 0, 255);
        return channel << 24 | color & 0x00FFFFFF;
    }

}
