/*
 * On the mod bus, gives the drone and carrier entity types their attribute sets, and adds the
 * mod's items to two creative tabs. The drone starts from its own class's base attributes, while
 * the carrier starts from the generic Mob base.
 */
package cn.ixvemex.generated.swarmdrones.event;

import cn.ixvemex.generated.swarmdrones.content.ModContent;
import cn.ixvemex.generated.swarmdrones.entity.SwarmDroneEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Mod-bus wiring: entity attributes + creative tab population. */
@Mod.EventBusSubscriber(modid = "swarm_drones", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModBusEvents {
    private ModBusEvents() {}

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // The raw EntityType cast lets the registry entry be passed to put; the drone base has two
        // values overridden, 10.0 and 0.8.
        event.put((EntityType) ModContent.SWARM_DRONE.get(),
                SwarmDroneEntity.m_27858_()
                        .m_22268_(Attributes.f_22276_, 10.0D)
                        .m_22268_(Attributes.f_22280_, 0.8D)
                        .m_22265_());
        // Drone Carrier is stationary: zero movement speed.
        event.put((EntityType) ModContent.DRONE_CARRIER.get(),
                Mob.m_21552_()
                        .m_22268_(Attributes.f_22276_, 100.0D)
                        .m_22268_(Attributes.f_22279_, 0.0D)
                        .m_22265_());
    }

    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Each tab key is checked on its own, so one event can only add items to the tab it is
        // building.
        if (event.getTabKey() == CreativeModeTabs.f_256869_) {
            event.accept(ModContent.SWARM_DRONE_PHONE);
            event.accept(ModContent.NUKE_CASE);
            event.accept(ModContent.SENTRY_GUN_ITEM);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(ModContent.SHOP_ITEM);
        }
    }
}
