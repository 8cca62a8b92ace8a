/*
 * Packs the cloud materials named in the storm config into one square atlas texture and builds the
 * render types that sample it. prepare rebuilds the slots, layout, pixels and render types only
 * after invalidate marks the atlas dirty or the config manager returns a different config object.
 * Callers then map a path to a tile with slot or solidSlot, and turn local 0..1 UVs into atlas UVs
 * with u and v.
 */
package cn.ixvemex.generated.thundercloud.client;

import cn.ixvemex.generated.thundercloud.config.CloudTypeSpec;
import cn.ixvemex.generated.thundercloud.config.StormConfig;
import cn.ixvemex.generated.thundercloud.config.StormConfigManager;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

public final class CloudMaterialAtlas {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation LOCATION = ResourceLocation.fromNamespaceAndPath(
            "thundercloud", "dynamic/cloud_volume_atlas");
    /**
     * Tiles are 252 pixels plus a 1-pixel border on each side, which gives the 254-pixel stride.
     */
    private static final int TILE = 252, STRIDE = 254, MAX_MATERIALS = 64;
    private static int columns = 8, atlasSize = 2048;
    private static final float[] SLOT_U0 = new float[MAX_MATERIALS], SLOT_V0 = new float[MAX_MATERIALS];
    private static float uvScale = (TILE - 1.0f) / atlasSize;
    private static final Map<String, Integer> SLOTS = new LinkedHashMap<>();
    private static final String FALLBACK = "cloud/cloud_core_a.png";
    private static StormConfig loadedConfig;
    private static volatile boolean dirty = true;
    private static RenderType volumeType, eyeType, solidType;

    private CloudMaterialAtlas() {}

    public static void invalidate(ResourceManager ignored) { dirty = true; }

    public static void prepare() {
        StormConfig config = StormConfigManager.get();
        // The check is by reference, so a different config object triggers a rebuild even when its
        // contents are equal.
        if (!dirty && loadedConfig == config) return;
        Minecraft mc = Minecraft.m_91087_();
        ResourceManager resources = mc.m_91098_();
        SLOTS.clear();
        // Insertion order fixes the slot numbers, so these three come first: slot and solidSlot
        // fall back to slots 1 and 2.
        add("__arc_white__"); add(FALLBACK); add("opaque:" + FALLBACK);
        for (CloudTypeSpec spec : config.types.values()) {
            if (spec.textures == null || spec.textures.isEmpty()) continue;
            add("opaque:" + spec.textures.get(0));
            for (String path : spec.textures) add(path);
            if (spec.eye != null) add(spec.eye.texture);
        }
        int count = Math.max(1, SLOTS.size());
        // Example: 20 slots give ceil(sqrt 20) = 5 columns and 4 rows; 5 × 254 = 1270, so size
        // doubles from 512 to 2048 and uvScale becomes 251/2048.
        int cols = Math.min(8, Math.max(4, (int) Math.ceil(Math.sqrt(count))));
        int rows = (count + cols - 1) / cols, size = 512;
        while (size < Math.max(cols, rows) * STRIDE) size <<= 1;
        size = Math.min(2048, size); cols = Math.min(cols, Math.max(1, size / STRIDE));
        columns = cols; atlasSize = size; uvScale = (TILE - 1.0f) / atlasSize;
        // each tile has a 1px border around it; UVs start half a texel inside the tile
        for (int i = 0; i < MAX_MATERIALS; i++) {
            // With this start, a local u of 1 lands on the center of the tile's last inner texel,
            // at cell + 252.5.
            SLOT_U0[i] = (i % columns * STRIDE + 1.5f) / atlasSize;
            SLOT_V0[i] = (i / columns * STRIDE + 1.5f) / atlasSize;
        }
        NativeImage atlas = new NativeImage(size, size, true);
        try {
            for (Map.Entry<String, Integer> entry : SLOTS.entrySet())
                fillTile(atlas, entry.getKey(), entry.getValue(), resources, config.render);
            DynamicTexture texture = new DynamicTexture(atlas);
            mc.m_91097_().m_118495_(LOCATION, texture);
            texture.setBlurMipmap(true, false);
        } catch (RuntimeException failure) { atlas.close(); throw failure; }
        volumeType = StormRenderTypes.layer(LOCATION, false);
        eyeType = StormRenderTypes.layer(LOCATION, true);
        solidType = StormRenderTypes.solid(LOCATION);
        loadedConfig = config; dirty = false;
    }

    private static void add(String path) {
        if (path == null || path.isBlank() || SLOTS.size() >= MAX_MATERIALS) return;
        // SLOTS.size() is read before insertion, so new paths get consecutive indices and a
        // duplicate path keeps its first slot.
        SLOTS.computeIfAbsent(path, ignored -> SLOTS.size());
    }

    private static void fillTile(NativeImage atlas, String path, int slot, ResourceManager resources,
            StormConfig.RenderOptions options) {
        NativeImage source = null;
        boolean white = path.equals("__arc_white__");
        boolean opaque = path.startsWith("opaque:");
        if (opaque) path = path.substring(7);
        if (!white) {
            try (InputStream input = resources.m_215595_(CloudTextures.resolve(path))) {
                source = NativeImage.m_85058_(input);
            } catch (Exception ex) {
                // A missing or unreadable file leaves source null, so the tile uses the neutral
                // luminance 0.78.
                LOGGER.warn("[ThunderCloudCore] 云质素材 {} 不可用，使用中性密度", path);
            }
        }
        int ox = slot % columns * STRIDE, oy = slot / columns * STRIDE;
        // Clamping to 254 keeps 1 - floor above zero.
        double floor = Math.max(0, Math.min(254, options.noiseFloor)) / 255.0;
        try {
            // Coordinates run from -1 to TILE and are clamped, so the border repeats the nearest
            // edge texel.
            for (int y = -1; y <= TILE; y++) for (int x = -1; x <= TILE; x++) {
                int sx = Math.max(0, Math.min(TILE - 1, x)), sy = Math.max(0, Math.min(TILE - 1, y));
                double lum = white ? 1.0 : 0.78, originalAlpha = 1.0;
                if (source != null) {
                    int px = Math.min(source.m_84982_() - 1, sx * source.m_84982_() / TILE);
                    int py = Math.min(source.m_85084_() - 1, sy * source.m_85084_() / TILE);
                    // Luminance is the mean of the three channels (sum / 765), read from the
                    // nearest source texel.
                    int p = source.m_84985_(px, py); lum = ((p & 255) + (p >>> 8 & 255) + (p >>> 16 & 255)) / 765.0;
                    originalAlpha = (p >>> 24) / 255.0;
                }
                // Example: noiseFloor 51 gives floor 0.2, and lum 0.6 gives density 0.4 / 0.8 =
                // 0.5, so an opaque source pixel gets alpha 128.
                double density = options.bakeAlpha ? Math.max(0, (lum - floor) / (1.0 - floor)) : 1.0;
                int alpha = opaque || white ? 255 : (int) Math.round(density * originalAlpha * 255.0);
                // Gray runs from 184 at lum 0 to 255 at lum 1; all three bytes are equal, so
                // channel order does not matter.
                int gray = (int) Math.round(255 * (0.72 + 0.28 * lum));
                atlas.m_84988_(ox + x + 1, oy + y + 1, gray | gray << 8 | gray << 16 | alpha << 24);
            }
        } finally { if (source != null) source.close(); }
    }

    /**
     * Unknown paths fall back to slot 1, the fallback texture's tile.
     */
    public static int slot(String path) { return SLOTS.getOrDefault(path, 1); }
    public static float u(int slot, double u) { return SLOT_U0[slot] + (float) u * uvScale; }
    public static float v(int slot, double v) { return SLOT_V0[slot] + (float) v * uvScale; }
    public static int solidSlot(String path) { return SLOTS.getOrDefault("opaque:" + path, 2); }
    public static RenderType solidType() { return solidType; }
    public static RenderType type(boolean eye) { return eye ? eyeType : volumeType; }
}
