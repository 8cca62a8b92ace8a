/*
 * Client-side setup for the mod: it registers renderers, model layers, particle providers, menu
 * screens, item property predicates and custom armor and hand transforms. It also draws per-frame
 * GUI and world effects. The constructor wires one-time registration listeners to the mod bus and
 * subscribes the static game-event handlers to NeoForge.EVENT_BUS. At runtime those handlers read
 * shared client flags held in GeardleHandler and the local player's rebellion effect to decide
 * what to draw or which input to suppress. Nested renderer and layer classes hold each entity's
 * textures and baked models. The lazily baked armor-model fields are the only mutable static
 * state, and they are shared by every wearer of the matching item.
 */
package cn.ixvemex.generated.netherarmy;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AnvilScreen;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HorseModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.SkeletonModel;
import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.PhantomRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.UndeadHorseRenderer;
import net.minecraft.client.renderer.entity.WitherSkeletonRenderer;
import net.minecraft.client.renderer.entity.layers.EnergySwirlLayer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.PhantomEyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.item.AnimalArmorItem;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Because of dist = Dist.CLIENT, NeoForge constructs this class only on the physical client and
 * passes it the mod event bus. Everything reachable from here is static, so the instance created
 * by the loader holds no state of its own.
 */
@Mod(value = "netherarmy", dist = Dist.CLIENT)
public final class GeneratedModClient {
    /**
     * Armor models that start out null and are baked on first request by the matching getter
     * further down. One instance then serves every entity wearing that item. Each armor callback
     * copies the current wearer's pose onto the shared instance just before returning it, so the
     * model holds whichever pose was copied last.
     */
    private static BerserkerHelmetArmorModel helmetArmorModel;
    private static MesmerizerCrownArmorModel mesmerizerCrownArmorModel;
    private static NetherCrystalHelmetArmorModel netherCrystalHelmetArmorModel;
    private static NetherCrystalChestplateArmorModel netherCrystalChestplateArmorModel;
    private static NetherCrystalLeggingsArmorModel netherCrystalLeggingsArmorModel;
    private static NetherCrystalBootsArmorModel netherCrystalBootsArmorModel;
    /**
     * Texture drawn on the floating square in onRenderGeardle, using the translucent entity render
     * type.
     */
    private static final ResourceLocation GEARDLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/misc/geardle.png");
    /**
     * Stretched across the whole GUI in onRenderGui while GeardleBlindOverlay reports the overlay
     * as shown.
     */
    private static final ResourceLocation GEARDLE_BLIND_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/misc/geardle_blind.png");
    /**
     * Background and fill textures for the replacement overlord boss bar. The blit calls in
     * onBossEventProgress treat both as 182 by 29 pixel images, and the fill is cut to width from
     * the left edge.
     */
    private static final ResourceLocation OVERLORD_BOSS_BAR_BACKGROUND = ResourceLocation.fromNamespaceAndPath(
            "netherarmy",
            "textures/gui/overlord_wither_boss_bar_background.png"
    );
    private static final ResourceLocation OVERLORD_BOSS_BAR_PROGRESS = ResourceLocation.fromNamespaceAndPath(
            "netherarmy",
            "textures/gui/overlord_wither_boss_bar_progress.png"
    );
    /**
     * Number of use ticks after which the nether crystal bow's pull property reaches 1.0. Pull is
     * elapsed use ticks divided by this value, so 5 ticks give 0.5 and 10 ticks give 1.0.
     */
    private static final float BOW_FULL_DRAW_TICKS = 10.0F;

    public GeneratedModClient(IEventBus modBus) {
        modBus.addListener(GeneratedModClient::registerLayerDefinitions);
        modBus.addListener(GeneratedModClient::registerRenderers);
        modBus.addListener(GeneratedModClient::registerParticleProviders);
        modBus.addListener(GeneratedModClient::addLegionAuraLayers);
        modBus.addListener(GeneratedModClient::registerClientExtensions);
        modBus.addListener(GeneratedModClient::registerScreens);
        modBus.addListener(GeneratedModClient::onClientSetup);
        // Passing the class object rather than an instance subscribes only static @SubscribeEvent
        // methods, which is what every handler in this class is.
        NeoForge.EVENT_BUS.register(GeneratedModClient.class);
        NeoForge.EVENT_BUS.register(GravityReversalClientHandler.class);
    }

    /**
     * Binds each menu type to the screen factory the client uses when the server opens that menu.
     * The soul shield anvil menu reuses the vanilla AnvilScreen. The explicit AnvilMenu and
     * AnvilScreen type arguments pin the generic register call to those types.
     */
    private static void registerScreens(RegisterMenuScreensEvent event) {
        event.<net.minecraft.world.inventory.AnvilMenu, AnvilScreen>register(GeneratedMod.SOUL_SHIELD_ANVIL_MENU.get(), (menu, inventory, title) -> new AnvilScreen(menu, inventory, title));
        event.register(GeneratedMod.SOULSAND_FIGURINE_MENU.get(), (menu, inventory, title) -> new SoulsandFigurineScreen(menu, inventory, title));
    }

    /**
     * Runs once after registries are filled, so the items referenced by the property predicates
     * exist by then. The setup steps run in the written order and log a line when they have
     * finished.
     */
    private static void onClientSetup(FMLClientSetupEvent event) {
        registerShieldBlockingProperty();
        registerNetherCrystalBowProperties();
        StartupWatchdog.start();
        GeneratedMod.LOGGER.info("[netherarmy] client setup done");
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        int hand = GeardleHandler.CLIENT_PENDING_GEARDLE_HAND;
        if (hand >= 0 && Minecraft.getInstance().screen == null) {
            // The field goes back to the -1 sentinel before the screen opens, so each request
            // opens the screen once rather than on every following tick.
            GeardleHandler.CLIENT_PENDING_GEARDLE_HAND = -1;
            GeardleConfirmationScreen.open(hand);
        }
        // These two ticks run on every client tick, whether or not a Geardle request was handled
        // above.
        GeardleBlindOverlay.tick();
        CarrierRollSoundHandler.tick();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player != null && minecraft.player.hasEffect(GeneratedMod.REBELLION)) {
            // Translucent tint over the whole screen while the effect is active.
            event.getGuiGraphics().fill(0, 0, event.getGuiGraphics().guiWidth(), event.getGuiGraphics().guiHeight(), 0x452C075E);
        }
        if (GeardleBlindOverlay.isShown(minecraft)) {
            GuiGraphics graphics = event.getGuiGraphics();
            // Lowers the shader color's alpha to 0.8 so the blind texture is partly see-through.
            // The reset to 1.0 afterwards is needed because the color stays set for any GUI
            // drawing that follows in the frame.
            graphics.setColor(1.0F, 1.0F, 1.0F, 0.8F);
            // Maps the whole 558 by 448 source image onto the full GUI width and height,
            // stretching it to whatever aspect ratio the window has.
            graphics.blit(GEARDLE_BLIND_TEXTURE, 0, 0, graphics.guiWidth(), graphics.guiHeight(), 0.0F, 0.0F, 558, 448, 558, 448);
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    @SubscribeEvent
    public static void onRenderGeardle(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !GeardleHandler.CLIENT_APOCALYPSE) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return;
        }
        // The square is drawn only in third-person camera modes, so it never fills the screen from
        // the player's own viewpoint.
        if (minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }
        // The partial tick lets both body yaw and position be interpolated between game ticks, so
        // the square moves smoothly with the player instead of stepping once per tick.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Body yaw is used rather than head yaw, so turning only the head leaves the square in
        // place.
        float bodyYaw = Mth.lerp(partialTick, player.yBodyRotO, player.yBodyRot);
        float yawRad = bodyYaw * Mth.DEG_TO_RAD;
        // The centre adds 1.15 up from the feet and 1.35 along (sin yaw, -cos yaw) horizontally.
        // With yaw 0 the offset is (0, 1.15, -1.35); with yaw 90 it is (1.35, 1.15, 0).
        Vec3 playerPosition = player.getPosition(partialTick);
        // Quad floats in front of the player's body at chest height.
        Vec3 center = playerPosition.add(0.0, 1.15, 0.0).add(Mth.sin(yawRad) * 1.35, 0.0, -Mth.cos(yawRad) * 1.35);
        // The pose stack for this stage is camera-relative, so the world-space centre is turned
        // into an offset from the camera before translating.
        Vec3 cameraPosition = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        // The push here pairs with the pop at the end, keeping this translation and rotation out
        // of whatever renders after this handler.
        poseStack.pushPose();
        poseStack.translate(center.x - cameraPosition.x, center.y - cameraPosition.y, center.z - cameraPosition.z);
        // Rotating by 180 minus the body yaw turns the square's local face to follow the player's
        // facing as the body turns.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // Half the side length: the square runs from -0.8 to 0.8 on local x and y, so it is 1.6
        // blocks wide and tall.
        float halfSize = 0.8F;
        // The translucent entity render type lets the texture's alpha show through.
        VertexConsumer consumer = minecraft.renderBuffers().bufferSource()
                .getBuffer(RenderType.entityTranslucent(GEARDLE_TEXTURE));
        PoseStack.Pose pose = poseStack.last();
        // Four corners with v = 1 at local y = -0.8 and v = 0 at y = 0.8, so the top row of the
        // texture sits at the top of the square. The UVs span 0 to 1 on both axes, mapping the
        // image once.
        addGeardleVertex(consumer, pose, -halfSize, -halfSize, 0.0F, 0.0F, 1.0F);
        addGeardleVertex(consumer, pose, -halfSize, halfSize, 0.0F, 0.0F, 0.0F);
        addGeardleVertex(consumer, pose, halfSize, halfSize, 0.0F, 1.0F, 0.0F);
        addGeardleVertex(consumer, pose, halfSize, -halfSize, 0.0F, 1.0F, 1.0F);
        poseStack.popPose();
    }

    /**
     * Emits one vertex with opaque white color, no hurt overlay and full-bright light, so the
     * square ignores world lighting. The normal points along local +Z. The pose transforms both
     * the position and the normal.
     */
    private static void addGeardleVertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v
    ) {
        consumer.addVertex(pose, x, y, z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }

    @SubscribeEvent
    public static void onBossEventProgress(CustomizeGuiOverlayEvent.BossEventProgress event) {
        BossEvent bossEvent = event.getBossEvent();
        if (!(bossEvent.getName().getContents() instanceof TranslatableContents contents)
                || !"entity.netherarmy.overlord_wither".equals(contents.getKey())) {
            return;
        }

        // Cancelling stops vanilla from drawing its own bar and title for this event; everything
        // drawn below takes their place.
        event.setCanceled(true);
        GuiGraphics graphics = event.getGuiGraphics();
        int x = event.getX();
        int y = event.getY();
        // Fill width in pixels from progress clamped to 0..1. Progress 0.5 gives round(91.0) = 91,
        // progress 0.004 gives round(0.728) = 1, and progress 0 or less gives 0.
        int progressWidth = Math.round(182.0F * Mth.clamp(bossEvent.getProgress(), 0.0F, 1.0F));
        // The full-width background is drawn first, so the fill lands on top of it.
        graphics.blit(OVERLORD_BOSS_BAR_BACKGROUND, x, y, 182, 29, 0.0F, 0.0F, 182, 29, 182, 29);
        // A zero-width fill is skipped, so an empty bar shows only the background.
        if (progressWidth > 0) {
            // Draws only the left progressWidth columns of the fill texture, reading from u = 0,
            // so the fill grows from left to right over the background.
            graphics.blit(OVERLORD_BOSS_BAR_PROGRESS, x, y, progressWidth, 29, 0.0F, 0.0F, progressWidth, 29, 182, 29);
        }
        // Redraw the centre emblem of the background on top of the progress fill.
        graphics.blit(OVERLORD_BOSS_BAR_BACKGROUND, x + 82, y, 18, 29, 82.0F, 0.0F, 18, 29, 182, 29);

        // The title is centred at x + 91, half the 182-pixel width, and drawn 9 pixels above the
        // bar's top edge in white without shadow.
        Font font = Minecraft.getInstance().font;
        graphics.drawString(font, bossEvent.getName(), x + 91 - font.width(bossEvent.getName()) / 2, y - 9, 0xffffff, false);
        // Moves the next boss bar down 32 pixels, which clears this bar's 29-pixel height.
        event.setIncrement(32);
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        if (!event.getEntity().hasEffect(GeneratedMod.REBELLION)) {
            return;
        }
        Input input = event.getInput();
        // Both the impulses and the booleans are cleared. Zeroing the impulses alone would still
        // leave the jumping and shiftKeyDown flags set from the keys.
        input.leftImpulse = 0.0F;
        input.forwardImpulse = 0.0F;
        input.up = false;
        input.down = false;
        input.left = false;
        input.right = false;
        input.jumping = false;
        input.shiftKeyDown = false;
    }

    /**
     * The outer lambda receives the particle type's sprite set once at registration. The inner
     * lambda builds a SpellCardRulesParticle for each spawn with that sprite set and the spawn
     * position and velocity. The particle options argument is not read.
     */
    private static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(
                GeneratedMod.SPELL_CARD_RULES_PARTICLE.get(),
                sprites -> (options, level, x, y, z, vx, vy, vz) -> new SpellCardRulesParticle(level, x, y, z, vx, vy, vz, sprites)
        );
    }

    /**
     * Pairs each model layer location with its mesh factory. A layer must be registered here
     * before a renderer constructor or an armor getter bakes it with bakeLayer, or baking fails.
     * Some models register separate inner and outer armor layers. OverlordWitherModel registers
     * its ARMOR_LAYER with the same createBodyLayer factory as its main LAYER.
     */
    private static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BerserkerModel.LAYER, BerserkerModel::createBodyLayer);
        event.registerLayerDefinition(BedserkerModel.LAYER, BedserkerModel::createBodyLayer);
        event.registerLayerDefinition(DullahanBodyModel.LAYER, DullahanBodyModel::createBodyLayer);
        event.registerLayerDefinition(DullahanHeadModel.LAYER, DullahanHeadModel::createBodyLayer);
        event.registerLayerDefinition(DullahanHeadArmorModel.LAYER, DullahanHeadArmorModel::createBodyLayer);
        event.registerLayerDefinition(DullahanCrystalHelmetArmorModel.LAYER, DullahanCrystalHelmetArmorModel::createBodyLayer);
        event.registerLayerDefinition(BerserkerHelmetArmorModel.LAYER, BerserkerHelmetArmorModel::createBodyLayer);
        event.registerLayerDefinition(MesmerizerCrownArmorModel.LAYER, MesmerizerCrownArmorModel::createBodyLayer);
        event.registerLayerDefinition(NetherCrystalHelmetArmorModel.LAYER, NetherCrystalHelmetArmorModel::createBodyLayer);
        event.registerLayerDefinition(NetherCrystalChestplateArmorModel.LAYER, NetherCrystalChestplateArmorModel::createBodyLayer);
        event.registerLayerDefinition(NetherCrystalLeggingsArmorModel.LAYER, NetherCrystalLeggingsArmorModel::createBodyLayer);
        event.registerLayerDefinition(NetherCrystalBootsArmorModel.LAYER, NetherCrystalBootsArmorModel::createBodyLayer);
        event.registerLayerDefinition(WitherZombieModel.LAYER, WitherZombieModel::createBodyLayer);
        event.registerLayerDefinition(EmberboneModel.LAYER, EmberboneModel::createBodyLayer);
        event.registerLayerDefinition(WitherServantModel.LAYER, WitherServantModel::createBodyLayer);
        event.registerLayerDefinition(WitherServantModel.INNER_ARMOR, WitherServantModel::createInnerArmorLayer);
        event.registerLayerDefinition(WitherServantModel.OUTER_ARMOR, WitherServantModel::createOuterArmorLayer);
        event.registerLayerDefinition(SuppressorModel.LAYER, SuppressorModel::createBodyLayer);
        event.registerLayerDefinition(SuppressorModel.INNER_ARMOR, SuppressorModel::createInnerArmorLayer);
        event.registerLayerDefinition(SuppressorModel.OUTER_ARMOR, SuppressorModel::createOuterArmorLayer);
        event.registerLayerDefinition(ImmortalWarriorModel.LAYER, ImmortalWarriorModel::createBodyLayer);
        event.registerLayerDefinition(NetherCourierModel.LAYER, NetherCourierModel::createBodyLayer);
        event.registerLayerDefinition(NetherCarrierModel.LAYER, NetherCarrierModel::createBodyLayer);
        event.registerLayerDefinition(NetherCourierArmorModel.LAYER, NetherCourierArmorModel::createBodyLayer);
        event.registerLayerDefinition(HeadDominatorModel.LAYER, HeadDominatorModel::createBodyLayer);
        event.registerLayerDefinition(HeadDominatorStaffModel.LAYER, HeadDominatorStaffModel::createBodyLayer);
        event.registerLayerDefinition(HeadDominatorCapeModel.LAYER, HeadDominatorCapeModel::createBodyLayer);
        event.registerLayerDefinition(HackerModel.LAYER, HackerModel::createBodyLayer);
        event.registerLayerDefinition(HackerClothesModel.LAYER, HackerClothesModel::createBodyLayer);
        event.registerLayerDefinition(WitherGhostModel.LAYER, WitherGhostModel::createBodyLayer);
        event.registerLayerDefinition(ShadowApostleModel.LAYER, ShadowApostleModel::createBodyLayer);
        event.registerLayerDefinition(OverlordWitherModel.LAYER, OverlordWitherModel::createBodyLayer);
        event.registerLayerDefinition(OverlordWitherModel.ARMOR_LAYER, OverlordWitherModel::createBodyLayer);
        event.registerLayerDefinition(OverlordWitherSkullModel.LAYER, OverlordWitherSkullModel::createBodyLayer);
        event.registerLayerDefinition(SoulsandFigurineModel.LAYER, SoulsandFigurineModel::createBodyLayer);
        event.registerLayerDefinition(SoulsandFigurineModel.INNER_ARMOR, SoulsandFigurineModel::createInnerArmorLayer);
        event.registerLayerDefinition(SoulsandFigurineModel.OUTER_ARMOR, SoulsandFigurineModel::createOuterArmorLayer);
        event.registerLayerDefinition(WitherArchmageModel.LAYER, WitherArchmageModel::createBodyLayer);
        event.registerLayerDefinition(WitherHammerSoldierModel.LAYER, WitherHammerSoldierModel::createBodyLayer);
        event.registerLayerDefinition(SoulMeteoriteModel.LAYER, SoulMeteoriteModel::createBodyLayer);
    }

    /**
     * Binds each entity type to a renderer factory that the game calls when renderers are built.
     * One renderer class can serve several types: IMMORTAL_WARRIOR_REMAINS shares
     * ImmortalWarriorRenderer with IMMORTAL_WARRIOR. Projectile-like types reuse
     * ThrownItemRenderer, which draws the entity's item.
     */
    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GeneratedMod.BEDSERKER.get(), BedserkerRenderer::new);
        event.registerEntityRenderer(GeneratedMod.BERSERKER.get(), BerserkerRenderer::new);
        event.registerEntityRenderer(GeneratedMod.NETHER_HUNTER.get(), NetherHunterRenderer::new);
        event.registerEntityRenderer(GeneratedMod.DULLAHAN_BODY.get(), DullahanBodyRenderer::new);
        event.registerEntityRenderer(GeneratedMod.DULLAHAN_HEAD.get(), DullahanHeadRenderer::new);
        event.registerEntityRenderer(GeneratedMod.DULLAHAN_HORSE.get(), DullahanHorseRenderer::new);
        event.registerEntityRenderer(GeneratedMod.BLITZ_DULLAHAN_BODY.get(), BlitzDullahanBodyRenderer::new);
        event.registerEntityRenderer(GeneratedMod.BLITZ_DULLAHAN_HEAD.get(), BlitzDullahanHeadRenderer::new);
        event.registerEntityRenderer(GeneratedMod.BLITZ_DULLAHAN_HORSE.get(), BlitzDullahanHorseRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MESMERIZER.get(), MesmerizerRenderer::new);
        // ThrownItemRenderer arguments are scale and full brightness: this orb renders at half
        // size and ignores world light.
        event.registerEntityRenderer(
                GeneratedMod.MESMERIZER_ORB.get(),
                context -> new ThrownItemRenderer<>(context, 0.5F, true)
        );
        event.registerEntityRenderer(GeneratedMod.WITHERPHANTOM.get(), WitherphantomRenderer::new);
        event.registerEntityRenderer(GeneratedMod.WITHER_ZOMBIE.get(), WitherZombieRenderer::new);
        event.registerEntityRenderer(GeneratedMod.EMBERBONE.get(), EmberboneRenderer::new);
        event.registerEntityRenderer(GeneratedMod.WITHER_SERVANT.get(), WitherServantRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SUPPRESSOR.get(), SuppressorRenderer::new);
        event.registerEntityRenderer(GeneratedMod.IMMORTAL_WARRIOR.get(), ImmortalWarriorRenderer::new);
        event.registerEntityRenderer(GeneratedMod.IMMORTAL_WARRIOR_REMAINS.get(), ImmortalWarriorRenderer::new);
        event.registerEntityRenderer(GeneratedMod.NETHER_COURIER.get(), NetherCourierRenderer::new);
        event.registerEntityRenderer(GeneratedMod.NETHER_CARRIER.get(), NetherCarrierRenderer::new);
        event.registerEntityRenderer(GeneratedMod.HEAD_DOMINATOR.get(), HeadDominatorRenderer::new);
        event.registerEntityRenderer(GeneratedMod.HACKER.get(), HackerRenderer::new);
        event.registerEntityRenderer(GeneratedMod.WITHER_GHOST.get(), WitherGhostRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SHADOW_APOSTLE.get(), ShadowApostleRenderer::new);
        // Same item-sprite renderer at 0.75 scale and full brightness.
        event.registerEntityRenderer(
                GeneratedMod.WITHER_CHARGE.get(),
                context -> new ThrownItemRenderer<>(context, 0.75F, true)
        );
        // Same item-sprite renderer, drawn larger at 1.25 scale and full brightness.
        event.registerEntityRenderer(
                GeneratedMod.HOLY_BOMB.get(),
                context -> new ThrownItemRenderer<>(context, 1.25F, true)
        );
        event.registerEntityRenderer(GeneratedMod.OVERLORD_WITHER.get(), OverlordWitherRenderer::new);
        event.registerEntityRenderer(GeneratedMod.OVERLORD_WITHER_SKULL.get(), OverlordWitherSkullRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SOULSAND_FIGURINE.get(), SoulFigurineRenderer::new);
        event.registerEntityRenderer(GeneratedMod.NETHER_CARRIER_HITBOX.get(), CarrierHitboxRenderer::new);
        event.registerEntityRenderer(GeneratedMod.WITHER_ARCHMAGE.get(), WitherArchmageRenderer::new);
        event.registerEntityRenderer(GeneratedMod.WITHER_HAMMER_SOLDIER.get(), WitherHammerSoldierRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SOUL_METEORITE.get(), SoulMeteoriteRenderer::new);
    }

    /**
     * Runs after renderers are created and attaches the aura ring layer to every living-entity
     * renderer for the types the event lists, vanilla ones included. Renderers that are not
     * LivingEntityRenderer fail the instanceof check and get nothing.
     */
    private static void addLegionAuraLayers(EntityRenderersEvent.AddLayers event) {
        for (EntityType<?> type : event.getEntityTypes()) {
            if (event.getRenderer(type) instanceof LivingEntityRenderer<?, ?> renderer) {
                addAuraRingLayer(renderer);
            }
        }
    }

    /**
     * Generic helper that captures the wildcard renderer from the loop as concrete T and M, so the
     * new LegionAuraRingLayer type-checks against the renderer's addLayer.
     */
    private static <T extends LivingEntity, M extends EntityModel<T>> void addAuraRingLayer(LivingEntityRenderer<T, M> renderer) {
        renderer.addLayer(new LegionAuraRingLayer<>(renderer));
    }

    /**
     * Six armor items each get an extension that returns their custom model in place of the
     * default humanoid armor model. The battle axe gets a custom first-person hand transform
     * instead.
     */
    private static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(
                            LivingEntity entity,
                            ItemStack itemStack,
                            EquipmentSlot equipmentSlot,
                            HumanoidModel original
                    ) {
                        // Uses the shared lazily baked model. copyPropertiesTo carries the
                        // wearer's current humanoid pose and flags from the original model onto it
                        // before the armor layer renders, so the helmet follows the head even
                        // though one instance serves every wearer.
                        BerserkerHelmetArmorModel model = GeneratedModClient.getHelmetArmorModel();
                        original.copyPropertiesTo(model);
                        return model;
                    }
                },
                GeneratedMod.BERSERKER_HELMET.get()
        );
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(
                            LivingEntity entity,
                            ItemStack itemStack,
                            EquipmentSlot equipmentSlot,
                            HumanoidModel original
                    ) {
                        MesmerizerCrownArmorModel model = GeneratedModClient.getMesmerizerCrownArmorModel();
                        original.copyPropertiesTo(model);
                        return model;
                    }
                },
                GeneratedMod.MESMERIZER_CROWN.get()
        );
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(
                            LivingEntity entity,
                            ItemStack itemStack,
                            EquipmentSlot equipmentSlot,
                            HumanoidModel original
                    ) {
                        NetherCrystalHelmetArmorModel model = GeneratedModClient.getNetherCrystalHelmetArmorModel();
                        original.copyPropertiesTo(model);
                        return model;
                    }
                },
                GeneratedMod.NETHER_CRYSTAL_HELMET.get()
        );
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(
                            LivingEntity entity,
                            ItemStack itemStack,
                            EquipmentSlot equipmentSlot,
                            HumanoidModel original
                    ) {
                        NetherCrystalChestplateArmorModel model = GeneratedModClient.getNetherCrystalChestplateArmorModel();
                        original.copyPropertiesTo(model);
                        return model;
                    }
                },
                GeneratedMod.NETHER_CRYSTAL_CHESTPLATE.get()
        );
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(
                            LivingEntity entity,
                            ItemStack itemStack,
                            EquipmentSlot equipmentSlot,
                            HumanoidModel original
                    ) {
                        NetherCrystalLeggingsArmorModel model = GeneratedModClient.getNetherCrystalLeggingsArmorModel();
                        original.copyPropertiesTo(model);
                        return model;
                    }
                },
                GeneratedMod.NETHER_CRYSTAL_LEGGINGS.get()
        );
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public HumanoidModel<?> getHumanoidArmorModel(
                            LivingEntity entity,
                            ItemStack itemStack,
                            EquipmentSlot equipmentSlot,
                            HumanoidModel original
                    ) {
                        NetherCrystalBootsArmorModel model = GeneratedModClient.getNetherCrystalBootsArmorModel();
                        original.copyPropertiesTo(model);
                        return model;
                    }
                },
                GeneratedMod.NETHER_CRYSTAL_BOOTS.get()
        );
        // Replaces the first-person placement of DISHA_BATTLE_AXE in the hand. Returning true at
        // the end tells the renderer that this transform was applied, so the default placement is
        // skipped.
        event.registerItem(
                new IClientItemExtensions() {
                    @Override
                    public boolean applyForgeHandTransform(
                            PoseStack poseStack,
                            LocalPlayer player,
                            HumanoidArm arm,
                            ItemStack itemInHand,
                            float partialTick,
                            float equipProcess,
                            float swingProcess
                    ) {
                        // side mirrors the x offsets and yaw angles for the left hand: +1 for the
                        // right arm, -1 for the left.
                        int side = arm == HumanoidArm.RIGHT ? 1 : -1;
                        // f and f1 are swing curves over swingProcess from 0 to 1. At 0 both are
                        // 0. At 0.5, f = sin(0.25π) ≈ 0.71 and f1 = sin(0.707π) ≈ 0.80. At 1 both
                        // fall back to 0, so the axe ends the swing at rest.
                        float f = Mth.sin(swingProcess * swingProcess * Mth.PI);
                        float f1 = Mth.sin(Mth.sqrt(swingProcess) * Mth.PI);
                        // Swing offset. At swingProcess 0 every term is 0. At 0.5 the z term is
                        // -0.2·sin(0.5π) − 0.80 ≈ -1.0, pushing the axe forward, and x shifts by
                        // about -0.32·side.
                        poseStack.translate(side * -0.4F * f1, 0.2F * Mth.sin(Mth.sqrt(swingProcess) * Mth.PI * 2.0F), -0.2F * Mth.sin(swingProcess * Mth.PI) - 1.0F * f1);
                        // Base hand position. equipProcess lowers the item by up to 0.6 while it
                        // is being equipped. At rest with equipProcess 0 the offset is (0.56·side,
                        // -0.52, -0.72).
                        poseStack.translate(side * 0.56F, -0.52F + equipProcess * -0.6F, -0.72F);
                        // At rest this 45° yaw and the -45° yaw below cancel, since the Z and X
                        // rotations between them are 0. Mid-swing, f and f1 shrink the first yaw,
                        // and the X rotation tilts the axe by up to 70° as f1 peaks.
                        poseStack.mulPose(Axis.YP.rotationDegrees(side * (45.0F + f * -20.0F + f1 * -20.0F)));
                        poseStack.mulPose(Axis.ZP.rotationDegrees(side * f1 * -15.0F));
                        poseStack.mulPose(Axis.XP.rotationDegrees(f1 * -70.0F));
                        poseStack.mulPose(Axis.YP.rotationDegrees(side * -45.0F));
                        return true;
                    }
                },
                GeneratedMod.DISHA_BATTLE_AXE.get()
        );
    }

    /**
     * Feeds the blocking predicate that shield item models read. It returns 1.0 only while the
     * holder is using this exact stack, compared by reference, so a second shield held in the
     * other hand stays at 0.
     */
    private static void registerShieldBlockingProperty() {
        ItemProperties.register(
                GeneratedMod.SOUL_SHIELD.get(),
                ResourceLocation.withDefaultNamespace("blocking"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F
        );
    }

    /**
     * Registers pull and pulling, the two predicates bow item models use to choose their draw
     * frames.
     */
    private static void registerNetherCrystalBowProperties() {
        ItemProperties.register(
                GeneratedMod.NETHER_CRYSTAL_BOW.get(),
                ResourceLocation.withDefaultNamespace("pull"),
                (stack, level, entity, seed) -> {
                    // No holder, or a holder whose current use item is a different stack instance,
                    // gives 0 pull.
                    if (entity == null || entity.getUseItem() != stack) {
                        return 0.0F;
                    }
                    // Elapsed use ticks are the stack's total use duration minus the remaining
                    // ticks. If the duration is 100 and 95 ticks remain, 5 ticks have elapsed and
                    // pull is 5 / 10 = 0.5; at 90 remaining it reaches 1.0.
                    return (stack.getUseDuration(entity) - entity.getUseItemRemainingTicks()) / BOW_FULL_DRAW_TICKS;
                }
        );
        ItemProperties.register(
                GeneratedMod.NETHER_CRYSTAL_BOW.get(),
                ResourceLocation.withDefaultNamespace("pulling"),
                (stack, level, entity, seed) -> entity != null && entity.isUsingItem() && entity.getUseItem() == stack ? 1.0F : 0.0F
        );
    }

    /**
     * Baked from the client's entity model set on the first armor callback rather than at
     * construction. Later calls return the same instance, so every wearer shares it.
     */
    private static BerserkerHelmetArmorModel getHelmetArmorModel() {
        if (helmetArmorModel == null) {
            helmetArmorModel = new BerserkerHelmetArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(BerserkerHelmetArmorModel.LAYER));
        }
        return helmetArmorModel;
    }

    private static MesmerizerCrownArmorModel getMesmerizerCrownArmorModel() {
        if (mesmerizerCrownArmorModel == null) {
            mesmerizerCrownArmorModel = new MesmerizerCrownArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(MesmerizerCrownArmorModel.LAYER));
        }
        return mesmerizerCrownArmorModel;
    }

    private static NetherCrystalHelmetArmorModel getNetherCrystalHelmetArmorModel() {
        if (netherCrystalHelmetArmorModel == null) {
            netherCrystalHelmetArmorModel = new NetherCrystalHelmetArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(NetherCrystalHelmetArmorModel.LAYER));
        }
        return netherCrystalHelmetArmorModel;
    }

    private static NetherCrystalChestplateArmorModel getNetherCrystalChestplateArmorModel() {
        if (netherCrystalChestplateArmorModel == null) {
            netherCrystalChestplateArmorModel = new NetherCrystalChestplateArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(NetherCrystalChestplateArmorModel.LAYER));
        }
        return netherCrystalChestplateArmorModel;
    }

    private static NetherCrystalLeggingsArmorModel getNetherCrystalLeggingsArmorModel() {
        if (netherCrystalLeggingsArmorModel == null) {
            netherCrystalLeggingsArmorModel = new NetherCrystalLeggingsArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(NetherCrystalLeggingsArmorModel.LAYER));
        }
        return netherCrystalLeggingsArmorModel;
    }

    private static NetherCrystalBootsArmorModel getNetherCrystalBootsArmorModel() {
        if (netherCrystalBootsArmorModel == null) {
            netherCrystalBootsArmorModel = new NetherCrystalBootsArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(NetherCrystalBootsArmorModel.LAYER));
        }
        return netherCrystalBootsArmorModel;
    }

    /**
     * Plain entity renderer that draws the meteorite model with one fixed texture. It has no
     * layers and no living-entity pose or animation setup.
     */
    private static final class SoulMeteoriteRenderer extends EntityRenderer<SoulMeteorite> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/soul_meteorite.png");
        private final SoulMeteoriteModel model;

        private SoulMeteoriteRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.model = new SoulMeteoriteModel(context.bakeLayer(SoulMeteoriteModel.LAYER));
        }

        /**
         * Forcing block light to 15 makes the meteorite look self-lit wherever it is; sky light
         * still comes from the world through packedLight.
         */
        @Override
        protected int getBlockLightLevel(SoulMeteorite entity, BlockPos pos) {
            return 15;
        }

        @Override
        public void render(SoulMeteorite entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
            poseStack.pushPose();
            // Flips x and y the way living renderers do, so the model's y-down layout renders
            // upright.
            poseStack.scale(-1.0F, -1.0F, 1.0F);
            // A color of -1 is opaque white, so the texture is drawn without tint.
            this.model.renderToBuffer(
                    poseStack,
                    bufferSource.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                    packedLight,
                    OverlayTexture.NO_OVERLAY,
                    -1
            );
            poseStack.popPose();
            // Called after popPose, so the base renderer's extras, such as the name tag, use the
            // unflipped pose.
            super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        }

        @Override
        public ResourceLocation getTextureLocation(SoulMeteorite entity) {
            return TEXTURE;
        }
    }

    /**
     * Mob renderer for the hammer soldier: a custom model, a 0.6 shadow radius, 1.45 scale and a
     * glow layer.
     */
    private static final class WitherHammerSoldierRenderer
            extends MobRenderer<WitherHammerSoldier, WitherHammerSoldierModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/wither_hammer_soldier.png"
        );
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/wither_hammer_soldier_glow.png"
        );

        private WitherHammerSoldierRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherHammerSoldierModel(context.bakeLayer(WitherHammerSoldierModel.LAYER)), 0.6F);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        public void render(
                WitherHammerSoldier entity,
                float entityYaw,
                float partialTick,
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight
        ) {
            // Hands this frame's partial tick to the model before super.render poses and draws it,
            // so the value is available during setupAnim.
            this.model.setPartialTick(partialTick);
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }

        @Override
        protected void scale(WitherHammerSoldier entity, PoseStack poseStack, float partialTick) {
            // The scale is applied inside the pose that layers also use, so the glow layer grows
            // with the body.
            poseStack.scale(1.45F, 1.45F, 1.45F);
        }

        @Override
        public ResourceLocation getTextureLocation(WitherHammerSoldier entity) {
            return TEXTURE;
        }
    }

    /**
     * Archmage renderer with its own model, a 0.5 shadow, 1.2 scale and a glow layer; the texture
     * does not depend on entity state.
     */
    private static final class WitherArchmageRenderer extends MobRenderer<WitherArchmage, WitherArchmageModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/wither_archmage.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/wither_archmage_glow.png");

        private WitherArchmageRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherArchmageModel(context.bakeLayer(WitherArchmageModel.LAYER)), 0.5F);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        protected void scale(WitherArchmage entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(WitherArchmage entity) {
            return TEXTURE;
        }
    }

    /**
     * Humanoid renderer whose armor layer uses two more bakes of the figurine model, the inner and
     * outer armor layers, each built with the true flag.
     */
    private static final class SoulFigurineRenderer extends HumanoidMobRenderer<SoulsandFigurine, SoulsandFigurineModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/soulsand_figurine.png");

        private SoulFigurineRenderer(EntityRendererProvider.Context context) {
            super(context, new SoulsandFigurineModel(context.bakeLayer(SoulsandFigurineModel.LAYER)), 0.5F);
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    new SoulsandFigurineModel(context.bakeLayer(SoulsandFigurineModel.INNER_ARMOR), true),
                    new SoulsandFigurineModel(context.bakeLayer(SoulsandFigurineModel.OUTER_ARMOR), true),
                    context.getModelManager()
            ));
        }

        @Override
        public ResourceLocation getTextureLocation(SoulsandFigurine entity) {
            return TEXTURE;
        }
    }

    /**
     * Courier renderer with three layers added in order: its own armor shell, worn armor using
     * wither skeleton layouts, and a held-item layer that replaces the default one. The armor
     * model is baked once per renderer.
     */
    private static final class NetherCourierRenderer extends HumanoidMobRenderer<NetherCourier, NetherCourierModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/nether_courier.png");
        private static final ResourceLocation ARMOR_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/nether_courier_armor.png");
        private final NetherCourierArmorModel armorModel;

        private NetherCourierRenderer(EntityRendererProvider.Context context) {
            super(context, new NetherCourierModel(context.bakeLayer(NetherCourierModel.LAYER)), 0.5F);
            this.armorModel = new NetherCourierArmorModel(context.bakeLayer(NetherCourierArmorModel.LAYER));
            this.addLayer(new RenderLayer<>(this) {
                @Override
                public void render(
                        PoseStack poseStack,
                        MultiBufferSource buffer,
                        int packedLight,
                        NetherCourier entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch
                ) {
                    // Copies pose properties from the body model first, then setupAnim recomputes
                    // limb angles from this frame's inputs, so the shell moves with the body.
                    this.getParentModel().copyPropertiesTo(NetherCourierRenderer.this.armorModel);
                    NetherCourierRenderer.this.armorModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                    // The armor cutout render type without culling draws the shell's texture with
                    // its transparent pixels cut out.
                    NetherCourierRenderer.this.armorModel.renderToBuffer(
                            poseStack,
                            buffer.getBuffer(RenderType.armorCutoutNoCull(ARMOR_TEXTURE)),
                            packedLight,
                            OverlayTexture.NO_OVERLAY,
                            -1
                    );
                }
            });
            // Vanilla wither skeleton armor layouts wrapped in CourierWornArmorModel, which is
            // typed for NetherCourier so HumanoidArmorLayer accepts them for this renderer.
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    new CourierWornArmorModel(context.bakeLayer(ModelLayers.WITHER_SKELETON_INNER_ARMOR)),
                    new CourierWornArmorModel(context.bakeLayer(ModelLayers.WITHER_SKELETON_OUTER_ARMOR)),
                    context.getModelManager()
            ));
            // Swap the default held-item layer for one that offsets items to fit the courier's arms.
            this.layers.removeIf(layer -> layer instanceof ItemInHandLayer<?, ?>);
            // The replacement held-item layer is added last, so held items draw after both armor
            // layers. This matches the slot the removed default layer would otherwise have filled.
            this.addLayer(new CourierItemInHandLayer(this, context.getItemInHandRenderer()));
        }

        @Override
        protected void scale(NetherCourier entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(NetherCourier entity) {
            return TEXTURE;
        }
    }

    /**
     * Carries no behavior of its own; it only fixes HumanoidModel's type argument to NetherCourier
     * for the armor layer above.
     */
    private static final class CourierWornArmorModel extends HumanoidModel<NetherCourier> {
        private CourierWornArmorModel(ModelPart root) {
            super(root);
        }
    }

    /**
     * Held-item layer that moves items one sixteenth of a block along x before handing off to the
     * default item-in-hand rendering.
     */
    private static final class CourierItemInHandLayer extends ItemInHandLayer<NetherCourier, NetherCourierModel> {
        private CourierItemInHandLayer(
                RenderLayerParent<NetherCourier, NetherCourierModel> parent,
                ItemInHandRenderer itemInHandRenderer
        ) {
            super(parent, itemInHandRenderer);
        }

        @Override
        protected void renderArmWithItem(
                LivingEntity entity,
                ItemStack stack,
                ItemDisplayContext displayContext,
                HumanoidArm arm,
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight
        ) {
            // An empty hand returns before pushPose, so no push is left without its matching pop.
            if (stack.isEmpty()) {
                return;
            }
            poseStack.pushPose();
            // The sign depends on the arm: +0.0625 for the right and -0.0625 for the left, so both
            // hands shift by the same amount in mirrored directions.
            poseStack.translate(arm == HumanoidArm.RIGHT ? 0.0625F : -0.0625F, 0.0F, 0.0F);
            super.renderArmWithItem(entity, stack, displayContext, arm, poseStack, buffer, packedLight);
            poseStack.popPose();
        }
    }

    /**
     * Humanoid renderer with its own armor layouts and a glow layer. The glow layer is added after
     * the armor layer, so it draws on top of worn armor.
     */
    private static final class SuppressorRenderer extends HumanoidMobRenderer<Suppressor, SuppressorModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/suppressor.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/suppressor_glow.png");

        private SuppressorRenderer(EntityRendererProvider.Context context) {
            super(context, new SuppressorModel(context.bakeLayer(SuppressorModel.LAYER)), 0.5F);
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    new SuppressorModel(context.bakeLayer(SuppressorModel.INNER_ARMOR)),
                    new SuppressorModel(context.bakeLayer(SuppressorModel.OUTER_ARMOR)),
                    context.getModelManager()
            ));
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        protected void scale(Suppressor entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(Suppressor entity) {
            return TEXTURE;
        }
    }

    /**
     * Large mob renderer with a 1.6 shadow radius and a single texture.
     */
    private static final class NetherCarrierRenderer extends MobRenderer<NetherCarrier, NetherCarrierModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/nether_carrier.png");

        private NetherCarrierRenderer(EntityRendererProvider.Context context) {
            super(context, new NetherCarrierModel(context.bakeLayer(NetherCarrierModel.LAYER)), 1.6F);
        }

        @Override
        public void render(
                NetherCarrier entity,
                float entityYaw,
                float partialTick,
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight
        ) {
            // Suppress the red hurt flash.
            entity.hurtTime = 0;
            // hurtTime is set to 0 on the client entity before super.render on every frame, so the
            // renderer finds no recent hurt and draws no damage overlay. The value is written on
            // the entity itself, so any client code that reads hurtTime later in the frame also
            // sees 0.
            super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        }

        @Override
        public ResourceLocation getTextureLocation(NetherCarrier entity) {
            return TEXTURE;
        }
    }

    /**
     * Skeleton renderer with a custom model and the vanilla wither skeleton armor layouts. It
     * serves both the warrior type and its remains type.
     */
    private static final class ImmortalWarriorRenderer extends SkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/immortal_warrior.png");

        private ImmortalWarriorRenderer(EntityRendererProvider.Context context) {
            super(context, ModelLayers.WITHER_SKELETON_INNER_ARMOR, ModelLayers.WITHER_SKELETON_OUTER_ARMOR, new ImmortalWarriorModel(context.bakeLayer(ImmortalWarriorModel.LAYER)));
        }

        /**
         * Enlarges the model by 1.2 on all three axes.
         */
        protected void scale(LivingEntity entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        /**
         * When the body is visible and not translucent, it returns a cutout type with this
         * texture, which culls back faces. Translucent, invisible or outline-only cases fall back
         * to the parent's choice.
         */
        @Override
        protected RenderType getRenderType(LivingEntity entity, boolean showBody, boolean translucent, boolean showOutline) {
            if (showBody && !translucent) {
                return RenderType.entityCutout(TEXTURE);
            }

            return super.getRenderType(entity, showBody, translucent, showOutline);
        }

        /**
         * Typed on AbstractSkeleton to match SkeletonRenderer's generic parameter; it returns the
         * same texture for any entity.
         */
        public ResourceLocation getTextureLocation(AbstractSkeleton entity) {
            return TEXTURE;
        }
    }

    /**
     * Skeleton renderer with the berserker model, wither skeleton armor layouts, a 1.2 scale and a
     * glow layer.
     */
    private static final class BerserkerRenderer extends SkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/berserker.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/berserker_glow.png");

        private BerserkerRenderer(EntityRendererProvider.Context context) {
            super(context, ModelLayers.WITHER_SKELETON_INNER_ARMOR, ModelLayers.WITHER_SKELETON_OUTER_ARMOR, new BerserkerModel(context.bakeLayer(BerserkerModel.LAYER)));
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        protected void scale(LivingEntity entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        public ResourceLocation getTextureLocation(AbstractSkeleton entity) {
            return TEXTURE;
        }
    }

    private static final class MesmerizerRenderer extends WitherSkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/mesmerizer.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/mesmerizer_glow.png");

        private MesmerizerRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        public ResourceLocation getTextureLocation(WitherSkeleton entity) {
            return TEXTURE;
        }
    }

    private static final class NetherHunterRenderer extends WitherSkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/nether_hunter.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/nether_hunter_glow.png");

        private NetherHunterRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        public ResourceLocation getTextureLocation(WitherSkeleton entity) {
            return TEXTURE;
        }
    }

    /**
     * The flash layer is added after the glow layer, so the red flash draws over the glowing
     * parts.
     */
    private static final class BedserkerRenderer extends SkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/bedserker.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/bedserker_glow.png");

        private BedserkerRenderer(EntityRendererProvider.Context context) {
            super(context, ModelLayers.WITHER_SKELETON_INNER_ARMOR, ModelLayers.WITHER_SKELETON_OUTER_ARMOR, new BedserkerModel(context.bakeLayer(BedserkerModel.LAYER)));
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
            this.addLayer(new BedserkerFlashLayer(this));
        }

        protected void scale(LivingEntity entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        public ResourceLocation getTextureLocation(AbstractSkeleton entity) {
            return TEXTURE;
        }
    }

    /**
     * Extra pass that tints the Bedserker red on the frames where the entity asks for it.
     */
    private static final class BedserkerFlashLayer extends RenderLayer<WitherSkeleton, SkeletonModel<WitherSkeleton>> {
        private BedserkerFlashLayer(RenderLayerParent<WitherSkeleton, SkeletonModel<WitherSkeleton>> parent) {
            super(parent);
        }

        @Override
        public void render(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                WitherSkeleton entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // Only a Bedserker that reports a flash for this partial tick draws anything; any
            // other entity reaching this layer returns at once.
            if (!(entity instanceof Bedserker bedserker) || !bedserker.shouldRenderRedFlash(partialTick)) {
                return;
            }

            // Redraws the parent model with the Bedserker base texture, a fixed packed light value
            // instead of packedLight and a fixed ARGB tint, so the flash looks the same in light
            // and dark places.
            this.getParentModel().renderToBuffer(
                    poseStack,
                    buffer.getBuffer(RenderType.entityCutoutNoCull(BedserkerRenderer.TEXTURE)),
                    15728640,
                    OverlayTexture.NO_OVERLAY,
                    0xFFFF3030
            );
        }
    }

    /**
     * Wither skeleton renderer that swaps in the dullahan body model after construction and
     * applies a 1.2 scale.
     */
    private static final class DullahanBodyRenderer extends WitherSkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/dullahan_body.png");

        private DullahanBodyRenderer(EntityRendererProvider.Context context) {
            super(context);
            // Overwrites the model the wither skeleton constructor installed. Layers the parent
            // already added read the model through getParentModel, so they follow the new body;
            // the armor models those layers own are unchanged.
            this.model = new DullahanBodyModel(context.bakeLayer(DullahanBodyModel.LAYER));
        }

        @Override
        protected void scale(WitherSkeleton entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(WitherSkeleton entity) {
            return TEXTURE;
        }
    }

    /**
     * Same body model swap as DullahanBodyRenderer, with blitz textures and an added glow layer.
     */
    private static final class BlitzDullahanBodyRenderer extends WitherSkeletonRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/blitz_dullahan_body.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/blitz_dullahan_body_glow.png");

        private BlitzDullahanBodyRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.model = new DullahanBodyModel(context.bakeLayer(DullahanBodyModel.LAYER));
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        protected void scale(WitherSkeleton entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(WitherSkeleton entity) {
            return TEXTURE;
        }
    }

    /**
     * Renderer for the detached head entity, with a small 0.25 shadow. It adds a glow layer, then
     * a head armor layer that selects a model by the item worn.
     */
    private static final class DullahanHeadRenderer extends MobRenderer<DullahanHead, DullahanHeadModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/dullahan_head.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/dullahan_head_glow.png");

        private DullahanHeadRenderer(EntityRendererProvider.Context context) {
            super(context, new DullahanHeadModel(context.bakeLayer(DullahanHeadModel.LAYER)), 0.25F);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
            // Each head renderer bakes its own armor model instances, separate from the shared
            // lazy ones used by the armor callbacks. Visibility and rotation changes made in
            // DullahanHeadArmorLayer therefore never reach those shared models.
            this.addLayer(new DullahanHeadArmorLayer(
                    this,
                    new DullahanHeadArmorModel(context.bakeLayer(DullahanHeadArmorModel.LAYER)),
                    new BerserkerHelmetArmorModel(context.bakeLayer(BerserkerHelmetArmorModel.LAYER)),
                    new MesmerizerCrownArmorModel(context.bakeLayer(MesmerizerCrownArmorModel.LAYER)),
                    new DullahanCrystalHelmetArmorModel(context.bakeLayer(DullahanCrystalHelmetArmorModel.LAYER))
            ));
        }

        @Override
        protected void scale(DullahanHead entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(DullahanHead entity) {
            return TEXTURE;
        }
    }

    /**
     * Same layers and scale as DullahanHeadRenderer; only the base and glow textures differ.
     */
    private static final class BlitzDullahanHeadRenderer extends MobRenderer<DullahanHead, DullahanHeadModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/blitz_dullahan_head.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/blitz_dullahan_head_glow.png");

        private BlitzDullahanHeadRenderer(EntityRendererProvider.Context context) {
            super(context, new DullahanHeadModel(context.bakeLayer(DullahanHeadModel.LAYER)), 0.25F);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
            this.addLayer(new DullahanHeadArmorLayer(
                    this,
                    new DullahanHeadArmorModel(context.bakeLayer(DullahanHeadArmorModel.LAYER)),
                    new BerserkerHelmetArmorModel(context.bakeLayer(BerserkerHelmetArmorModel.LAYER)),
                    new MesmerizerCrownArmorModel(context.bakeLayer(MesmerizerCrownArmorModel.LAYER)),
                    new DullahanCrystalHelmetArmorModel(context.bakeLayer(DullahanCrystalHelmetArmorModel.LAYER))
            ));
        }

        @Override
        protected void scale(DullahanHead entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(DullahanHead entity) {
            return TEXTURE;
        }
    }

    /**
     * Draws the item in the head entity's helmet slot. It chooses among four models held for the
     * lifetime of the renderer: two humanoid helmet models placed over the head part, and two
     * models built for the head entity.
     */
    private static final class DullahanHeadArmorLayer extends RenderLayer<DullahanHead, DullahanHeadModel> {
        private final DullahanHeadArmorModel armorModel;
        private final BerserkerHelmetArmorModel berserkerHelmetModel;
        private final MesmerizerCrownArmorModel mesmerizerCrownModel;
        private final DullahanCrystalHelmetArmorModel crystalHelmetModel;

        private DullahanHeadArmorLayer(
                RenderLayerParent<DullahanHead, DullahanHeadModel> parent,
                DullahanHeadArmorModel armorModel,
                BerserkerHelmetArmorModel berserkerHelmetModel,
                MesmerizerCrownArmorModel mesmerizerCrownModel,
                DullahanCrystalHelmetArmorModel crystalHelmetModel
        ) {
            super(parent);
            this.armorModel = armorModel;
            this.berserkerHelmetModel = berserkerHelmetModel;
            this.mesmerizerCrownModel = mesmerizerCrownModel;
            this.crystalHelmetModel = crystalHelmetModel;
        }

        @Override
        public void render(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                DullahanHead entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            ItemStack stack = entity.getItemBySlot(EquipmentSlot.HEAD);
            // Only armor items meant for the head slot are drawn. Anything else there, including
            // an empty stack, returns early.
            if (!(stack.getItem() instanceof ArmorItem armor) || armor.getEquipmentSlot() != EquipmentSlot.HEAD) {
                return;
            }
            // The berserker helmet and mesmerizer crown use humanoid models, so they go through
            // renderHumanoidHeadArmor, which places the model and keeps only the head part
            // visible.
            if (stack.is(GeneratedMod.BERSERKER_HELMET.get())) {
                this.renderHumanoidHeadArmor(poseStack, buffer, packedLight, entity, stack, this.berserkerHelmetModel, netHeadYaw, headPitch);
                return;
            }
            if (stack.is(GeneratedMod.MESMERIZER_CROWN.get())) {
                this.renderHumanoidHeadArmor(poseStack, buffer, packedLight, entity, stack, this.mesmerizerCrownModel, netHeadYaw, headPitch);
                return;
            }
            // The crystal helmet model is animated directly with setupAnim from this frame's
            // inputs, then drawn with the item's material textures.
            if (stack.is(GeneratedMod.NETHER_CRYSTAL_HELMET.get())) {
                this.crystalHelmetModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                this.renderArmorModel(poseStack, buffer, packedLight, entity, stack, armor, this.crystalHelmetModel, false);
                return;
            }

            // Fallback for any other head armor item: the generic head armor model, drawn with
            // that item's material textures.
            this.armorModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            this.renderArmorModel(poseStack, buffer, packedLight, entity, stack, armor, this.armorModel, false);
        }

        /**
         * Places a humanoid armor model on the head entity and draws only its head part. The push
         * and pop keep the offset out of later layers.
         */
        private void renderHumanoidHeadArmor(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                DullahanHead entity,
                ItemStack stack,
                HumanoidModel<?> model,
                float netHeadYaw,
                float headPitch
        ) {
            poseStack.pushPose();
            // Offsets the humanoid model 1.5 along y before drawing.
            poseStack.translate(0.0, 1.5, 0.0);
            // Pitch and yaw arrive in degrees and ModelPart rotations are in radians. zRot is
            // reset because the same model instance is reused every frame.
            model.head.xRot = headPitch * Mth.DEG_TO_RAD;
            model.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
            model.head.zRot = 0.0F;
            // Only the head part stays visible; hat, body, arms and legs are hidden. These flags
            // stay set on the layer-owned instances, which nothing outside this layer renders.
            model.head.visible = true;
            model.hat.visible = false;
            model.body.visible = false;
            model.rightArm.visible = false;
            model.leftArm.visible = false;
            model.rightLeg.visible = false;
            model.leftLeg.visible = false;
            this.renderArmorModel(poseStack, buffer, packedLight, entity, stack, (ArmorItem) stack.getItem(), model, false);
            poseStack.popPose();
        }

        private void renderArmorModel(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                DullahanHead entity,
                ItemStack stack,
                ArmorItem armor,
                EntityModel<?> model,
                boolean secondLayer
        ) {
            // A default dye color of 0 is turned into -1, opaque white, so undyed armor draws with
            // its plain texture colors.
            IClientItemExtensions extensions = IClientItemExtensions.of(stack);
            int color = extensions.getDefaultDyeColor(stack);
            if (color == 0) {
                color = -1;
            }

            // One draw per layer of the armor material, each with its own resolved texture. Every
            // call in this class passes secondLayer as false, and the slot is fixed to HEAD.
            for (ArmorMaterial.Layer layer : armor.getMaterial().value().layers()) {
                ResourceLocation texture = ClientHooks.getArmorTexture(entity, stack, layer, secondLayer, EquipmentSlot.HEAD);
                VertexConsumer vertices = buffer.getBuffer(RenderType.armorCutoutNoCull(texture));
                model.renderToBuffer(poseStack, vertices, packedLight, OverlayTexture.NO_OVERLAY, color);
            }

            // Enchanted stacks get one more pass with the glint render type over the same geometry
            // and tint.
            if (stack.hasFoil()) {
                model.renderToBuffer(
                        poseStack,
                        buffer.getBuffer(RenderType.armorEntityGlint()),
                        packedLight,
                        OverlayTexture.NO_OVERLAY,
                        color
                );
            }
        }
    }

    /**
     * Skeleton horse renderer with the dullahan texture and an added horse armor layer.
     */
    private static final class DullahanHorseRenderer extends UndeadHorseRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/dullahan_horse.png");

        private DullahanHorseRenderer(EntityRendererProvider.Context context) {
            super(context, ModelLayers.SKELETON_HORSE);
            this.addLayer(new DullahanHorseArmorLayer(this, new HorseModel<>(context.bakeLayer(ModelLayers.HORSE_ARMOR))));
        }

        @Override
        public ResourceLocation getTextureLocation(AbstractHorse entity) {
            return TEXTURE;
        }
    }

    /**
     * Same as DullahanHorseRenderer, with blitz textures and a glow layer added after the armor
     * layer.
     */
    private static final class BlitzDullahanHorseRenderer extends UndeadHorseRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/blitz_dullahan_horse.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/blitz_dullahan_horse_glow.png");

        private BlitzDullahanHorseRenderer(EntityRendererProvider.Context context) {
            super(context, ModelLayers.SKELETON_HORSE);
            this.addLayer(new DullahanHorseArmorLayer(this, new HorseModel<>(context.bakeLayer(ModelLayers.HORSE_ARMOR))));
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        public ResourceLocation getTextureLocation(AbstractHorse entity) {
            return TEXTURE;
        }
    }

    /**
     * Draws worn horse armor using a separately baked horse armor model.
     */
    private static final class DullahanHorseArmorLayer extends RenderLayer<AbstractHorse, HorseModel<AbstractHorse>> {
        private final HorseModel<AbstractHorse> armorModel;

        private DullahanHorseArmorLayer(
                RenderLayerParent<AbstractHorse, HorseModel<AbstractHorse>> parent,
                HorseModel<AbstractHorse> armorModel
        ) {
            super(parent);
            this.armorModel = armorModel;
        }

        @Override
        public void render(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                AbstractHorse entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            ItemStack stack = entity.getBodyArmorItem();
            // Only equestrian body armor is drawn; other animal armor and an empty slot return
            // early.
            if (!(stack.getItem() instanceof AnimalArmorItem armor) || armor.getBodyType() != AnimalArmorItem.BodyType.EQUESTRIAN) {
                return;
            }
            // The order is copy, then prepareMobModel, then setupAnim. This mirrors how the body
            // model is posed, so the armor follows the body's limbs and head for this frame.
            this.getParentModel().copyPropertiesTo(this.armorModel);
            this.armorModel.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
            this.armorModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // The texture comes from the armor item, and the model is drawn with a tint of -1,
            // which leaves texture colors unchanged.
            VertexConsumer consumer = buffer.getBuffer(RenderType.entityCutoutNoCull(armor.getTexture()));
            this.armorModel.renderToBuffer(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY, -1);
        }
    }

    /**
     * Renderer for an invisible helper entity: it draws nothing and casts no shadow.
     */
    private static final class CarrierHitboxRenderer extends EntityRenderer<CarrierHitbox> {
        private CarrierHitboxRenderer(EntityRendererProvider.Context context) {
            super(context);
            // Radius and strength are both zero, so no shadow disc appears under the entity.
            this.shadowRadius = 0.0F;
            this.shadowStrength = 0.0F;
        }

        @Override
        public void render(
                CarrierHitbox entity,
                float entityYaw,
                float partialTick,
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight
        ) {
        }

        @Override
        public ResourceLocation getTextureLocation(CarrierHitbox entity) {
            // Required by the abstract base. Since render draws nothing, this texture is never
            // bound for this entity.
            return ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
        }
    }

    /**
     * Mob renderer with separate cape and staff models baked once per renderer. Layers draw in the
     * order they are added: glow, cape, then staff.
     */
    private static final class HeadDominatorRenderer extends MobRenderer<HeadDominator, HeadDominatorModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/head_dominator.png");
        private static final ResourceLocation STAFF_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/head_dominator_staff.png");
        private static final ResourceLocation CAPE_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/head_dominator_cape.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/head_dominator_glow.png");
        private final HeadDominatorStaffModel staffModel;
        private final HeadDominatorCapeModel capeModel;

        private HeadDominatorRenderer(EntityRendererProvider.Context context) {
            super(context, new HeadDominatorModel(context.bakeLayer(HeadDominatorModel.LAYER)), 0.5F);
            this.staffModel = new HeadDominatorStaffModel(context.bakeLayer(HeadDominatorStaffModel.LAYER));
            this.capeModel = new HeadDominatorCapeModel(context.bakeLayer(HeadDominatorCapeModel.LAYER));
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
            this.addLayer(new RenderLayer<>(this) {
                @Override
                public void render(
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        HeadDominator entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch
                ) {
                    // The cape is animated each frame with the same inputs as the body, so it
                    // moves with the body.
                    HeadDominatorRenderer.this.capeModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                    HeadDominatorRenderer.this.capeModel.renderToBuffer(
                            poseStack,
                            bufferSource.getBuffer(RenderType.entityCutoutNoCull(CAPE_TEXTURE)),
                            packedLight,
                            OverlayTexture.NO_OVERLAY,
                            -1
                    );
                }
            });
            this.addLayer(new RenderLayer<>(this) {
                @Override
                public void render(
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        HeadDominator entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch
                ) {
                    // The staff is posed with the same inputs as the cape and drawn after it,
                    // using its own texture.
                    HeadDominatorRenderer.this.staffModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                    HeadDominatorRenderer.this.staffModel.renderToBuffer(
                            poseStack,
                            bufferSource.getBuffer(RenderType.entityCutoutNoCull(STAFF_TEXTURE)),
                            packedLight,
                            OverlayTexture.NO_OVERLAY,
                            -1
                    );
                }
            });
        }

        @Override
        protected void scale(HeadDominator entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(HeadDominator entity) {
            return TEXTURE;
        }
    }

    /**
     * Hacker renderer with a separate clothes model drawn as a layer over the body, plus the same
     * culled cutout body type used by ImmortalWarriorRenderer.
     */
    private static final class HackerRenderer extends MobRenderer<Hacker, HackerModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/hacker.png");
        private static final ResourceLocation CLOTHES_TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/hacker_clothes.png"
        );
        private final HackerClothesModel clothesModel;

        private HackerRenderer(EntityRendererProvider.Context context) {
            super(context, new HackerModel(context.bakeLayer(HackerModel.LAYER)), 0.5F);
            this.clothesModel = new HackerClothesModel(context.bakeLayer(HackerClothesModel.LAYER));
            this.addLayer(new RenderLayer<>(this) {
                @Override
                public void render(
                        PoseStack poseStack,
                        MultiBufferSource buffer,
                        int packedLight,
                        Hacker entity,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch
                ) {
                    // The clothes model is animated from this frame's inputs, then drawn as cutout
                    // with the clothes texture.
                    HackerRenderer.this.clothesModel.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                    HackerRenderer.this.clothesModel.renderToBuffer(
                            poseStack,
                            buffer.getBuffer(RenderType.entityCutout(CLOTHES_TEXTURE)),
                            packedLight,
                            OverlayTexture.NO_OVERLAY,
                            -1
                    );
                    // Glass parts get a separate call after the cutout pass. It receives the
                    // buffer source and the same clothes texture, not a prepared vertex consumer.
                    HackerRenderer.this.clothesModel.renderGlass(poseStack, buffer, CLOTHES_TEXTURE, packedLight, OverlayTexture.NO_OVERLAY);
                }
            });
        }

        /**
         * Visible, non-translucent bodies use a culled cutout type with this texture; other cases
         * use the parent's choice.
         */
        @Override
        protected RenderType getRenderType(Hacker entity, boolean showBody, boolean translucent, boolean showOutline) {
            if (showBody && !translucent) {
                return RenderType.entityCutout(TEXTURE);
            }
            return super.getRenderType(entity, showBody, translucent, showOutline);
        }

        @Override
        protected void scale(Hacker entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(Hacker entity) {
            return TEXTURE;
        }
    }

    /**
     * Boss renderer with five phase textures, an invulnerable texture, a fixed full block light
     * level and a scale that grows during invulnerability. An energy swirl armor layer is drawn
     * over the body.
     */
    private static final class OverlordWitherRenderer extends MobRenderer<OverlordWitherBoss, OverlordWitherModel> {
        private static final ResourceLocation[] STAGE_TEXTURES = new ResourceLocation[] {
                ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/overlord_wither_stage_1.png"),
                ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/overlord_wither_stage_2.png"),
                ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/overlord_wither_stage_3.png"),
                ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/overlord_wither_stage_4.png"),
                ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/overlord_wither_stage_5.png")
        };
        private static final ResourceLocation INVULNERABLE_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/overlord_wither_invulnerable.png");

        private OverlordWitherRenderer(EntityRendererProvider.Context context) {
            super(context, new OverlordWitherModel(context.bakeLayer(OverlordWitherModel.LAYER), false), 1.0F);
            this.addLayer(new OverlordWitherArmorLayer(this, context));
        }

        /**
         * Block light is forced to 15, so the boss never darkens in unlit areas.
         */
        @Override
        protected int getBlockLightLevel(OverlordWitherBoss entity, BlockPos pos) {
            return 15;
        }

        @Override
        public ResourceLocation getTextureLocation(OverlordWitherBoss entity) {
            // Above 80 invulnerable ticks the invulnerable texture is shown solid. From 80 down to
            // 1 it alternates in 5-tick blocks: 79 gives 79/5 = 15, odd, so the stage texture; 74
            // gives 14, even, so the invulnerable texture. At 0 the stage texture is always used.
            int invul = entity.getInvulnerableTicks();
            // Solid invulnerable texture first, then blinking every 5 ticks near the end.
            if (invul > 0 && (invul > 80 || invul / 5 % 2 == 0)) {
                return INVULNERABLE_TEXTURE;
            }
            // Phase 1 maps to index 0, and the clamp keeps out-of-range phases valid: phase 0 uses
            // the stage 1 texture and phase 7 uses stage 5.
            return STAGE_TEXTURES[Mth.clamp(entity.getPhase() - 1, 0, STAGE_TEXTURES.length - 1)];
        }

        @Override
        protected void scale(OverlordWitherBoss entity, PoseStack poseStack, float partialTick) {
            // Base scale is 2.0, reduced during invulnerability by (ticks − partialTick) / 220 ·
            // 0.5. At 220 ticks the scale is 1.5, at 110 it is 1.75, and it returns to 2.0 as
            // ticks reach 0. Subtracting partialTick smooths the growth between ticks.
            float scale = 2.0F;
            int invulnerableTicks = entity.getInvulnerableTicks();
            if (invulnerableTicks > 0) {
                scale -= (invulnerableTicks - partialTick) / 220.0F * 0.5F;
            }
            poseStack.scale(scale, scale, scale);
        }
    }

    /**
     * Uses EnergySwirlLayer, which draws a scrolling translucent texture over model() only while
     * the entity reports itself powered.
     */
    private static final class OverlordWitherArmorLayer extends EnergySwirlLayer<OverlordWitherBoss, OverlordWitherModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/overlord_wither_armor.png"
        );
        private final OverlordWitherModel armorModel;

        private OverlordWitherArmorLayer(RenderLayerParent<OverlordWitherBoss, OverlordWitherModel> parent, EntityRendererProvider.Context context) {
            super(parent);
            // Baked from ARMOR_LAYER into a separate instance built with the true flag, unlike the
            // body model built with false.
            this.armorModel = new OverlordWitherModel(context.bakeLayer(OverlordWitherModel.ARMOR_LAYER), true);
        }

        @Override
        protected float xOffset(float ageInTicks) {
            // Horizontal scroll offset for the swirl, oscillating between -3 and 3. At age 0 it is
            // 3, and it repeats every 2π / 0.02 ≈ 314 ticks.
            return Mth.cos(ageInTicks * 0.02F) * 3.0F;
        }

        @Override
        protected ResourceLocation getTextureLocation() {
            return TEXTURE;
        }

        @Override
        protected OverlordWitherModel model() {
            return this.armorModel;
        }
    }

    /**
     * Projectile renderer for the boss skull: a rotated model with a fixed full block light level
     * and a texture chosen by the skull's purgatory flag.
     */
    private static final class OverlordWitherSkullRenderer extends EntityRenderer<OverlordWitherSkull> {
        private static final ResourceLocation NORMAL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/overlord_wither_skull.png"
        );
        private static final ResourceLocation PURGATORY_TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/overlord_wither_skull_purgatory.png"
        );
        private final OverlordWitherSkullModel model;

        private OverlordWitherSkullRenderer(EntityRendererProvider.Context context) {
            super(context);
            this.model = new OverlordWitherSkullModel(context.bakeLayer(OverlordWitherSkullModel.LAYER));
        }

        @Override
        protected int getBlockLightLevel(OverlordWitherSkull entity, BlockPos pos) {
            return 15;
        }

        @Override
        public void render(
                OverlordWitherSkull entity,
                float yaw,
                float partialTick,
                PoseStack poseStack,
                MultiBufferSource bufferSource,
                int packedLight
        ) {
            poseStack.pushPose();
            // Flips x and y like living renderers and doubles the model size.
            poseStack.scale(-2.0F, -2.0F, 2.0F);
            // rotLerp interpolates yaw along the shorter way around 360°, so a skull crossing the
            // 180/-180 boundary does not spin; pitch uses plain lerp.
            this.model.rotateTo(Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()), Mth.lerp(partialTick, entity.xRotO, entity.getXRot()));
            // The translucent render type takes its texture from getTextureLocation, so purgatory
            // skulls switch texture with no other change.
            this.model.renderToBuffer(
                    poseStack,
                    bufferSource.getBuffer(RenderType.entityTranslucent(this.getTextureLocation(entity))),
                    packedLight,
                    OverlayTexture.NO_OVERLAY,
                    -1
            );
            poseStack.popPose();
            super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        }

        @Override
        public ResourceLocation getTextureLocation(OverlordWitherSkull entity) {
            return entity.isPurgatory() ? PURGATORY_TEXTURE : NORMAL_TEXTURE;
        }
    }

    /**
     * Flat textured square drawn under entities that carry an active legion aura. Since it is
     * added to every living renderer, the carrier check is the only thing that limits where it
     * appears.
     */
    private static final class LegionAuraRingLayer<T extends LivingEntity, M extends EntityModel<T>>
            extends RenderLayer<T, M> {
        private static final ResourceLocation AURA_TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/misc/legion_aura.png"
        );
        /**
         * Half-width of the square: it spans 1.8 blocks in model x and z.
         */
        private static final float RING_RADIUS = 0.9F;
        /**
         * LivingEntityRenderer shifts model space by -1.501 on y after flipping it, so model y
         * 1.501 lines up with the entity's feet.
         */
        private static final float FEET_LOCAL_Y = 1.501F;
        /**
         * Model y points down after the flip, so subtracting 0.02 places the square slightly above
         * the feet rather than exactly at ground level.
         */
        private static final float RING_HEIGHT = FEET_LOCAL_Y - 0.02F;

        LegionAuraRingLayer(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void render(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                T entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // Only entities that implement ILegionAuraCarrier and report the aura as active draw
            // the square. All other living entities return here on every frame.
            if (!(entity instanceof ILegionAuraCarrier carrier) || !carrier.netherarmy$hasLegionAura()) {
                return;
            }

            // Flat quad just above the feet in model space, facing down.
            PoseStack.Pose pose = poseStack.last();
            // Lighting comes from packedLight, so the ring follows the entity's lighting. It is
            // drawn in the same pose as the body, so the renderer's scale() also resizes the ring.
            VertexConsumer vertexConsumer = buffer.getBuffer(RenderType.entityTranslucent(AURA_TEXTURE));
            // Corners go (-,-), (-,+), (+,+), (+,-) in x and z, with UVs mapping the whole texture
            // once. The normal (0, -1, 0) in flipped model space points up in the world.
            vertexConsumer
                    .addVertex(pose, -RING_RADIUS, RING_HEIGHT, -RING_RADIUS)
                    .setColor(255, 255, 255, 255)
                    .setUv(0.0F, 0.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, 0.0F, -1.0F, 0.0F);
            vertexConsumer
                    .addVertex(pose, -RING_RADIUS, RING_HEIGHT, RING_RADIUS)
                    .setColor(255, 255, 255, 255)
                    .setUv(0.0F, 1.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, 0.0F, -1.0F, 0.0F);
            vertexConsumer
                    .addVertex(pose, RING_RADIUS, RING_HEIGHT, RING_RADIUS)
                    .setColor(255, 255, 255, 255)
                    .setUv(1.0F, 1.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, 0.0F, -1.0F, 0.0F);
            vertexConsumer
                    .addVertex(pose, RING_RADIUS, RING_HEIGHT, -RING_RADIUS)
                    .setColor(255, 255, 255, 255)
                    .setUv(1.0F, 0.0F)
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(pose, 0.0F, -1.0F, 0.0F);
        }
    }

    /**
     * Ghost renderer that switches to a translucent texture and an extra glow layer while the
     * entity is ethereal.
     */
    private static final class WitherGhostRenderer extends MobRenderer<WitherGhost, WitherGhostModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/wither_ghost.png");
        private static final ResourceLocation TRANSLUCENT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
                "netherarmy",
                "textures/entity/wither_ghost_translucent.png"
        );
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/wither_ghost_glow.png");

        private WitherGhostRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherGhostModel(context.bakeLayer(WitherGhostModel.LAYER)), 0.5F);
            this.addLayer(new WitherGhostGlowLayer(this, GLOW_TEXTURE));
        }

        @Override
        protected void scale(WitherGhost entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        protected RenderType getRenderType(WitherGhost entity, boolean showBody, boolean translucent, boolean showOutline) {
            // Ethereal ghosts swap the visible body to a translucent texture. Invisible,
            // translucent or outline-only cases still use the parent's choice.
            if (showBody && !translucent && entity.isEthereal()) {
                return RenderType.entityTranslucent(TRANSLUCENT_TEXTURE);
            }
            return super.getRenderType(entity, showBody, translucent, showOutline);
        }

        @Override
        public ResourceLocation getTextureLocation(WitherGhost entity) {
            return TEXTURE;
        }
    }

    /**
     * Glow pass drawn only while the ghost is ethereal.
     */
    private static final class WitherGhostGlowLayer extends RenderLayer<WitherGhost, WitherGhostModel> {
        private final RenderType renderType;

        private WitherGhostGlowLayer(RenderLayerParent<WitherGhost, WitherGhostModel> parent, ResourceLocation glowTexture) {
            super(parent);
            // The eyes render type is built once in the constructor and reused on every frame.
            this.renderType = RenderType.eyes(glowTexture);
        }

        @Override
        public void render(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                WitherGhost entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            if (!entity.isEthereal()) {
                return;
            }
            // Redraws the parent model with a fixed packed light value and a fixed ARGB color
            // constant instead of the entity's lighting.
            this.getParentModel().renderToBuffer(poseStack, buffer.getBuffer(this.renderType), 15728640, OverlayTexture.NO_OVERLAY, 0x80ffffff);
        }
    }

    /**
     * Humanoid renderer using the vanilla zombie armor layouts for worn armor.
     */
    private static final class WitherZombieRenderer extends HumanoidMobRenderer<WitherZombie, WitherZombieModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/witherzombie.png");

        private WitherZombieRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherZombieModel(context.bakeLayer(WitherZombieModel.LAYER)), 0.5F);
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    new ZombieModel<>(context.bakeLayer(ModelLayers.ZOMBIE_INNER_ARMOR)),
                    new ZombieModel<>(context.bakeLayer(ModelLayers.ZOMBIE_OUTER_ARMOR)),
                    context.getModelManager()
            ));
        }

        @Override
        public ResourceLocation getTextureLocation(WitherZombie entity) {
            return TEXTURE;
        }
    }

    /**
     * Renderer whose base texture and glow both switch when the entity is in soul fire form. Armor
     * uses the vanilla skeleton layouts.
     */
    private static final class EmberboneRenderer extends HumanoidMobRenderer<Emberbone, EmberboneModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/emberbone.png");
        private static final ResourceLocation SOUL_FIRE_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/emberbone_soulfire.png");

        private EmberboneRenderer(EntityRendererProvider.Context context) {
            super(context, new EmberboneModel(context.bakeLayer(EmberboneModel.LAYER)), 0.5F);
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    new HumanoidModel<>(context.bakeLayer(ModelLayers.SKELETON_INNER_ARMOR)),
                    new HumanoidModel<>(context.bakeLayer(ModelLayers.SKELETON_OUTER_ARMOR)),
                    context.getModelManager()
            ));
            this.addLayer(new EmberboneGlowLayer(this, TEXTURE, SOUL_FIRE_TEXTURE));
        }

        @Override
        protected void scale(Emberbone entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.2F, 1.2F, 1.2F);
        }

        @Override
        public ResourceLocation getTextureLocation(Emberbone entity) {
            // The form check runs on every frame, so a form change shows on the next rendered
            // frame.
            return entity.isSoulFireForm() ? SOUL_FIRE_TEXTURE : TEXTURE;
        }
    }

    /**
     * Draws the whole current base texture again with the eyes render type, so the entire body
     * glows rather than a separate eye mask.
     */
    private static final class EmberboneGlowLayer extends RenderLayer<Emberbone, EmberboneModel> {
        private final RenderType normalType;
        private final RenderType soulFireType;

        private EmberboneGlowLayer(
                RenderLayerParent<Emberbone, EmberboneModel> parent,
                ResourceLocation normalTexture,
                ResourceLocation soulFireTexture
        ) {
            super(parent);
            // Both render types are built once here, one for each form.
            this.normalType = RenderType.eyes(normalTexture);
            this.soulFireType = RenderType.eyes(soulFireTexture);
        }

        @Override
        public void render(
                PoseStack poseStack,
                MultiBufferSource buffer,
                int packedLight,
                Emberbone entity,
                float limbSwing,
                float limbSwingAmount,
                float partialTick,
                float ageInTicks,
                float netHeadYaw,
                float headPitch
        ) {
            // Uses a fixed packed light value and a tint of -1, so the glow ignores world light
            // and keeps its texture colors.
            this.getParentModel().renderToBuffer(
                    poseStack,
                    buffer.getBuffer(entity.isSoulFireForm() ? this.soulFireType : this.normalType),
                    15728640,
                    OverlayTexture.NO_OVERLAY,
                    -1
            );
        }
    }

    /**
     * Humanoid renderer whose armor layer uses the servant model's own inner and outer armor
     * layouts.
     */
    private static final class WitherServantRenderer extends HumanoidMobRenderer<WitherServant, WitherServantModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/wither_servant.png");

        private WitherServantRenderer(EntityRendererProvider.Context context) {
            super(context, new WitherServantModel(context.bakeLayer(WitherServantModel.LAYER)), 0.5F);
            this.addLayer(new HumanoidArmorLayer<>(
                    this,
                    new WitherServantModel(context.bakeLayer(WitherServantModel.INNER_ARMOR)),
                    new WitherServantModel(context.bakeLayer(WitherServantModel.OUTER_ARMOR)),
                    context.getModelManager()
            ));
        }

        @Override
        public ResourceLocation getTextureLocation(WitherServant entity) {
            return TEXTURE;
        }
    }

    /**
     * Mob renderer with its own model, a 0.5 shadow and one fixed texture; it adds no layers.
     */
    private static final class ShadowApostleRenderer extends MobRenderer<ShadowApostle, ShadowApostleModel> {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/shadow_apostle.png");

        private ShadowApostleRenderer(EntityRendererProvider.Context context) {
            super(context, new ShadowApostleModel(context.bakeLayer(ShadowApostleModel.LAYER)), 0.5F);
        }

        @Override
        public ResourceLocation getTextureLocation(ShadowApostle entity) {
            return TEXTURE;
        }
    }

    /**
     * Phantom renderer with its own texture. The vanilla eyes layer is swapped for the shared glow
     * layer.
     */
    private static final class WitherphantomRenderer extends PhantomRenderer {
        private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/witherphantom.png");
        private static final ResourceLocation GLOW_TEXTURE = ResourceLocation.fromNamespaceAndPath("netherarmy", "textures/entity/witherphantom_eye.png");

        private WitherphantomRenderer(EntityRendererProvider.Context context) {
            super(context);
            // Removes the eyes layer PhantomRenderer added, so the vanilla eye texture is not
            // drawn over this model; the glow layer added next takes its place.
            this.layers.removeIf(layer -> layer instanceof PhantomEyesLayer<?>);
            this.addLayer(new GlowEyesLayer<>(this, GLOW_TEXTURE));
        }

        @Override
        protected void scale(Phantom entity, PoseStack poseStack, float partialTick) {
            poseStack.scale(1.5F, 1.5F, 1.5F);
            poseStack.translate(0.0F, 1.3125F, 0.1875F);
        }

        @Override
        public ResourceLocation getTextureLocation(Phantom entity) {
            return TEXTURE;
        }
    }

    /**
     * EyesLayer redraws the parent model with renderType() at full brightness. This subclass only
     * supplies a render type built from the given texture.
     */
    private static final class GlowEyesLayer<T extends Entity, M extends EntityModel<T>> extends EyesLayer<T, M> {
        private final RenderType renderType;

        private GlowEyesLayer(RenderLayerParent<T, M> parent, ResourceLocation glowTexture) {
            super(parent);
            // Built once per layer instance and returned on every renderType() call.
            this.renderType = RenderType.eyes(glowTexture);
        }

        @Override
        public RenderType renderType() {
            return this.renderType;
        }
    }
}
