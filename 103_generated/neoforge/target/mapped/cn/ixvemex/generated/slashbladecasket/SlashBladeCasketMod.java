package cn.ixvemex.generated.slashbladecasket;

import cn.ixvemex.generated.slashbladecasket.net.CabinetHotkeyPayload;
import cn.ixvemex.generated.slashbladecasket.net.CabinetVisualPayload;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

@Mod(SlashBladeCasketMod.MOD_ID)
public final class SlashBladeCasketMod {
    public static final String MOD_ID = "slashblade_casket";

    public SlashBladeCasketMod(IEventBus modBus, ModContainer container) {
        // The server config must be registered before any handler reads CasketConfig values such
        // as the target rules.
        container.registerConfig(ModConfig.Type.SERVER, CasketConfig.SPEC, "slashblade_casket-server.toml");
        ModComponents.COMPONENTS.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModRecipes.INGREDIENTS.register(modBus);
        ModRecipes.SERIALIZERS.register(modBus);
        modBus.addListener(this::addCreativeItems);
        modBus.addListener(CabinetHotkeyPayload::register);
        NeoForge.EVENT_BUS.addListener(CabinetCombat::onPlayerTick);
        // LOWEST priority lets other mods cancel or change the death before the cabinet reacts to
        // it.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, CabinetCombat::onLivingDeath);
        // HIGHEST priority tags or cancels spawned entities before other mods' join handlers see
        // them.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SummonedAttackGuard::join);
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SummonedAttackGuard::incoming);
        // LOWEST runs after other damage handlers, so the final clamp for summoned hits applies to
        // their result.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SummonedAttackGuard::damage);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, SummonedAttackGuard::afterDamage);
        // HIGHEST lets an expired spawned entity be discarded before other tick handlers run on
        // it.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, SummonedAttackGuard::entityTick);
        NeoForge.EVENT_BUS.addListener(SummonedAttackGuard::levelTick);
        NeoForge.EVENT_BUS.addListener(SummonedAttackGuard::leave);
        NeoForge.EVENT_BUS.addListener(CabinetCombat::unload);
        modBus.addListener(CabinetVisualPayload::register);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::tick);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::attack);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::hurt);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::tracking);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::dimension);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::respawn);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::logout);
        NeoForge.EVENT_BUS.addListener(CabinetVisuals::stopped);
    }

    private void addCreativeItems(BuildCreativeModeTabContentsEvent event) {
        // Items are added only to the vanilla combat tab; other tabs are left unchanged.
        if (event.getTabKey() == CreativeModeTabs.COMBAT) {
            event.accept((ItemLike) ModItems.SWORD_CABINET.get());
            event.accept((ItemLike) ModItems.CABINET_SPIRIT.get());
            event.accept((ItemLike) ModItems.FREE_SWORD_HEART.get());
            event.accept((ItemLike) ModItems.CREATIVE_CABINET_UPGRADE.get());
        }
    }
}
