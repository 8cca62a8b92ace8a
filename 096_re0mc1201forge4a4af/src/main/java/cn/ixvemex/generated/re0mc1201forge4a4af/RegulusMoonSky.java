/*
 * Supplies a client-side sky for one dimension: register installs an instance under ID on the mod
 * event bus, the weather and cloud hooks do nothing, and renderSky draws the whole sky itself. The
 * static initializer builds a coloured sphere mesh, a star table and a haze table once, from a
 * fixed-seed Random, so the layout repeats each launch. Each frame renderSky turns off depth
 * writes, depth test and culling, then draws the dome, haze, stars, meteor, sun and earth in that
 * order, so later layers cover or add onto earlier ones. Meteor timing lives in mutable static
 * fields kept between frames.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * 月面维度的天空效果：无云、无雨雪，关闭原版天相，
 * 自绘渐变天穹、银河光雾、星空、流星、太阳与固定方向的地球。
 */
@Mod.EventBusSubscriber(modid = "re0_mc_1_20_1forge4_a4af", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class RegulusMoonSky extends DimensionSpecialEffects {
    /**
     * Key that register passes to the event together with a new instance.
     */
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "moon");
    private static final ResourceLocation SUN_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "textures/environment/moon_sun.png");
    private static final ResourceLocation EARTH_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "textures/environment/moon_earth.png");

    /**
     * Every star, haze puff, meteor, sun and earth sits at this distance. With depth testing off,
     * only the ratio of a size to this radius matters: the sun's half-size of 7 spans about 4
     * degrees either side of its centre.
     */
    private static final double SKY_RADIUS = 100.0D;
    private static final double TWO_PI = Math.PI * 2.0D;

    // 天顶与地平线的天穹颜色。
    private static final float[] ZENITH = {0.070F, 0.125F, 0.300F};
    /**
     * buildDome blends from this colour at and below the horizon toward ZENITH straight overhead;
     * below the horizon it is darkened further.
     */
    private static final float[] HORIZON = {0.014F, 0.024F, 0.058F};

    /**
     * The first BAND_STARS entries of STARS are scattered around the galactic band and the other
     * 1800 are spread evenly over the whole sphere.
     */
    private static final int STAR_COUNT = 5200;
    private static final int BAND_STARS = 3400;
    private static final int HAZE_COUNT = 900;

    // ── 星体分类 ────────────────────────────────────────────────────────────
    private static final int KIND_PLAIN = 0;
    /**
     * A star's kind picks its size range and whether it gets a halo (glow and flare) and cross
     * rays (flare only).
     */
    private static final int KIND_GLOW = 1;
    private static final int KIND_FLARE = 2;

    // ── 银河带几何 ──────────────────────────────────────────────────────────
    // 银河面法向倾斜，使银河带既不水平也不垂直。
    private static final Vec3 GALACTIC_POLE = new Vec3(0.33D, 0.71D, -0.62D).m_82541_();
    /**
     * Both are set in the static block from GALACTIC_POLE. Star and haze placement mixes cos and
     * sin of an angle over these two vectors to walk around the band, then adds a multiple of the
     * pole to push off it.
     */
    private static final Vec3 GALAXY_E1;
    private static final Vec3 GALAXY_E2;

    // 地球在天空中的固定方向。
    private static final Vec3 EARTH_DIR = new Vec3(0.58D, 0.34D, -0.74D).m_82541_();
    /**
     * Column 48 repeats column 0 (theta of 2π) so the seam closes, giving 49 × 21 = 1029 dome
     * vertices. DOME_POS holds three floats per vertex (3087) and DOME_RGB one packed colour per
     * vertex.
     */
    private static final int DOME_SEG_U = 48;
    private static final int DOME_SEG_V = 20;
    private static final float[] DOME_POS = new float[(DOME_SEG_V + 1) * (DOME_SEG_U + 1) * 3];
    private static final int[] DOME_RGB = new int[(DOME_SEG_V + 1) * (DOME_SEG_U + 1)];
    /**
     * Filled once by buildStars and buildHaze and only read afterwards, by the draw methods.
     */
    private static final Star[] STARS = new Star[STAR_COUNT];
    private static final Haze[] HAZES = new Haze[HAZE_COUNT];

    // 固定种子，星空分布每次相同。
    private static final Random RANDOM = new Random(20250117L);

    // 当前流星的状态。
    private static long shootSpawnAt = 20L;
    /**
     * Starting this far in the past makes progress in drawMeteors greater than 1, so nothing is
     * drawn until the first spawn.
     */
    private static long shootStart = -10000L;
    private static Vec3 shootFrom = new Vec3(0, 1, 0);
    private static Vec3 shootTo = new Vec3(1, 1, 0).m_82541_();
    /**
     * Long.MIN_VALUE never equals a real anim value, so the first frame always runs the spawn
     * check.
     */
    private static long lastAnim = Long.MIN_VALUE;

    static {
        // GALACTIC_POLE and RANDOM are declared above this block, so they are set before it runs.
        // The vectors must exist before buildStars and buildHaze use them. buildStars must also
        // run before buildHaze: both take numbers from RANDOM, and swapping them, or adding a draw
        // anywhere, changes both layouts.
        GALAXY_E1 = new Vec3(0.0D, 1.0D, 0.0D).m_82537_(GALACTIC_POLE).m_82541_();
        GALAXY_E2 = GALACTIC_POLE.m_82537_(GALAXY_E1).m_82541_();
        buildDome();
        buildStars();
        buildHaze();
    }

    public RegulusMoonSky() {
        // A NaN cloud height and SkyType.NONE keep the vanilla cloud and sky paths from drawing
        // anything for this dimension.
        super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, false, false);
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent event) {
        // Runs once when the client posts the event. The annotation limits it to the client and
        // the mod bus.
        event.register(ID, new RegulusMoonSky());
    }

    @Override
    public Vec3 m_5927_(Vec3 fogColor, float daylight) {
        // Ignores both arguments and always returns the same dark blue-black.
        return new Vec3(0.012D, 0.018D, 0.042D);
    }

    @Override
    public boolean m_5781_(int x, int z) {
        // Returns false for every x and z.
        return false;
    }

    @Override
    public float[] m_7518_(float timeOfDay, float partialTick) {
        // Returns null for every time of day and partial tick.
        return null;
    }

    @Override
    public boolean renderClouds(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, double camX, double camY, double camZ, Matrix4f projectionMatrix) {
        // Returning true tells Forge the pass has been handled, so no vanilla clouds are drawn,
        // and none are drawn here either.
        return true;
    }

    @Override
    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) {
        // Same pattern as renderClouds: the vanilla rain and snow pass is skipped and nothing is
        // drawn in its place.
        return true;
    }

    @Override
    public boolean tickRain(ClientLevel level, int ticks, Camera camera) {
        // Returning true also skips the vanilla rain tick, which includes its splash particles.
        return true;
    }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack poseStack, Camera camera, Matrix4f projectionMatrix, boolean isFoggy, Runnable setupFog) {
        // Every helper below draws straight into this matrix. None of them pushes or changes the
        // pose stack.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        long gameTime = level.m_46467_();
        // 所有动画（闪烁、光雾呼吸、流星）都以 200000 tick 为周期。
        long anim = gameTime % 200000L;
        // Worked example: a game time of 450123 gives anim 50123. The partial tick is added so
        // twinkle and breathing move smoothly between ticks.
        float tickAnim = anim + partialTick;
        // Wraps the second level time value at 24000 and turns it into a fraction. A value of
        // 30000 gives 6000 / 24000 = 0.25, which drawSun turns into an angle of π/2.
        double dayFraction = (level.m_46468_() % 24000L + partialTick) / 24000.0D;

        FogRenderer.m_109017_();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        // With depth writes and depth testing off, each layer is drawn over the last, so the order
        // of the calls below sets what covers what. Culling is off so winding order does not
        // matter.
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();
        RenderSystem.disableCull();
        // The finally block puts the blend, cull and depth state back even if a draw throws, so
        // the rest of the world is not drawn with depth turned off.
        try {
            drawDome(matrix);
            drawHaze(matrix, tickAnim);
            drawStars(matrix, tickAnim);
            drawMeteors(matrix, anim, partialTick);
            drawSun(matrix, dayFraction);
            // 地球固定在同一方向，不随时间移动。
            drawTextured(matrix, EARTH_TEXTURE, EARTH_DIR, 9.0F, 1.0F, 1.0F, 1.0F, 1.0F, false);
        } finally {
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
        // true stops the vanilla sky from drawing on top.
        return true;
    }

    /**
     * Runs once. phi goes from -π/2 (straight down) to +π/2 (straight up) over 21 rows; y is the
     * height on the unit sphere and ring is the radius of that row.
     */
    private static void buildDome() {
        for (int j = 0; j <= DOME_SEG_V; j++) {
            double v = j / (double) DOME_SEG_V;
            double phi = -Math.PI / 2.0D + v * Math.PI;
            double y = Math.sin(phi);
            double ring = Math.cos(phi);
            for (int i = 0; i <= DOME_SEG_U; i++) {
                double theta = (i / (double) DOME_SEG_U) * TWO_PI;
                // Rows are stored one after another, each with DOME_SEG_U + 1 entries because of
                // the duplicated seam column.
                int idx = j * (DOME_SEG_U + 1) + i;
                DOME_POS[idx * 3] = (float) (ring * Math.cos(theta) * SKY_RADIUS);
                DOME_POS[idx * 3 + 1] = (float) (y * SKY_RADIUS);
                DOME_POS[idx * 3 + 2] = (float) (ring * Math.sin(theta) * SKY_RADIUS);
                float up = (float) Mth.m_14008_(y, 0.0D, 1.0D);
                // An exponent below 1 lifts low heights. For y = 0.5, shaped ≈ 0.65, so red ≈
                // 0.014 + 0.65 × (0.070 − 0.014) ≈ 0.050.
                float shaped = (float) Math.pow(up, 0.62D);
                float r = Mth.m_14179_(shaped, HORIZON[0], ZENITH[0]);
                float g = Mth.m_14179_(shaped, HORIZON[1], ZENITH[1]);
                float b = Mth.m_14179_(shaped, HORIZON[2], ZENITH[2]);
                if (y < 0.0D) {
                    // Below the horizon, up is 0, so the colour starts as HORIZON. The factor runs
                    // from 1.0 at y = 0 to 0.45 at y = −1, so there is no step at the horizon.
                    float dark = 0.45F + 0.55F * (float) (1.0D + y);
                    r *= dark;
                    g *= dark;
                    b *= dark;
                }
                // pack puts red in the top byte; putDomeVertex reads the bytes back in the same
                // order.
                DOME_RGB[idx] = pack(r, g, b, 1.0F);
            }
        }
    }

    private static void drawDome(Matrix4f matrix) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        // The dome is the opaque base layer and every later layer blends onto it, so blending
        // stays off here.
        RenderSystem.disableBlend();
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int j = 0; j < DOME_SEG_V; j++) {
            for (int i = 0; i < DOME_SEG_U; i++) {
                // Each cell uses a and b in row j and c and d in row j + 1, giving a four-corner
                // loop. 48 × 20 = 960 quads are sent in one upload.
                int a = j * (DOME_SEG_U + 1) + i;
                int b = a + 1;
                int c = a + (DOME_SEG_U + 1) + 1;
                int d = a + (DOME_SEG_U + 1);
                putDomeVertex(buffer, matrix, a);
                putDomeVertex(buffer, matrix, b);
                putDomeVertex(buffer, matrix, c);
                putDomeVertex(buffer, matrix, d);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void putDomeVertex(BufferBuilder buffer, Matrix4f matrix, int idx) {
        int rgb = DOME_RGB[idx];
        // The mask after each shift is needed because a red value above 127 sets the sign bit of
        // the packed int, and >> copies that sign bit down.
        buffer.m_252986_(matrix, DOME_POS[idx * 3], DOME_POS[idx * 3 + 1], DOME_POS[idx * 3 + 2])
                .m_6122_((rgb >> 24) & 0xFF, (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF)
                .m_5752_();
    }

    /**
     * Each puff is placed like a band star, but with a wider Gaussian spread (0.135) off the band.
     * core is exp(−offset² / 0.01125): 1 on the band centre and about 0.41 at offset 0.1.
     */
    private static void buildHaze() {
        for (int i = 0; i < HAZE_COUNT; i++) {
            double along = RANDOM.nextDouble() * TWO_PI;
            double offset = RANDOM.nextGaussian() * 0.135D;
            Vec3 dir = GALAXY_E1.m_82490_(Math.cos(along)).m_82549_(GALAXY_E2.m_82490_(Math.sin(along))).m_82549_(GALACTIC_POLE.m_82490_(offset)).m_82541_();
            double core = Math.exp(-(offset * offset) / 0.01125D);
            float dust = dustAt(dir);
            // Alpha is 0.05 × core, reduced by up to 92% in dusty lanes, times a random factor
            // from 0.45 to 1.55. Example: on the band centre, with dust below 0.52 and a factor of
            // 1, alpha is 0.05.
            float alpha = (float) (0.05D * core * (1.0D - 0.92D * smoothstep(0.52F, 0.88F, dust)) * (0.45D + RANDOM.nextDouble() * 1.10D));
            if (alpha <= 0.003F) alpha = 0.003F;
            float radius = (float) (4.0D + RANDOM.nextDouble() * 7.0D);
            // warm is at most 0.35, so the tint moves only a third of the way from bluish white
            // toward warm white, and only near the band centre.
            float warm = (float) (0.35D * core);
            float r = Mth.m_14179_(warm, 0.62F, 0.92F);
            float g = Mth.m_14179_(warm, 0.70F, 0.94F);
            float b = Mth.m_14179_(warm, 0.86F, 0.98F);
            HAZES[i] = new Haze(dir, radius, r, g, b, alpha);
        }
    }

    private static void drawHaze(Matrix4f matrix, float tickAnim) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        // Additive blending means overlapping puffs brighten each other instead of hiding what
        // lies behind.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        for (Haze haze : HAZES) {
            // The phase comes from the direction, so nearby puffs breathe out of step.
            float phase = (float) (haze.dir.f_82479_ * 4.0D + haze.dir.f_82481_ * 3.0D);
            // breathe swings between 0.72 and 1.0. At 0.0045 radians per tick, one cycle lasts
            // about 1396 ticks.
            float breathe = 0.86F + 0.14F * Mth.m_14031_(tickAnim * 0.0045F + phase);
            putFan(buffer, matrix, haze.dir, haze.radius, haze.r, haze.g, haze.b, haze.alpha * breathe);
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Consumes RANDOM in a fixed order for each star. Band stars use a Gaussian spread of 0.115
     * around the band. Choosing y and theta uniformly spreads the other stars evenly over the
     * sphere by area.
     */
    private static void buildStars() {
        for (int i = 0; i < STAR_COUNT; i++) {
            boolean inBand = i < BAND_STARS;
            Vec3 dir;
            double offset = 0.0D;
            if (inBand) {
                double along = RANDOM.nextDouble() * TWO_PI;
                offset = RANDOM.nextGaussian() * 0.115D;
                dir = GALAXY_E1.m_82490_(Math.cos(along)).m_82549_(GALAXY_E2.m_82490_(Math.sin(along))).m_82549_(GALACTIC_POLE.m_82490_(offset)).m_82541_();
            } else {
                double y = RANDOM.nextDouble() * 2.0D - 1.0D;
                double theta = RANDOM.nextDouble() * TWO_PI;
                double r2 = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
                dir = new Vec3(r2 * Math.cos(theta), y, r2 * Math.sin(theta));
            }
            float dust = dustAt(dir);
            // lane is 0 while dust is at or below 0.52 and 1 from 0.88 up. In a full lane a star
            // is 45% smaller and 75% dimmer.
            float lane = smoothstep(0.52F, 0.88F, dust);
            float roll = RANDOM.nextFloat();
            // About 0.6% of rolls give a flare, about 9.4% a glow and the remaining 90% a plain
            // star.
            int kind = roll > 0.994F ? KIND_FLARE : (roll > 0.90F ? KIND_GLOW : KIND_PLAIN);
            float rand = RANDOM.nextFloat();
            float size = kind == KIND_FLARE ? (0.30F + rand * 0.24F)
                    : (kind == KIND_GLOW ? (0.17F + rand * 0.16F) : (0.075F + rand * rand * 0.20F));
            size *= (1.0F - 0.45F * lane);
            // The 2.2 exponent pushes most stars toward the 0.28 floor. On the band, the core
            // factor scales brightness from 0.86 at the edges up to 1.06 at the centre.
            float brightness = 0.28F + (float) Math.pow(RANDOM.nextDouble(), 2.2D) * 0.72F;
            if (inBand) {
                double core = Math.exp(-(offset * offset) / 0.0512D);
                brightness *= (float) (0.86D + 0.20D * core);
            }
            brightness *= (1.0F - 0.75F * lane);
            float temp = RANDOM.nextFloat();
            float r;
            float g;
            float b;
            // The buckets split the stars about 10% warm, 42% white, 32% pale blue and 16% blue.
            if (temp < 0.10F) {
                r = 1.00F;
                g = 0.88F;
                b = 0.70F;
            } else if (temp < 0.52F) {
                r = 1.00F;
                g = 1.00F;
                b = 1.00F;
            } else if (temp < 0.84F) {
                r = 0.86F;
                g = 0.93F;
                b = 1.00F;
            } else {
                r = 0.72F;
                g = 0.84F;
                b = 1.00F;
            }
            // Brightness is clamped to 0–1 here. Each star also gets a twinkle phase in [0, 2π)
            // and a speed from 0.70 to 2.30.
            STARS[i] = new Star(dir, size, r, g, b, Mth.m_14036_(brightness, 0.0F, 1.0F),
                    RANDOM.nextFloat() * (float) TWO_PI, 0.70F + RANDOM.nextFloat() * 1.60F, kind);
        }
    }

    private static void drawStars(Matrix4f matrix, float tickAnim) {
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        // 第一遍：每颗星一个方片，耀星再加两条十字光芒。
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        // Quads and triangle fans need different vertex modes, so they go into two separate
        // uploads.
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (Star star : STARS) {
            // twinkle ranges from 0.48 to 1.0. Flares are held at 0.94 in this pass, but their
            // halo in the second pass still twinkles.
            float twinkle = 0.74F + 0.26F * Mth.m_14031_(tickAnim * 0.055F * star.speed + star.phase);
            if (star.kind == KIND_FLARE) {
                twinkle = 0.94F;
            }
            float alpha = Mth.m_14036_(star.bright * twinkle, 0.0F, 1.0F);
            Vec3 center = star.dir.m_82490_(SKY_RADIUS);
            Vec3 u = tangent(star.dir).m_82490_(star.size);
            // u and v are two perpendicular sideways directions, each star.size long, so the quad
            // is a square 2 × size wide facing along dir.
            Vec3 v = star.dir.m_82537_(tangent(star.dir)).m_82541_().m_82490_(star.size);
            putQuadColor(buffer, matrix, center, u, v, star.r, star.g, star.b, alpha);
            if (star.kind == KIND_FLARE) {
                // For a size of 0.4 each ray reaches 2.2 from the centre and is 0.064 wide on each
                // side. The two rays are the same quad with u and v swapped.
                float len = star.size * 5.5F;
                float wide = star.size * 0.16F;
                putQuadColor(buffer, matrix, center, tangent(star.dir).m_82490_(len), star.dir.m_82537_(tangent(star.dir)).m_82541_().m_82490_(wide), star.r, star.g, star.b, alpha * 0.55F);
                putQuadColor(buffer, matrix, center, tangent(star.dir).m_82490_(wide), star.dir.m_82537_(tangent(star.dir)).m_82541_().m_82490_(len), star.r, star.g, star.b, alpha * 0.55F);
            }
        }
        BufferUploader.m_231202_(buffer.m_231175_());

        // 第二遍：亮星与耀星的柔光晕。
        buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        for (Star star : STARS) {
            if (star.kind == KIND_PLAIN) {
                continue;
            }
            float twinkle = 0.74F + 0.26F * Mth.m_14031_(tickAnim * 0.055F * star.speed + star.phase);
            // Halos are drawn at 34% of the star's alpha, with radius 4.2 × size for glows and 7 ×
            // size for flares.
            float alpha = Mth.m_14036_(star.bright * twinkle * 0.34F, 0.0F, 1.0F);
            float radius = star.size * (star.kind == KIND_FLARE ? 7.0F : 4.2F);
            putFan(buffer, matrix, star.dir, radius, star.r, star.g, star.b, alpha);
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void drawMeteors(Matrix4f matrix, long anim, float partialTick) {
        // 每个新 tick 检查一次：到时间或计时异常（如时间回退）时生成新流星。
        if (anim != lastAnim) {
            lastAnim = anim;
            if (anim >= shootSpawnAt || shootSpawnAt > anim + 60000L) {
                spawnMeteor(anim);
            }
        }
        float elapsed = (anim + partialTick) - shootStart;
        float life = 9.0F;
        // A meteor lives 9 ticks. Outside that window the method returns before changing any
        // render state.
        float progress = elapsed / life;
        if (progress < 0.0F || progress > 1.0F) {
            return;
        }
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);

        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        float fade = 1.0F - progress;
        int steps = 14;
        float tail = 0.36F;
        for (int i = 0; i < steps; i++) {
            // The tail covers the last 0.36 of the path, up to the head, in 14 pieces. Each piece
            // is 1.15 pieces long, so pieces overlap and leave no gaps. Example: at progress 0.2
            // the tail starts at 0; piece 8 would start at 0.206, so pieces 0 to 7 are drawn.
            float t0 = Math.max(0.0F, progress - tail) + tail * i / steps;
            float t1 = t0 + tail / steps * 1.15F;
            if (t0 > progress) {
                break;
            }
            Vec3 p0 = slerpMeteor(Math.min(t0, progress));
            Vec3 p1 = slerpMeteor(Math.min(t1, progress));
            float k = i / (float) steps;
            // Pieces get brighter and wider toward the head: the last one has alpha 0.889 × fade
            // and half-width 0.199. fade dims the whole meteor to 0 over its life.
            float alpha = fade * (0.10F + 0.85F * k);
            float width = 0.05F + 0.16F * k;
            putStreak(buffer, matrix, p0, p1, width, alpha);
        }
        BufferUploader.m_231202_(buffer.m_231175_());

        buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        Vec3 head = slerpMeteor(progress);
        // A small fan at the head, using the same fade.
        putFan(buffer, matrix, head, 0.55F, 1.0F, 0.96F, 0.86F, fade * 0.75F);
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void spawnMeteor(long anim) {
        // The start height runs from 0.25 to 0.95, so a meteor always starts above the horizon.
        double y = 0.25D + RANDOM.nextDouble() * 0.70D;
        double theta = RANDOM.nextDouble() * TWO_PI;
        double r = Math.sqrt(Math.max(0.0D, 1.0D - y * y));
        shootFrom = new Vec3(r * Math.cos(theta), y, r * Math.sin(theta)).m_82541_();
        double side = RANDOM.nextDouble() * TWO_PI;
        Vec3 east = tangent(shootFrom);
        Vec3 north = shootFrom.m_82537_(east).m_82541_();
        // A random heading in the plane across the start direction. Adding 0.42 of it and
        // projecting back onto the sphere gives an arc of about 23 degrees.
        Vec3 travel = east.m_82490_(Math.cos(side)).m_82549_(north.m_82490_(Math.sin(side)));
        shootTo = shootFrom.m_82549_(travel.m_82490_(0.42D)).m_82541_();
        shootStart = anim;
        // The next meteor comes 120 to 519 ticks after this one starts.
        shootSpawnAt = anim + 120L + (long) (RANDOM.nextDouble() * 400.0D);
    }

    private static Vec3 slerpMeteor(float t) {
        // Blends the two endpoints by t and pushes the result out to SKY_RADIUS: t = 0 is the
        // start and t = 1 is the end.
        return shootFrom.m_82490_(1.0D - t).m_82549_(shootTo.m_82490_(t)).m_82541_().m_82490_(SKY_RADIUS);
    }

    private static void putStreak(BufferBuilder buffer, Matrix4f matrix, Vec3 from, Vec3 to, float halfWidth, float alpha) {
        Vec3 dir = to.m_82546_(from).m_82541_();
        // side is perpendicular to both the streak and world up. It falls back to the x axis when
        // the streak runs almost straight up or down, where that product vanishes.
        Vec3 side = dir.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (side.m_82556_() < 1.0E-6D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.m_82541_().m_82490_(halfWidth);
        // Every streak vertex uses the same fixed warm white; only alpha changes from piece to
        // piece.
        int a = (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F);
        buffer.m_252986_(matrix, (float) (from.f_82479_ - side.f_82479_), (float) (from.f_82480_ - side.f_82480_), (float) (from.f_82481_ - side.f_82481_)).m_6122_(255, 246, 232, a).m_5752_();
        buffer.m_252986_(matrix, (float) (from.f_82479_ + side.f_82479_), (float) (from.f_82480_ + side.f_82480_), (float) (from.f_82481_ + side.f_82481_)).m_6122_(255, 246, 232, a).m_5752_();
        buffer.m_252986_(matrix, (float) (to.f_82479_ + side.f_82479_), (float) (to.f_82480_ + side.f_82480_), (float) (to.f_82481_ + side.f_82481_)).m_6122_(255, 246, 232, a).m_5752_();
        buffer.m_252986_(matrix, (float) (to.f_82479_ - side.f_82479_), (float) (to.f_82480_ - side.f_82480_), (float) (to.f_82481_ - side.f_82481_)).m_6122_(255, 246, 232, a).m_5752_();
    }

    private static void drawSun(Matrix4f matrix, double dayFraction) {
        // The sun moves in a circle in the x–y plane: it is on the +x horizon at fraction 0,
        // overhead at 0.25, and below the horizon from 0.5 to 1.
        double angle = dayFraction * TWO_PI;
        Vec3 sunDir = new Vec3(Math.cos(angle), Math.sin(angle), 0.0D).m_82541_();
        RenderSystem.setShader(GameRenderer::m_172811_);
        RenderSystem.enableBlend();
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        // Three nested fans (radius 46, 20 and 8, with rising alpha) make a soft glow. Each fades
        // to 0 at its edge, so they blend into each other.
        putFan(buffer, matrix, sunDir, 46.0F, 1.0F, 0.93F, 0.72F, 0.30F, 32);
        putFan(buffer, matrix, sunDir, 20.0F, 1.0F, 0.98F, 0.86F, 0.55F, 32);
        putFan(buffer, matrix, sunDir, 8.0F, 1.0F, 1.0F, 1.0F, 0.95F, 24);
        BufferUploader.m_231202_(buffer.m_231175_());

        // The textured disc is drawn last, with additive blending, on top of its glow.
        drawTextured(matrix, SUN_TEXTURE, sunDir, 7.0F, 1.0F, 0.99F, 0.95F, 1.0F, true);
    }

    // ── 顶点辅助方法 ────────────────────────────────────────────────────────

    private static void putQuadColor(BufferBuilder buffer, Matrix4f matrix, Vec3 c, Vec3 u, Vec3 v, float r, float g, float b, float alpha) {
        // Channels are clamped to 0–1 and truncated to 0–255. The corners c−u−v, c+u−v, c+u+v and
        // c−u+v run once around the square.
        int a = (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F);
        int ri = (int) (Mth.m_14036_(r, 0.0F, 1.0F) * 255.0F);
        int gi = (int) (Mth.m_14036_(g, 0.0F, 1.0F) * 255.0F);
        int bi = (int) (Mth.m_14036_(b, 0.0F, 1.0F) * 255.0F);
        buffer.m_252986_(matrix, (float) (c.f_82479_ - u.f_82479_ - v.f_82479_), (float) (c.f_82480_ - u.f_82480_ - v.f_82480_), (float) (c.f_82481_ - u.f_82481_ - v.f_82481_)).m_6122_(ri, gi, bi, a).m_5752_();
        buffer.m_252986_(matrix, (float) (c.f_82479_ + u.f_82479_ - v.f_82479_), (float) (c.f_82480_ + u.f_82480_ - v.f_82480_), (float) (c.f_82481_ + u.f_82481_ - v.f_82481_)).m_6122_(ri, gi, bi, a).m_5752_();
        buffer.m_252986_(matrix, (float) (c.f_82479_ + u.f_82479_ + v.f_82479_), (float) (c.f_82480_ + u.f_82480_ + v.f_82480_), (float) (c.f_82481_ + u.f_82481_ + v.f_82481_)).m_6122_(ri, gi, bi, a).m_5752_();
        buffer.m_252986_(matrix, (float) (c.f_82479_ - u.f_82479_ + v.f_82479_), (float) (c.f_82480_ - u.f_82480_ + v.f_82480_), (float) (c.f_82481_ - u.f_82481_ + v.f_82481_)).m_6122_(ri, gi, bi, a).m_5752_();
    }

    private static void putFan(BufferBuilder buffer, Matrix4f matrix, Vec3 dir, float radius, float r, float g, float b, float alpha) {
        // Uses 12 segments when the caller does not give a count.
        putFan(buffer, matrix, dir, radius, r, g, b, alpha, 12);
    }

    /**
     * Writes segments triangles of three vertices each. The centre vertex has full alpha and the
     * rim vertices have alpha 0, so every fan fades out from its middle. The rim is a flat disc at
     * right angles to dir; it does not follow the sphere.
     */
    private static void putFan(BufferBuilder buffer, Matrix4f matrix, Vec3 dir, float radius, float r, float g, float b, float alpha, int segments) {
        Vec3 unit = dir.m_82541_();
        Vec3 u = tangent(unit);
        Vec3 v = unit.m_82537_(u).m_82541_();
        Vec3 center = unit.m_82490_(SKY_RADIUS);
        int ci = (int) (Mth.m_14036_(r, 0.0F, 1.0F) * 255.0F);
        int gi = (int) (Mth.m_14036_(g, 0.0F, 1.0F) * 255.0F);
        int bi = (int) (Mth.m_14036_(b, 0.0F, 1.0F) * 255.0F);
        int ca = (int) (Mth.m_14036_(alpha, 0.0F, 1.0F) * 255.0F);
        for (int i = 0; i < segments; i++) {
            double a0 = TWO_PI * i / segments;
            double a1 = TWO_PI * (i + 1) / segments;
            buffer.m_252986_(matrix, (float) center.f_82479_, (float) center.f_82480_, (float) center.f_82481_).m_6122_(ci, gi, bi, ca).m_5752_();
            vertexAt(buffer, matrix, center, u, v, a0, radius, ci, gi, bi);
            vertexAt(buffer, matrix, center, u, v, a1, radius, ci, gi, bi);
        }
    }

    private static void vertexAt(BufferBuilder buffer, Matrix4f matrix, Vec3 center, Vec3 u, Vec3 v, double angle, float radius, int r, int g, int b) {
        double cu = Math.cos(angle) * radius;
        double cv = Math.sin(angle) * radius;
        // Alpha is fixed at 0 for every rim vertex; that is what makes putFan fade.
        buffer.m_252986_(matrix, (float) (center.f_82479_ + u.f_82479_ * cu + v.f_82479_ * cv), (float) (center.f_82480_ + u.f_82480_ * cu + v.f_82480_ * cv), (float) (center.f_82481_ + u.f_82481_ * cu + v.f_82481_ * cv)).m_6122_(r, g, b, 0).m_5752_();
    }

    /**
     * Writes position and texture coordinates only, so the tint is set through setShaderColor. The
     * tint is put back to white afterwards so later draws are not tinted. The earth uses normal
     * alpha blending; the sun uses additive blending.
     */
    private static void drawTextured(Matrix4f matrix, ResourceLocation texture, Vec3 dir, float halfSize, float r, float g, float b, float a, boolean additive) {
        Vec3 unit = dir.m_82541_();
        Vec3 u = tangent(unit).m_82490_(halfSize);
        Vec3 v = unit.m_82537_(tangent(unit)).m_82541_().m_82490_(halfSize);
        Vec3 c = unit.m_82490_(SKY_RADIUS);
        RenderSystem.setShader(GameRenderer::m_172817_);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShaderColor(r, g, b, a);
        RenderSystem.enableBlend();
        if (additive) {
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        } else {
            RenderSystem.defaultBlendFunc();
        }
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // The corner signs (−1, +1), (+1, +1), (+1, −1) and (−1, −1) match texture coordinates
        // (0,1), (1,1), (1,0) and (0,0).
        vertex(buffer, matrix, c, u, v, -1, 1, 0.0F, 1.0F);
        vertex(buffer, matrix, c, u, v, 1, 1, 1.0F, 1.0F);
        vertex(buffer, matrix, c, u, v, 1, -1, 1.0F, 0.0F);
        vertex(buffer, matrix, c, u, v, -1, -1, 0.0F, 0.0F);
        BufferUploader.m_231202_(buffer.m_231175_());
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, Vec3 c, Vec3 u, Vec3 v, int su, int sv, float texU, float texV) {
        buffer.m_252986_(matrix, (float) (c.f_82479_ + u.f_82479_ * su + v.f_82479_ * sv), (float) (c.f_82480_ + u.f_82480_ * su + v.f_82480_ * sv), (float) (c.f_82481_ + u.f_82481_ * su + v.f_82481_ * sv)).m_7421_(texU, texV).m_5752_();
    }

    private static Vec3 tangent(Vec3 dir) {
        // Swaps to the x axis as the helper when dir is almost vertical, where the product with up
        // would be nearly zero. The final check falls back to x as well, so the result is never
        // zero length.
        Vec3 up = Math.abs(dir.f_82480_) > 0.99D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 cross = dir.m_82537_(up);
        return cross.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : cross.m_82541_();
    }

    private static float dustAt(Vec3 dir) {
        // The three terms are bounded by 1, 0.62 and 0.33, which sum to 1.95. Dividing by 1.95
        // maps n into −1…1, and the halve-and-shift maps that into 0…1. For example, n = 0 gives
        // 0.5, which is below the 0.52 lane edge.
        double n = Math.sin(dir.f_82479_ * 9.1D + dir.f_82481_ * 5.3D + 1.7D) * Math.sin(dir.f_82480_ * 7.7D - dir.f_82479_ * 3.1D + 0.4D)
                + 0.62D * Math.sin(dir.f_82481_ * 15.3D + dir.f_82480_ * 11.1D - 2.1D)
                + 0.33D * Math.sin(dir.f_82479_ * 27.7D - dir.f_82481_ * 21.3D + dir.f_82480_ * 5.7D);
        return Mth.m_14036_((float) (n / 1.95D * 0.5D + 0.5D), 0.0F, 1.0F);
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        // Example with edges 0.52 and 0.88: x = 0.70 gives t = 0.5 and a result of 0.5. Below
        // edge0 the result is 0; above edge1 it is 1.
        float t = Mth.m_14036_((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * Packs RGBA with red in the top byte. A red of 255 shifted by 24 makes the int negative,
     * which is why putDomeVertex masks each byte.
     */
    private static int pack(float r, float g, float b, float a) {
        return ((int) (Mth.m_14036_(r, 0.0F, 1.0F) * 255.0F) << 24)
                | ((int) (Mth.m_14036_(g, 0.0F, 1.0F) * 255.0F) << 16)
                | ((int) (Mth.m_14036_(b, 0.0F, 1.0F) * 255.0F) << 8)
                | (int) (Mth.m_14036_(a, 0.0F, 1.0F) * 255.0F);
    }

    /**
     * phase and speed drive twinkling. bright is already clamped to 0–1. kind is one of the KIND_
     * constants.
     */
    private record Star(Vec3 dir, float size, float r, float g, float b, float bright, float phase, float speed, int kind) {
    }

    /**
     * alpha is the base opacity, at least 0.003. drawHaze scales it by breathe each frame.
     */
    private record Haze(Vec3 dir, float radius, float r, float g, float b, float alpha) {
    }
}
