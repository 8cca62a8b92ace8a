/*
 * The loader builds this class once and hands it the mod event bus; the constructor only wires
 * things up and registers nothing itself. Each deferred register fills its registry later, when
 * the bus fires the registry events. For that reason nothing in these registers can be read during
 * this constructor. Game-bus handlers are attached through the class, so GundamEvents' static
 * methods are the ones that listen.
 */
package cn.ixvemex.generated.gshifthudhud;

import cn.ixvemex.generated.gshifthudhud.client.ClientSetup;
import cn.ixvemex.generated.gshifthudhud.common.GundamEvents;
import cn.ixvemex.generated.gshifthudhud.common.ModAttachments;
import cn.ixvemex.generated.gshifthudhud.common.ModBlocks;
import cn.ixvemex.generated.gshifthudhud.common.ModCreativeTabs;
import cn.ixvemex.generated.gshifthudhud.common.ModEntities;
import cn.ixvemex.generated.gshifthudhud.common.ModItems;
import cn.ixvemex.generated.gshifthudhud.common.ModNetwork;
import cn.ixvemex.generated.gshifthudhud.common.ModParticles;
import cn.ixvemex.generated.gshifthudhud.common.ModSounds;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Start of g_shift_hud_hud: the registers, attributes and payloads on the mod bus, GundamEvents on
 * the game bus, and the client setup on the client.
 */
@Mod(GShiftHudHud.MOD_ID)
public final class GShiftHudHud {
    public static final String MOD_ID = "g_shift_hud_hud";

    public GShiftHudHud(IEventBus modBus) {
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.BLOCK_ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModAttachments.ATTACHMENT_TYPES.register(modBus);
        ModParticles.PARTICLE_TYPES.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModCreativeTabs.CREATIVE_TABS.register(modBus);
        // Both listeners are method references; the bus picks the event type each one receives
        // from its parameter.
        modBus.addListener(ModEntities::registerAttributes);
        modBus.addListener(ModNetwork::register);
        // Registering a Class object attaches its static handler methods rather than instance
        // methods.
        NeoForge.EVENT_BUS.register(GundamEvents.class);
        // The client setup runs only on a physical client; a dedicated server skips this branch.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientSetup.init(modBus);
        }
    }
}
