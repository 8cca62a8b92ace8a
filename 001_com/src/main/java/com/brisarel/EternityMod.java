/*
 * Mod entry point whose constructor does all setup in one pass: network channels, ingredient
 * serializers, deferred registers bound to the mod event bus, the common config, and many handler
 * classes on the Forge event bus. Integrations with Curios, TACZ and the spell compat are
 * registered only when ModList or SpellbookCompat reports them loaded, and a self-test is added
 * only on request. Before the handlers go in, a best-effort class preload makes handler exceptions
 * reach the log. The constructor ends by logging the protection settings read from EternityConfig.
 */
package com.brisarel;

import cn.ixvemex.generated.mod3fb5e4bf.common.entity.GiantScorpion;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * 不朽之纪元模组入口: 在构造器中注册网络、注册表、配置与各子系统的事件处理器。
 */
@Mod(EternityMod.MODID)
public class EternityMod {
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();

    public static final String MODID = "eternity";
    public static final String CURIOS_MODID = "curios";

    /** 本模组的版本串; 取不到时返回 "?"。 */
    public static String versionString() {
        // Any Throwable, such as ModList not being ready, and an empty container lookup both give
        // "?", so callers always get a string.
        try {
            return net.minecraftforge.fml.ModList.get()
                    .getModContainerById(MODID)
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("?");
        } catch (Throwable t) {
            return "?";
        }
    }

    /**
     * 尽力预加载 3 个 log4j 类型(依次尝试多个类加载器), 让事件总线处理器抛出的异常能正常写进日志,
     * 而不是只剩一个 LinkageError。返回成功预加载的数量作诊断。
     */
    private static int warmUpEventBusLogger() {
        String[] names = {
            "org.apache.logging.log4j.util.MessageSupplier",
            "org.apache.logging.log4j.message.Message",
            "org.apache.logging.log4j.Marker",
        };
        // Loaders are tried in this order, starting with the event bus's own; a null entry, which
        // the context loader can be, is skipped.
        ClassLoader[] loaders = {
            net.minecraftforge.eventbus.EventBus.class.getClassLoader(),
            EternityMod.class.getClassLoader(),
            Thread.currentThread().getContextClassLoader(),
            ClassLoader.getSystemClassLoader(),
        };
        int ok = 0;
        for (String name : names) {
            for (ClassLoader cl : loaders) {
                if (cl == null) continue;
                try {
                    // Passing false loads the class without running its static initializers.
                    Class.forName(name, false, cl);
                    ok++;
                    // The count is per name, not per loader, so ok ranges from 0 to 3; if two
                    // names load from the first loader and the third from none, ok is 2.
                    break; // 这个 name 成功了、下一个 name
                } catch (Throwable ignored) {}
            }
        }
        // Logging is wrapped so the warm-up can never throw out of the mod constructor.
        try {
            LOGGER.info("[eternity] event-bus logger warm-up: {} of {} log4j types preloaded (best effort -- makes handler exceptions show up in the log instead of a bare LinkageError)", ok, names.length);
        } catch (Throwable ignored) {
        }
        return ok;
    }

    public EternityMod() {
        RelicNetwork.register();
        cn.ixvemex.generated.bboss9.JudgmentNetwork.register();
        cn.ixvemex.generated.mod4209bf2d.TitleNetwork.register();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Runs before the Forge handler classes below are registered, so the log4j types are
        // already loaded if one of them throws.
        warmUpEventBusLogger();
        // These serializers register directly rather than through the mod bus.
        BindingCurseBookIngredientSerializer.register();
        CompleteCurseRingIngredientSerializer.register();
        EternityBookIngredientSerializer.register();
        ModEnchantments.register(modBus);
        ModInscriptionMenus.MENUS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.BLOCK_ENTITIES.register(modBus);
        ModItems.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        // 给 ConvergenceEntity 注册属性
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(ModEntities.CONVERGENCE.get(), ConvergenceEntity.createAttributes().m_22265_()));
        // Each entity type needs its own put in the attribute event; this one covers the scorpion
        // from the generated package.
        modBus.addListener((EntityAttributeCreationEvent event) ->
                event.put(ModEntities.GIANT_SCORPION.get(), GiantScorpion.createAttributes().m_22265_()));
        ModRecipes.register(modBus);
        ModItems.registerConditional();
        ModLootModifiers.register(modBus);
        ModTiers.register();
        ModCreativeTabs.register(modBus);

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, EternityConfig.SPEC);

        // ---- 各子系统事件处理器注册 -------------------------
        MinecraftForge.EVENT_BUS.register(EternityProtectionEvents.class);
        MinecraftForge.EVENT_BUS.register(EternityAnvilHandler.class);
        MinecraftForge.EVENT_BUS.register(EternityCombatEvents.class);
        MinecraftForge.EVENT_BUS.register(SpellFx.class);
        // Only client distributions get the tooltip handler, which keeps it off dedicated servers.
        if (FMLEnvironment.dist.isClient()) {
            MinecraftForge.EVENT_BUS.register(EternityClientTooltips.class);
        }
        MinecraftForge.EVENT_BUS.register(ImmortalityEvents.class);
        MinecraftForge.EVENT_BUS.register(ImmortalityDeathSave.class);
        MinecraftForge.EVENT_BUS.register(EternityDeathDiagnostics.class);
        MinecraftForge.EVENT_BUS.register(CurseEvents.class);
        MinecraftForge.EVENT_BUS.register(SpacetimeAnchorEvents.class);
        MinecraftForge.EVENT_BUS.register(HeatDeathRitual.class);
        MinecraftForge.EVENT_BUS.register(LastFluctuation.class);
        MinecraftForge.EVENT_BUS.register(Riftstring.class);
        MinecraftForge.EVENT_BUS.register(SoulbaneEvents.class);
        MinecraftForge.EVENT_BUS.register(Nightfall.class);
        MinecraftForge.EVENT_BUS.register(FirstLightEvents.class);
        MinecraftForge.EVENT_BUS.register(Afterglow.class);
        MinecraftForge.EVENT_BUS.register(ConvergenceEvents.class);
        MinecraftForge.EVENT_BUS.register(UnfulfilledGuard.class);
        MinecraftForge.EVENT_BUS.register(BulwarkEvents.class);
        MinecraftForge.EVENT_BUS.register(CurioEffectEvents.class);
        MinecraftForge.EVENT_BUS.register(ArmorSetEvents.class);
        MinecraftForge.EVENT_BUS.register(GunSoulEvents.class);

        // 自检: 由环境变量 ETERNITY_SELFTEST=1 或系统属性 eternity.selftest 开启, 需要 Iron's Spells
        boolean selftestEnabled = "1".equals(System.getenv("ETERNITY_SELFTEST"))
                || Boolean.getBoolean("eternity.selftest");
        if (selftestEnabled) {
            // The self-test class is registered only with the spell mod present; otherwise only a
            // warning is logged and the test is skipped.
            if (SpellbookCompat.isLoaded()) {
                MinecraftForge.EVENT_BUS.register(EternitySelfTest.class);
            } else {
                LOGGER.warn("[eternity] \u81ea\u68c0\u88ab\u8bf7\u6c42\u4e86 \u2717 \u4f46\u6ca1\u88c5 Iron's Spells \u2014\u2014 \u81ea\u68c0\u7c7b\u91cc\u76f4\u63a5\u5f15\u7528\u4e86\u5b83\u7684 42 \u4e2a\u7c7b \u2717 \u6ce8\u518c\u5b83\u4f1a NoClassDefFoundError \u2717 \u5df2\u8df3\u8fc7\u3002\u8981\u8dd1\u81ea\u68c0\u8bf7\u5148\u88c5\u56de irons_spellbooks\u3002");
            }
        }

        // Curios 兼容: 仅在 Curios 已加载时注册
        if (ModList.get().isLoaded(CURIOS_MODID)) {
            CuriosCompat.register();
        }
        // TACZ 兼容: 仅在 TACZ 已加载时注册
        if (ModList.get().isLoaded("tacz")) {
            TaczCompat.register();
        }

        // Effects and potions are bound to the mod bus here, still inside the constructor, like
        // every other register(modBus) call.
        ModMobEffects.EFFECTS.register(modBus);
        MinecraftForge.EVENT_BUS.register(LifeScarEvents.class);
        MinecraftForge.EVENT_BUS.register(CurseRingEvents.class);
        ModPotions.register(modBus);
        // 酿造配方与生成规则放在通用初始化阶段的主线程队列里执行
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> {
            // Inside the queued task, brewing recipes are registered before spawn placements.
            ModPotions.registerBrewingRecipes();
            ModEntities.registerSpawnPlacements();
        }));
        MinecraftForge.EVENT_BUS.register(PotionEffectsEvents.class);
        MinecraftForge.EVENT_BUS.register(AffixEvents.class);
        // Iron's Spells 兼容: 仅在其已加载时注册法术相关内容
        if (SpellbookCompat.isLoaded()) {
            SpellbookCompat.register();
            ModRecipes.registerScarScroll();
            EternitySpells.SPELLS.register(modBus);
        }

        // The five values logged are read through EternityConfig.get at the end of construction.
        LOGGER.info("[eternity] protection hooks registered: immortality={} (tick cap {}, death save {}), anchor={}, diagnostics={}",
                EternityConfig.get(EternityConfig.IMMORTALITY_ENABLED),
                EternityConfig.get(EternityConfig.IMMORTALITY_TICK_CAP_ENABLED),
                EternityConfig.get(EternityConfig.IMMORTALITY_DEATH_SAVE),
                EternityConfig.get(EternityConfig.ANCHOR_ENABLED),
                EternityConfig.get(EternityConfig.LOG_PLAYER_DEATH));
    }
}
