/*
 * Draws the implant's GeckoLib model at a player's main hand: in first person through
 * RenderHandEvent, and in third person through a layer added to both player skin renderers. It
 * also supplies a backup world renderer for ImplantEntity. Server payloads and client-tracked
 * implant entities fill VISUALS, keyed by player entity id, and both hand paths read from it.
 * renderAtHand makes sure the geo and animation files are in GeckoLib's cache, baking them itself
 * when they are missing. It then animates a per-player stub from the activation tick and records
 * the game tick of each successful hand render. The entity renderer checks that tick so the model
 * is not drawn twice. All bookkeeping lives in static maps and flags: removeVisual and
 * clearAllVisuals clear per-player entries, and onResourceReload resets the cache flags.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.ImplantEntity;
import cn.ixvemex.generated.generatedmod.ModNetworking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.loading.FileLoader;
import software.bernie.geckolib.loading.json.raw.Model;
import software.bernie.geckolib.loading.object.BakedAnimations;
import software.bernie.geckolib.loading.object.BakedModelFactory;
import software.bernie.geckolib.loading.object.GeometryTree;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.util.Color;

/**
 * 植入体的客户端渲染器。
 *
 * <p>在第一/第三人称玩家主手处渲染 GeckoLib 模型（分别经 {@link RenderHandEvent} 与
 * {@link RenderLayer} 接入），并为 {@link ImplantEntity} 提供兜底的实体渲染器。
 */
public final class ClientImplantRenderer implements GeoRenderer<ClientImplantAnimatable> {
    /**
     * Sole instance. Its animatable field is per-call state that renderAtHand sets and clears, so
     * the first-person and third-person paths share it one render at a time.
     */
    public static final ClientImplantRenderer INSTANCE = new ClientImplantRenderer();

    private static final Logger LOGGER = LoggerFactory.getLogger("generated_mod.implant");
    static final int SUMMON_ANIM_TICKS = 3;

    /**
     * Cache key for the baked geometry in GeckoLib's model map; ensureModelCached stores its own
     * bake under this key, and ImplantEntityModel returns the same location.
     */
    private static final ResourceLocation MODEL =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "geo/importbody-2.geo.json");
    /**
     * Cache key for the baked animations in GeckoLib's animation map, checked and filled in the
     * same way as MODEL.
     */
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "animations/attack-7.json");
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("generated_mod", "textures/entity/importbody.png");

    /** playerId -> 共享视觉状态。第一/第三人称都从这里读取状态。 */
    private static final Map<Integer, VisualState> VISUALS = new HashMap<>();
    /** 每个玩家稳定复用一个动画宿主，避免每帧分配。 */
    private static final Map<Integer, ClientImplantAnimatable> STUBS = new HashMap<>();
    /**
     * Game tick of each player's last successful hand render; ImplantEntityRenderer skips drawing
     * while this is at most 2 ticks old.
     */
    private static final Map<Integer, Long> LAST_HAND_RENDER_TICK = new HashMap<>();
    /**
     * Players whose first successful hand render has been logged; add() returning true is what
     * limits that info line to one per player.
     */
    private static final Set<Integer> RENDER_CONFIRMED = new HashSet<>();
    /**
     * Shared by animation failures and whole-render failures, so only the first failure of either
     * kind per player is logged.
     */
    private static final Set<Integer> RENDER_FAILURE_LOGGED = new HashSet<>();
    /**
     * Keyed by owner id, or by the negated entity id when the implant has no owner; used only to
     * log the fallback once per key.
     */
    private static final Set<Integer> ENTITY_FALLBACK_LOGGED = new HashSet<>();

    /**
     * Set only when both cache entries are confirmed; the fast path still re-checks the maps, so
     * an entry removed elsewhere triggers a new attempt.
     */
    private static boolean cacheEnsured;
    /**
     * Cleared only by onResourceReload, so the ready line is logged once per reload.
     */
    private static boolean cacheReadyLogged;
    /**
     * Reset on success, so a failure that comes after a success is logged again.
     */
    private static boolean cacheFailureLogged;
    /**
     * Game tick before which ensureModelCached gives up at once; 0 after a reload means the next
     * call tries immediately.
     */
    private static long nextCacheRetryTick;

    /** 当前正在渲染的动画对象，仅在 {@link #renderAtHand} 期间有值。 */
    private ClientImplantAnimatable animatable;

    /**
     * mode comes from the payload or entity; activeTick is the game time that animation progress
     * is measured from.
     */
    private record VisualState(int mode, long activeTick) {}

    private ClientImplantRenderer() {
    }

    /**
     * Gate used by both hand paths: only players with a visual state get a hand model.
     */
    public static boolean isActive(int playerId) {
        return VISUALS.containsKey(playerId);
    }

    /**
     * Players without a visual state report 0.
     */
    public static int modeFor(int playerId) {
        VisualState visual = VISUALS.get(playerId);
        return visual == null ? 0 : visual.mode;
    }

    /**
     * One animatable per player, built from the player id and reused across frames; it is dropped
     * on reload or removal, so its animation state starts fresh.
     */
    private static ClientImplantAnimatable stubFor(int playerId) {
        return STUBS.computeIfAbsent(playerId, ClientImplantAnimatable::new);
    }

    public static void handleStatePayload(ModNetworking.ImplantStatePayload payload, IPayloadContext context) {
        // enqueueWork runs the update on the client main thread, where the static maps are also
        // read during rendering; the update is ignored while no level is loaded.
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) {
                return;
            }
            if (payload.active()) {
                VisualState previous = VISUALS.get(payload.playerId());
                // An existing activeTick is kept so a mode change does not restart the animation:
                // activated at tick 1000 and switched mode at 1050, the stub still counts from
                // 1000.
                long activeTick = previous == null ? minecraft.level.getGameTime() : previous.activeTick;
                VISUALS.put(payload.playerId(), new VisualState(payload.mode(), activeTick));
                LOGGER.info("收到植入体状态：playerId={} active=true mode={}",
                        payload.playerId(), payload.mode());
            } else {
                // Deactivation drops every per-player entry, so reactivating later starts a new
                // activeTick and repeats the one-time logs.
                removeVisual(payload.playerId());
                LOGGER.info("收到植入体状态：playerId={} active=false", payload.playerId());
            }
        });
    }

    /**
     * 从客户端追踪到的 ImplantEntity 恢复状态：实体存活且有所有者时，为所有者重新登记手持渲染。
     */
    public static void syncFromTrackedEntities() {
        // Only adds or updates states from live, owned implant entities; it never removes a state
        // whose entity has disappeared, which is left to the inactive payload.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        long gameTime = minecraft.level.getGameTime();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (!(entity instanceof ImplantEntity implant) || !implant.isAlive()) {
                continue;
            }
            Player owner = implant.getOwner();
            if (owner == null) {
                continue;
            }
            VisualState previous = VISUALS.get(owner.getId());
            // A new state is backdated by the entity's age so the animation resumes mid-way: game
            // time 5000 with tickCount 40 gives 4960, clamped at 0. An existing state keeps its
            // tick.
            long activeTick = previous == null ? Math.max(0L, gameTime - implant.tickCount) : previous.activeTick;
            // Writing only when the state is new or the mode differs keeps repeated calls from
            // logging each time.
            if (previous == null || previous.mode != implant.getMode()) {
                VISUALS.put(owner.getId(), new VisualState(implant.getMode(), activeTick));
                LOGGER.info("从客户端实体恢复植入体状态：playerId={} entityId={} mode={}",
                        owner.getId(), implant.getId(), implant.getMode());
            }
        }
    }

    /** 资源重载后丢弃旧模型/动画缓存。 */
    public static void onResourceReload() {
        // Reset all cache flags and the retry tick so the next ensureModelCached does a full check
        // at once. VISUALS is kept, so implants that are active stay active across the reload.
        cacheEnsured = false;
        cacheReadyLogged = false;
        cacheFailureLogged = false;
        nextCacheRetryTick = 0L;
        RENDER_CONFIRMED.clear();
        RENDER_FAILURE_LOGGED.clear();
        // Drops only this model and animation from GeckoLib's cache so they are read again from
        // the reloaded resources.
        invalidateCachedResources();
        STUBS.clear();
        LOGGER.info("客户端资源已重载，已清除植入体旧模型/动画缓存，将重新读取当前 geo 与动画枢轴");
    }

    private static void invalidateCachedResources() {
        try {
            // Each map is first swapped for a ConcurrentHashMap copy, and the getter is called
            // again afterwards so remove() acts on the swapped-in map; other mods' entries are
            // carried over untouched.
            replaceCacheMap("MODELS", GeckoLibCache.getBakedModels());
            GeckoLibCache.getBakedModels().remove(MODEL);
            replaceCacheMap("ANIMATIONS", GeckoLibCache.getBakedAnimations());
            GeckoLibCache.getBakedAnimations().remove(ANIMATION);
        } catch (Throwable t) {
            // Failure is only logged; ensureModelCached still finds the entries missing or present
            // and acts on that.
            LOGGER.warn("清除植入体旧模型/动画缓存失败，将由下一次资源检查重试", t);
        }
    }

    /** 清除所有玩家的瞬态手持状态。 */
    public static void clearAllVisuals() {
        // Clears per-player state for everyone but leaves the cache flags, so the baked resources
        // need not be checked again.
        VISUALS.clear();
        STUBS.clear();
        LAST_HAND_RENDER_TICK.clear();
        RENDER_CONFIRMED.clear();
        RENDER_FAILURE_LOGGED.clear();
        ENTITY_FALLBACK_LOGGED.clear();
    }

    private static void removeVisual(int playerId) {
        VISUALS.remove(playerId);
        STUBS.remove(playerId);
        LAST_HAND_RENDER_TICK.remove(playerId);
        RENDER_CONFIRMED.remove(playerId);
        RENDER_FAILURE_LOGGED.remove(playerId);
        ENTITY_FALLBACK_LOGGED.remove(playerId);
    }

    /**
     * 确保当前 geo/animation 文件已进入 GeckoLib 缓存。
     *
     * <p>缺失时通过 GeckoLib 自带的 {@link FileLoader}/{@link BakedModelFactory} 自行读取与烘焙，
     * 仍未就绪时每 20 tick 重试一次。
     */
    private static boolean ensureModelCached() {
        Minecraft client = Minecraft.getInstance();
        // Returns false without scheduling a retry while there is no level or resource manager.
        if (client.level == null || client.getResourceManager() == null) {
            return false;
        }
        Map<ResourceLocation, BakedGeoModel> models = GeckoLibCache.getBakedModels();
        Map<ResourceLocation, BakedAnimations> animations = GeckoLibCache.getBakedAnimations();
        // Fast path: both the flag and both map entries must be present.
        if (cacheEnsured && models.containsKey(MODEL) && animations.containsKey(ANIMATION)) {
            return true;
        }
        long gameTime = client.level.getGameTime();
        // Throttle: after a failed attempt, calls return false until the retry tick is reached.
        if (gameTime < nextCacheRetryTick) {
            return false;
        }
        try {
            // Before inserting, the current map is swapped for a ConcurrentHashMap copy, and the
            // getter is called again so the put goes into the swapped-in map.
            if (!models.containsKey(MODEL)) {
                replaceCacheMap("MODELS", models);
                models = GeckoLibCache.getBakedModels();
            }
            if (!animations.containsKey(ANIMATION)) {
                replaceCacheMap("ANIMATIONS", animations);
                animations = GeckoLibCache.getBakedAnimations();
            }

            if (!models.containsKey(MODEL)) {
                Model json = readModel();
                if (json != null) {
                    // The raw JSON is turned into a GeometryTree and baked with the factory
                    // registered for this namespace; a bake with no top-level bones is not stored,
                    // so the next attempt rebuilds it.
                    BakedGeoModel baked = BakedModelFactory.getForNamespace("generated_mod")
                            .constructGeoModel(GeometryTree.fromModel(json));
                    if (baked != null && !baked.topLevelBones().isEmpty()) {
                        models.put(MODEL, baked);
                    }
                }
            }
            if (!animations.containsKey(ANIMATION)) {
                BakedAnimations json = readAnimations();
                // An empty animation set is not stored, for the same reason.
                if (json != null && !json.animations().isEmpty()) {
                    animations.put(ANIMATION, json);
                }
            }
            cacheEnsured = models.containsKey(MODEL) && animations.containsKey(ANIMATION);
            if (cacheEnsured) {
                cacheFailureLogged = false;
                if (!cacheReadyLogged) {
                    BakedGeoModel model = models.get(MODEL);
                    LOGGER.info("植入体资源已就绪：模型={}，顶层骨骼={}，动画={}",
                            MODEL, model.topLevelBones().size(), animations.get(ANIMATION).animations().keySet());
                    cacheReadyLogged = true;
                }
                return true;
            }
            // Schedule the next try: failing at tick 1000 makes calls up to 1019 return false at
            // once, and 1020 tries again.
            nextCacheRetryTick = gameTime + 20L;
            if (!cacheFailureLogged) {
                LOGGER.warn("植入体资源尚未进入 GeckoLib 缓存，将在 20 tick 后重试：model={} animation={}",
                        models.containsKey(MODEL), animations.containsKey(ANIMATION));
                cacheFailureLogged = true;
            }
        } catch (Throwable t) {
            // Any exception from the swap, read or bake uses the same 20-tick back-off and
            // one-time warning.
            nextCacheRetryTick = gameTime + 20L;
            if (!cacheFailureLogged) {
                LOGGER.warn("植入体 GeckoLib 缓存兜底失败，将自动重试", t);
                cacheFailureLogged = true;
            }
        }
        return false;
    }

    /** 通过反射把 GeckoLibCache 的静态缓存字段替换为内容相同的可写 ConcurrentHashMap。 */
    private static void replaceCacheMap(String fieldName, Map<?, ?> existing) {
        try {
            // The field is static, so set() takes null as its target; on failure the original map
            // stays in place and the caller carries on with it.
            Field field = GeckoLibCache.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            Map<Object, Object> replacement = new ConcurrentHashMap<>();
            @SuppressWarnings("unchecked")
            Map<Object, Object> values = (Map<Object, Object>) existing;
            replacement.putAll(values);
            field.set(null, replacement);
        } catch (Throwable t) {
            LOGGER.warn("替换 GeckoLib 缓存字段 {} 失败", fieldName, t);
        }
    }

    private static Model readModel() {
        try {
            // Returns null instead of throwing, so ensureModelCached simply skips the put and
            // retries later.
            return FileLoader.loadModelFile(MODEL, Minecraft.getInstance().getResourceManager());
        } catch (Throwable t) {
            LOGGER.warn("读取植入体模型资源失败：{}", MODEL, t);
            return null;
        }
    }

    private static BakedAnimations readAnimations() {
        try {
            // Same null-on-failure contract as readModel.
            return FileLoader.loadAnimationsFile(ANIMATION, Minecraft.getInstance().getResourceManager());
        } catch (Throwable t) {
            LOGGER.warn("读取植入体动画资源失败：{}", ANIMATION, t);
            return null;
        }
    }

    /** 从 txt/importbody_display.json 读取的手持显示参数；读取失败时使用内置默认值。 */
    private static final class Displays {
        /**
         * These fields are filled when the nested class is first touched, which is the first hand
         * render; each load reopens and reparses the display file. The left third-person display
         * is mirrored from the right one, while the left first-person display has its own key.
         */
        private static final HandDisplay THIRD_PERSON = load("thirdperson_righthand");
        private static final HandDisplay THIRD_PERSON_LEFT = mirrorForLeftHand(THIRD_PERSON);
        private static final HandDisplay FIRST_PERSON = load("firstperson_righthand");
        private static final HandDisplay FIRST_PERSON_LEFT = load("firstperson_lefthand");

        private static HandDisplay load(String key) {
            // A missing file, a missing display object or key, or a bad array all end in the
            // catch; each key then falls back to its own built-in values.
            try (BufferedReader reader = Minecraft.getInstance().getResourceManager().openAsReader(
                    ResourceLocation.fromNamespaceAndPath("generated_mod", "txt/importbody_display.json"))) {
                JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                JsonObject value = root.getAsJsonObject("display").getAsJsonObject(key);
                return new HandDisplay(toFloats(value, "rotation"), toFloats(value, "translation"), toFloats(value, "scale"));
            } catch (Exception e) {
                return fallback(key);
            }
        }

        private static HandDisplay fallback(String key) {
            // Any key without its own branch, including thirdperson_righthand, gets the
            // third-person defaults.
            if ("firstperson_righthand".equals(key)) {
                return new HandDisplay(new float[]{-5.0F, -60.0F, 90.0F},
                        new float[]{-8.5F, -11.0F, 15.0F}, new float[]{1.0F, 1.0F, 1.0F});
            }
            if ("firstperson_lefthand".equals(key)) {
                return new HandDisplay(new float[]{-5.0F, -43.0F, -5.0F},
                        new float[]{-9.75F, -11.0F, 15.0F}, new float[]{1.0F, 1.0F, 1.0F});
            }
            return new HandDisplay(new float[]{50.0F, -51.25F, 0.62F},
                    new float[]{-13.0F, 4.0F, -9.5F}, new float[]{1.0F, 1.0F, 1.0F});
        }

        private static float[] toFloats(JsonObject value, String key) {
            // A missing component becomes the identity: scale 1 on every axis, or zero rotation or
            // translation.
            if (!value.has(key)) {
                return "scale".equals(key) ? new float[]{1.0F, 1.0F, 1.0F} : new float[]{0.0F, 0.0F, 0.0F};
            }
            JsonArray arr = value.getAsJsonArray(key);
            // Only the first three elements are read; a shorter array throws, and load then falls
            // back for the whole display.
            return new float[]{arr.get(0).getAsFloat(), arr.get(1).getAsFloat(), arr.get(2).getAsFloat()};
        }

        private static HandDisplay mirrorForLeftHand(HandDisplay right) {
            // Mirrors across the X axis by negating the X translation and the Y and Z rotations:
            // rotation {50, -51.25, 0.62} becomes {50, 51.25, -0.62}, and translation {-13, 4,
            // -9.5} becomes {13, 4, -9.5}.
            return new HandDisplay(
                    new float[]{right.rotation[0], -right.rotation[1], -right.rotation[2]},
                    new float[]{-right.translation[0], right.translation[1], right.translation[2]},
                    new float[]{right.scale(0), right.scale(1), right.scale(2)});
        }

    }

    private record HandDisplay(float[] rotation, float[] translation, float[] scale) {
        private float scale(int index) {
            // A null scale array counts as 1 on every axis; rotation and translation have no such
            // guard.
            return scale == null ? 1.0F : scale[index];
        }
    }

    @Override
    public GeoModel<ClientImplantAnimatable> getGeoModel() {
        // The hand path uses ClientImplantModel.INSTANCE, while the entity renderer uses
        // ImplantEntityModel.
        return ClientImplantModel.INSTANCE;
    }

    @Override
    public ClientImplantAnimatable getAnimatable() {
        // Null outside renderAtHand.
        return animatable;
    }

    @Override
    public ResourceLocation getTextureLocation(ClientImplantAnimatable animatable) {
        return TEXTURE;
    }

    @Override
    public RenderType getRenderType(ClientImplantAnimatable animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Translucent entity rendering, used for both hand paths.
        return RenderType.entityTranslucent(texture);
    }

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                      float partialTick, int packedLight) {
        // Returning true lets rendering go ahead; all the event hooks here post nothing.
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource,
                                    float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(ClientImplantAnimatable animatable) {
        // 此处不使用动画化贴图。
    }

    // ---------------------------------------------------------------------
    // 第三人称 / 他人主手：PlayerRenderer 上的渲染层
    // ---------------------------------------------------------------------

    /** 为宽/窄两种皮肤的玩家渲染器挂载植入体手部渲染层。 */
    public static void attachLayers(EntityRenderersEvent.AddLayers event) {
        // Both skin types are covered, so the layer appears whichever player model a player uses.
        attachToSkin(event, PlayerSkin.Model.WIDE);
        attachToSkin(event, PlayerSkin.Model.SLIM);
    }

    private static void attachToSkin(EntityRenderersEvent.AddLayers event, PlayerSkin.Model skin) {
        Object renderer = event.getSkin(skin);
        // Any skin renderer that is not a PlayerRenderer gets no layer.
        if (renderer instanceof PlayerRenderer player) {
            player.addLayer(new ImplantHandLayer(player));
        }
    }

    /**
     * 玩家主手植入体渲染层。
     *
     * <p>先对齐 PlayerModel 的主手手臂，再应用 display 定义中的旋转、平移和缩放。
     */
    public static final class ImplantHandLayer
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

        public ImplantHandLayer(PlayerRenderer renderer) {
            super(renderer);
        }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                           AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            // Spectators, dead players, and players without a visual state get nothing.
            if (player.isSpectator() || !player.isAlive() || !isActive(player.getId())) {
                return;
            }

            poseStack.pushPose();
            HumanoidArm arm = player.getMainArm();
            // Order matters: the display transform is applied inside the frame set by the arm
            // pivot and hand orientation.
            applyStableThirdPersonHandTransform(poseStack, getParentModel(), arm);
            applyDisplay(poseStack, arm == HumanoidArm.RIGHT
                    ? Displays.THIRD_PERSON : Displays.THIRD_PERSON_LEFT);
            // packedLight and partialTick come from the player render, so the model is lit like
            // the player.
            INSTANCE.renderAtHand(player.getId(), poseStack, bufferSource, partialTick, packedLight);
            poseStack.popPose();
        }
    }

    // ---------------------------------------------------------------------
    // 第一人称：RenderHandEvent
    // ---------------------------------------------------------------------

    /** 本地玩家植入体活跃时，在第一人称主手位置渲染。 */
    public static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // Only the main-hand event draws, so the model appears once per frame.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (player.isSpectator() || !player.isAlive()) return;
        if (!isActive(player.getId())) return;

        HumanoidArm arm = player.getMainArm();
        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // The equip progress lowers the model together with the hand.
        applyStableFirstPersonHandTransform(poseStack, arm, event.getEquipProgress());
        applyDisplay(poseStack, arm == HumanoidArm.RIGHT
                ? Displays.FIRST_PERSON : Displays.FIRST_PERSON_LEFT);
        INSTANCE.renderAtHand(player.getId(), poseStack, event.getMultiBufferSource(),
                event.getPartialTick(), event.getPackedLight());
        poseStack.popPose();
    }

    /**
     * 在当前 PoseStack 位置渲染指定玩家的植入体模型。
     *
     * <p>动画处理失败时继续渲染静态模型；整体渲染失败时只记录一次日志，由实体兜底渲染接替。
     */
    @SuppressWarnings("unchecked")
    public void renderAtHand(int playerId, PoseStack poseStack, MultiBufferSource bufferSource,
                             float partialTick, int packedLight) {
        // Steps: check the visual state, make sure the cache is ready, set the stub's tick, run
        // the animations, submit every top-level bone, then record the render tick.
        VisualState visual = VISUALS.get(playerId);
        if (visual == null) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        // Returns quietly until the cache is ready; while that happens no render tick is recorded,
        // so the entity renderer takes over.
        if (client.level == null || !ensureModelCached()) {
            return;
        }
        try {
            ClientImplantAnimatable stub = stubFor(playerId);
            // Progress in ticks since activation: activeTick 1000, game time 1005 and partialTick
            // 0.5 give 5.5. The value is clamped at 0 when activeTick is ahead of the current game
            // time.
            float tick = Math.max(0.0F, (float) client.level.getGameTime() + partialTick - visual.activeTick);
            // 以激活时刻为起点的动画进度。
            stub.setTick(tick);
            // Publishes the stub through getAnimatable for the duration of this render; the
            // finally block clears it.
            this.animatable = stub;

            // A missing or boneless model throws into the outer catch, so nothing is drawn and the
            // entity fallback can appear.
            BakedGeoModel baked = getGeoModel().getBakedModel(getGeoModel().getModelResource(stub));
            if (baked == null || baked.topLevelBones().isEmpty()) {
                throw new IllegalStateException("植入体 BakedGeoModel 没有顶层骨骼");
            }

            try {
                AnimationState<ClientImplantAnimatable> state =
                        new AnimationState<>(stub, 0.0F, 0.0F, partialTick, false);
                state.setData(DataTickets.TICK, (double) tick);
                getGeoModel().handleAnimations(stub, playerId, state, partialTick);
            } catch (Throwable t) {
                // Shares the failure set with the outer catch, so after an animation failure a
                // later full render failure for the same player is not logged.
                if (RENDER_FAILURE_LOGGED.add(playerId)) {
                    LOGGER.warn("植入体动画处理失败(playerId={})，将继续渲染静态模型", playerId, t);
                }
            }

            RenderType renderType = getRenderType(stub, getTextureLocation(stub),
                    bufferSource, partialTick);
            VertexConsumer buffer = bufferSource.getBuffer(renderType);
            // Unchecked cast through List<?> so the bones can be handed to renderRecursively as
            // GeoBone.
            List<GeoBone> topLevelBones = (List<GeoBone>) (List<?>) baked.topLevelBones();
            for (GeoBone bone : topLevelBones) {
                // Each top-level bone and its children are drawn as a first pass, with no hurt
                // overlay and a white tint, leaving the texture colors unchanged.
                renderRecursively(poseStack, stub, bone, renderType, bufferSource,
                        buffer, false, partialTick, packedLight,
                        OverlayTexture.NO_OVERLAY, Color.WHITE.argbInt());
            }
            // Recorded only after every bone has been submitted; a failed render leaves the old
            // value, so the entity fallback appears about 2 ticks later.
            LAST_HAND_RENDER_TICK.put(playerId, client.level.getGameTime());
            if (RENDER_CONFIRMED.add(playerId)) {
                LOGGER.info("植入体手部模型已提交渲染：playerId={} 顶层骨骼={} mode={}",
                        playerId, topLevelBones.size(), visual.mode);
            }
        } catch (Throwable t) {
            if (RENDER_FAILURE_LOGGED.add(playerId)) {
                LOGGER.warn("植入体手部渲染失败(playerId={})，将改用实体兜底", playerId, t);
            }
        } finally {
            // Runs on every exit path so no stub stays published after the call.
            this.animatable = null;
        }
    }

    /** 应用 display 的平移（像素单位）、旋转（角度）和尺寸。 */
    private static void applyDisplay(PoseStack poseStack, HandDisplay display) {
        // Display translation is in pixels, so dividing by 16 gives blocks: -8.5 becomes -0.53125.
        poseStack.translate(display.translation[0] / 16.0F, display.translation[1] / 16.0F,
                display.translation[2] / 16.0F);
        // The three degree angles are converted to radians and applied in one XYZ rotation, after
        // the translation and before the scale.
        poseStack.mulPose(new Quaternionf().rotationXYZ(
                (float) Math.toRadians(display.rotation[0]),
                (float) Math.toRadians(display.rotation[1]),
                (float) Math.toRadians(display.rotation[2])));
        poseStack.scale(display.scale(0), display.scale(1), display.scale(2));
    }

    /**
     * 第三人称的稳定手部坐标：移到 PlayerModel 主手手臂的枢轴，再转到手持朝向。
     */
    private static void applyStableThirdPersonHandTransform(PoseStack poseStack,
                                                            PlayerModel<AbstractClientPlayer> model,
                                                            HumanoidArm arm) {
        // Only the arm's pivot position is used, not its rotation, so the model stays put while
        // the arm swings; pivots are in pixels, hence the division by 16.
        ModelPart hand = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        poseStack.translate(hand.x / 16.0F, hand.y / 16.0F, hand.z / 16.0F);
        poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        // Offset in the rotated frame: 1/16 block sideways (sign set by the arm), 0.125 along Y
        // and -0.625 along Z.
        poseStack.translate(arm == HumanoidArm.LEFT ? -0.0625F : 0.0625F, 0.125F, -0.625F);
    }

    /**
     * 第一人称的稳定手部坐标：按主手侧和装备进度放置。
     */
    private static void applyStableFirstPersonHandTransform(PoseStack poseStack, HumanoidArm arm,
                                                            float equipProgress) {
        // The sign mirrors the side offset and rotation for a left-handed main arm.
        float sign = arm == HumanoidArm.RIGHT ? 1.0F : -1.0F;
        // Equip progress moves the model down by 0.6 blocks at full progress: from -0.52 at 0 to
        // -1.12 at 1.
        poseStack.translate(sign * 0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
        poseStack.mulPose(Axis.YP.rotationDegrees(sign * 45.0F));
        poseStack.mulPose(Axis.YP.rotationDegrees(sign * -45.0F));
    }

    // ---------------------------------------------------------------------
    // 实体兜底渲染器
    // ---------------------------------------------------------------------

    /** 实体使用与手部渲染相同的 geo/动画/贴图。 */
    private static final class ImplantEntityModel extends GeoModel<ImplantEntity> {
        private static final ImplantEntityModel INSTANCE = new ImplantEntityModel();

        @Override
        public ResourceLocation getModelResource(ImplantEntity animatable) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(ImplantEntity animatable) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(ImplantEntity animatable) {
            return ANIMATION;
        }
    }

    /** ImplantEntity 的世界渲染器；手部近期没有渲染时作为兜底显示。 */
    public static final class ImplantEntityRenderer extends GeoEntityRenderer<ImplantEntity> {
        /**
         * Draws the entity at 0.35 scale with no shadow.
         */
        public ImplantEntityRenderer(EntityRendererProvider.Context context) {
            super(context, ImplantEntityModel.INSTANCE);
            withScale(0.35F);
            shadowRadius = 0.0F;
        }

        @Override
        public void render(ImplantEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                           MultiBufferSource bufferSource, int packedLight) {
            // Draws nothing until the shared cache is ready.
            if (!ensureModelCached()) return;
            // 所有者在最近 2 tick 内已经在手部渲染过时跳过，避免同时出现两份模型。
            Player owner = entity.getOwner();
            // Only owned implants can be suppressed by a recent hand render; ownerless ones always
            // draw.
            int playerId = owner != null ? owner.getId() : -entity.getId();
            Minecraft client = Minecraft.getInstance();
            if (client.level != null && owner != null) {
                Long last = LAST_HAND_RENDER_TICK.get(playerId);
                // Last hand render at 1000: ticks 1001 and 1002 skip, and from 1003 the entity
                // draws.
                if (last != null && client.level.getGameTime() - last <= 2L) {
                    return;
                }
            }
            // Logged once per key; ENTITY_FALLBACK_LOGGED is cleared with the player's other
            // state.
            if (ENTITY_FALLBACK_LOGGED.add(playerId)) {
                LOGGER.info("启用植入体实体兜底渲染：playerId={} entityId={}", playerId, entity.getId());
            }
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }

        /** 把兜底模型平移到固定的显示位置。 */
        @Override
        public void preRender(PoseStack poseStack, ImplantEntity animatable, BakedGeoModel model,
                              MultiBufferSource bufferSource, VertexConsumer buffer,
                              boolean isReRender, float partialTick, int packedLight, int packedOverlay,
                              int colour) {
            // Fixed offset in the entity's pose frame, applied before GeckoLib's own preRender.
            poseStack.translate(0.73F, 1.78F, 0.18F);
            super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }

        @Override
        public boolean shouldRender(ImplantEntity entity, Frustum frustum,
                                    double camX, double camY, double camZ) {
            Player owner = entity.getOwner();
            // Also rendered when the owner's bounding box, grown by 2 blocks on each side, is in
            // view, even if the entity's own box is not.
            return super.shouldRender(entity, frustum, camX, camY, camZ)
                    || (owner != null && frustum.isVisible(owner.getBoundingBox().inflate(2.0D)));
        }

        @Override
        public ResourceLocation getTextureLocation(ImplantEntity entity) {
            // Same texture as the hand path.
            return TEXTURE;
        }
    }
}
