package cn.ixvemex.generated.seobj28seseseses;

import cn.ixvemex.generated.seobj28seseseses.logic.GlobalSeEventCompat;
import cn.ixvemex.generated.seobj28seseseses.logic.RecastingCompat;
import cn.ixvemex.generated.seobj28seseseses.net.ModNetwork;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(SwordCabinetMod.MOD_ID)
public final class SwordCabinetMod {
    /**
     * Registry namespace for every entry and the event subscriber filters; changing it orphans
     * saved items unless the old id is added to LEGACY_MOD_IDS.
     */
    public static final String MOD_ID = "slashblade_casket";
    /**
     * 旧版本用过的 Mod ID；缺失的注册条目会从这些命名空间重映射过来。
     */
    public static final String[] LEGACY_MOD_IDS = {"blade_casket", "se_obj_2_8_se_se_se_se_s"};

    public SwordCabinetMod(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        // Common config, so the same file is loaded on both sides under this file name.
        context.registerConfig(ModConfig.Type.COMMON, CabinetConfig.SPEC, "sword_cabinet.toml");

        // Network and compat hooks are set up after the registers and config are attached.
        ModNetwork.init();
        RecastingCompat.register();
        GlobalSeEventCompat.register();
        // Client: the summon-mode key (V) and the placed cabinet's renderer.
        if (net.minecraftforge.fml.loading.FMLEnvironment.dist == net.minecraftforge.api.distmarker.Dist.CLIENT) {
            modBus.addListener((net.minecraftforge.client.event.RegisterKeyMappingsEvent event) ->
                    event.register(cn.ixvemex.generated.seobj28seseseses.client.ClientSummonKeys.CYCLE_MODE));
            modBus.addListener((net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers event) ->
                    event.registerBlockEntityRenderer(ModBlocks.SWORD_CABINET_ENTITY.get(),
                            cn.ixvemex.generated.seobj28seseseses.client.SwordCabinetBlockEntityRenderer::new));
        }
    }
}
