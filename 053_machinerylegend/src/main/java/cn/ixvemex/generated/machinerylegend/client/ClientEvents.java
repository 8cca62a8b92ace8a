/*
 * Registers the mod's client-side content: a lazily built custom renderer for the invasion flag
 * item, an extra model, two menu screens, entity model layers and renderers, a glow layer on every
 * entity renderer, two HUD layers and three particle providers. The two HUD methods run each
 * frame. They place an icon using positions from MachineryConfig, read values from ClientEnergy
 * and ClientShards, and keep the formatted label in static fields so strings are rebuilt only when
 * a number changes. Both return early when there is no player or the GUI is hidden.
 */
package cn.ixvemex.generated.machinerylegend.client;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;
import cn.ixvemex.generated.machinerylegend.MachineryConfig;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.DrownedRenderer;
import net.minecraft.client.renderer.entity.HuskRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * 客户端 MOD 事件：物品渲染扩展、附加模型、菜单界面、实体模型层与渲染器、GUI 叠加层及粒子提供者。
 */
@EventBusSubscriber(modid = "machinery_legend", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientEvents {

    // HUD 叠加层与图标纹理。
    private static final ResourceLocation HUD_LAYER = ResourceLocation.fromNamespaceAndPath("machinery_legend", "machinery_energy");
    /**
     * Layer ids passed to registerAboveAll; they name the HUD layers and are not texture paths.
     */
    private static final ResourceLocation SHARD_HUD_LAYER = ResourceLocation.fromNamespaceAndPath("machinery_legend", "shard_slots");
    /**
     * Both icon textures are blitted at 20x20 from a 20x20 texture, so each file is drawn whole
     * and unscaled.
     */
    private static final ResourceLocation GEAR = ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/item/energy_gear.png");
    private static final ResourceLocation STAR_SHARD_ICON = ResourceLocation.fromNamespaceAndPath("machinery_legend", "textures/item/star_shard.png");

    // 文本缓存：仅在数值变化时重新生成字符串。
    private static int cachedEnergy = Integer.MIN_VALUE;
    /**
     * cachedEnergy starts at Integer.MIN_VALUE so the first frame sees a different value and
     * builds the text; "0" is replaced on that first draw.
     */
    private static String cachedEnergyText = "0";
    /**
     * Same sentinel trick for the shard label: the first frame always rebuilds cachedShardText.
     */
    private static int cachedShardCount = Integer.MIN_VALUE;
    private static int cachedShardSlots = Integer.MIN_VALUE;
    private static String cachedShardText = "0/1";

    // 入侵旗物品的自定义渲染器，首次使用时才创建。
    private static final IClientItemExtensions INVASION_FLAG_EXTENSIONS = new IClientItemExtensions() {
        // Single renderer shared by every stack of the item, because the extension object itself
        // is one static instance.
        private InvasionFlagRenderer renderer;

        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            // Built on the first call rather than at class load; the dispatcher and entity models
            // are read from Minecraft.getInstance() at that moment.
            if (renderer == null) {
                Minecraft minecraft = Minecraft.getInstance();
                renderer = new InvasionFlagRenderer(minecraft.getBlockEntityRenderDispatcher(),
                        minecraft.getEntityModels());
            }
            return renderer;
        }
    };

    /**
     * Holds only static event handlers and state; never instantiated.
     */
    private ClientEvents() {}

    @SubscribeEvent
    public static void registerItemExtensions(RegisterClientExtensionsEvent event) {
        // The registry entry is cast to Item because registerItem needs an Item.
        event.registerItem(INVASION_FLAG_EXTENSIONS, (Item) GeneratedMod.INVASION_FLAG.get());
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // RegisterAdditional makes the icon model load even though no block or item refers to it,
        // so the flag renderer can fetch it.
        event.register(InvasionFlagRenderer.ICON_MODEL);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each factory builds a fresh screen every time a menu of that type opens on the client.
        event.register(GeneratedMod.CONVERTER_MENU.get(), (menu, inventory, title) -> new ConverterScreen(menu, inventory, title));
        event.register(GeneratedMod.MINE_FIELD_MENU.get(), (menu, inventory, title) -> new MineFieldScreen(menu, inventory, title));
    }

    @SubscribeEvent
    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each layer location is paired with the method that builds its mesh; the ghost and the
        // werewolf each get two layers.
        event.registerLayerDefinition(GhostRenderer.MODEL_LAYER, GhostModel::createBodyLayer);
        event.registerLayerDefinition(GhostRenderer.OUTER_LAYER, GhostOuterModel::createBodyLayer);
        event.registerLayerDefinition(GargoyleRenderer.MODEL_LAYER, GargoyleModel::createBodyLayer);
        event.registerLayerDefinition(WerewolfRenderer.WOLF_LAYER, WerewolfWolfModel::createBodyLayer);
        event.registerLayerDefinition(WerewolfRenderer.HUMANOID_LAYER, WerewolfHumanoidModel::createBodyLayer);
        event.registerLayerDefinition(MiniGhastRenderer.MODEL_LAYER, MiniGhastModel::createBodyLayer);
        event.registerLayerDefinition(MummyRenderer.MODEL_LAYER, MummyModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Most machine entity types share MachineryRenderer; projectiles and mobs below get their
        // own renderers.
        event.registerEntityRenderer(GeneratedMod.EMITTER.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SNIPER_EMITTER.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.KNIFE_EMITTER.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.FURNACE.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.OBSIDIAN.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.PUNCH_PISTON.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MINE_TNT.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SMALL_EMITTER.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.INFECTENSER.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SOULFORGE.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SOUL_FURNACE.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SOUL_FURNACE_FIREBALL.get(), SoulFurnaceFireballRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MAGIC_CHEST.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.TNT_MACHINE.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SOULFORGE_FIREBALL.get(), SoulforgeFireballRenderer::new);
        event.registerEntityRenderer(GeneratedMod.PARASITE_BOT.get(), ParasiteBotRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MOONLIGHT_SENSOR.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.SMALL_EMITTER_SNOWBALL.get(), SmallEmitterSnowballRenderer::new);
        event.registerEntityRenderer(GeneratedMod.ROLLING_SNOWBALL.get(), RollingSnowballRenderer::new);
        event.registerEntityRenderer(GeneratedMod.THROWING_KNIFE_PROJECTILE.get(), ThrowingKnifeRenderer::new);
        // Invasion mobs reuse the vanilla zombie, husk and drowned renderers.
        event.registerEntityRenderer(GeneratedMod.INVASION_ZOMBIE.get(), ZombieRenderer::new);
        event.registerEntityRenderer(GeneratedMod.INVASION_HUSK.get(), HuskRenderer::new);
        event.registerEntityRenderer(GeneratedMod.INVASION_DROWNED.get(), DrownedRenderer::new);
        event.registerEntityRenderer(GeneratedMod.CHEATING_VILLAGER.get(), CheatingVillagerRenderer::new);
        event.registerEntityRenderer(GeneratedMod.GHOST.get(), GhostRenderer::new);
        event.registerEntityRenderer(GeneratedMod.GARGOYLE.get(), GargoyleRenderer::new);
        event.registerEntityRenderer(GeneratedMod.GLOWSTONE.get(), MachineryRenderer::new);
        event.registerEntityRenderer(GeneratedMod.POWERED_CART_ENTITY.get(), PoweredCartRenderer::new);
        event.registerEntityRenderer(GeneratedMod.RAKE.get(), RakeRenderer::new);
        event.registerEntityRenderer(GeneratedMod.WEREWOLF.get(), WerewolfRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MINI_GHAST.get(), MiniGhastRenderer::new);
        // Vanilla ThrownItemRenderer drawn at scale 3.0 and full brightness.
        event.registerEntityRenderer(GeneratedMod.MINI_GHAST_FIREBALL.get(), context -> new ThrownItemRenderer<>(context, 3.0F, true));
        event.registerEntityRenderer(GeneratedMod.MUMMY.get(), MummyRenderer::new);
        event.registerEntityRenderer(GeneratedMod.MUMMY_FOG.get(), PoisonFogRenderer::new);
    }

    @SubscribeEvent
    public static void addStarShardGlowLayer(EntityRenderersEvent.AddLayers event) {
        // 为每种实体渲染器附加星辰碎片发光层；无法装饰的渲染器直接跳过。
        for (EntityType<?> type : event.getEntityTypes()) {
            // The try sits inside the loop, so a RuntimeException from one type skips only that
            // type and the remaining renderers are still decorated.
            try {
                StarShardGlowLayer.decorate(event.getRenderer(type));
            } catch (RuntimeException ignored) {
            }
        }
    }

    @SubscribeEvent
    public static void registerGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll stacks the layers over all vanilla ones; the shard layer is added
        // second, so it draws after the energy layer.
        event.registerAboveAll(HUD_LAYER, ClientEvents::renderEnergyHud);
        event.registerAboveAll(SHARD_HUD_LAYER, ClientEvents::renderShardHud);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
        // Each sprite set is turned into a provider that forwards position and velocity to the
        // particle's factory.
        event.registerSpriteSet(GeneratedMod.GHOST_SPARK.get(),
            sprites -> (type, level, x, y, z, xd, yd, zd) -> GhostSparkParticle.create(sprites, level, x, y, z, xd, yd, zd));
        event.registerSpriteSet(GeneratedMod.MAGIC_ORB.get(),
            sprites -> (type, level, x, y, z, xd, yd, zd) -> MagicOrbParticle.create(sprites, level, x, y, z, xd, yd, zd));
        // The mummy mist factory receives only position; the velocity arguments are dropped.
        event.registerSpriteSet(GeneratedMod.MUMMY_MIST.get(),
            sprites -> (type, level, x, y, z, xd, yd, zd) -> PoisonMistParticle.create(sprites, level, x, y, z));
    }

    /** 绘制能量 HUD：齿轮图标及其旁的能量数值。 */
    private static void renderEnergyHud(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        // No player means no world is loaded, and hideGui is the F1 toggle; in either case nothing
        // is drawn.
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        // The anchor only decides which side of the icon the number goes on; the coordinates come
        // from the calls below.
        MachineryConfig.HudAnchor anchor = MachineryConfig.energyAnchor();
        int sw = graphics.guiWidth();
        int sh = graphics.guiHeight();
        // MachineryConfig turns the current GUI size into the icon's top-left corner.
        int x = MachineryConfig.energyHudX(sw);
        int y = MachineryConfig.energyHudY(sh);

        graphics.blit(GEAR, x, y, 0.0F, 0.0F, 20, 20, 20, 20);

        int energy = ClientEnergy.get();

        // Integer.toString runs only when the value changes, so a steady energy reading allocates
        // no string per frame.
        if (energy != cachedEnergy) {
            cachedEnergy = energy;
            cachedEnergyText = Integer.toString(energy);
        }

        // ARGB colours: red while ClientEnergy reports flashing, light grey otherwise.
        int color = ClientEnergy.isFlashing() ? 0xFFFF3030 : 0xFFC0C0C0;
        // 锚定在右侧时文字画在图标左边。
        int labelX = anchor.isRightSide() ? x - 6 - mc.font.width(cachedEnergyText) : x + 24;
        // y+6 sets the text lower than the icon's top edge so it sits beside the 20 px icon; the
        // final true draws a drop shadow.
        graphics.drawString(mc.font, cachedEnergyText, labelX, y + 6, color, true);
    }

    /** 绘制碎片 HUD：星辰碎片图标及「数量/上限」。 */
    private static void renderShardHud(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        MachineryConfig.HudAnchor anchor = MachineryConfig.shardAnchor();
        // Positioned independently of the energy HUD through its own config values.
        int x = MachineryConfig.shardHudX(graphics.guiWidth());
        int y = MachineryConfig.shardHudY(graphics.guiHeight());

        graphics.blit(STAR_SHARD_ICON, x, y, 0.0F, 0.0F, 20, 20, 20, 20);

        int total = ClientShards.getCount();
        int max = ClientShards.getSlots();

        // Rebuilds when either number changes, e.g. count 2 and slots 5 give "2/5".
        if (total != cachedShardCount || max != cachedShardSlots) {
            cachedShardCount = total;
            cachedShardSlots = max;
            cachedShardText = total + "/" + max;
        }

        // Same placement rule as the energy label.
        int labelX = anchor.isRightSide() ? x - 6 - mc.font.width(cachedShardText) : x + 24;
        // 不足三分之一为红色，不足一半为橙色，其余为绿色。
        int barColor = (max > 0 && total * 3 <= max) ? 0xFFFF5555 : ((max > 0 && total * 2 <= max) ? 0xFFCC9900 : 0xFF55FF55);
        // Colour example with max=6: totals 0 to 2 are red (2*3=6<=6), 3 is orange (3*2=6<=6), and
        // 4 or more are green. With max 0 the label is always green.
        graphics.drawString(mc.font, cachedShardText, labelX, y + 6, barColor, true);
    }
}
