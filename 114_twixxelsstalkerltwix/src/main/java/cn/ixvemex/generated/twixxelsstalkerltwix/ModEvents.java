/*
 * Handles two mod-bus events: it gives both custom entity types their attributes and sets natural
 * spawn placement for the stalker type.
 */
package cn.ixvemex.generated.twixxelsstalkerltwix;

import cn.ixvemex.generated.twixxelsstalkerltwix.entity.StalkerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEvents {

    private ModEvents() {
    }

    @SubscribeEvent
    public static void onEntityAttributes(EntityAttributeCreationEvent event) {
        // Both types take their attribute set from StalkerEntity.createAttributes(); a new living
        // entity type also needs an entry here.
        event.put(GeneratedMod.STALKER.get(), StalkerEntity.createAttributes().m_22265_());
        event.put(GeneratedMod.DESPAIR_CULLER.get(), StalkerEntity.createAttributes().m_22265_());
    }

    /**
     * 跟踪者按怪物的生成规则出现在地面上（以不计树叶的高度图为准），替换掉原有的放置规则。
     */
    @SubscribeEvent
    public static void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // Only STALKER gets a placement rule, and REPLACE overrides any rule already registered
        // for it; DESPAIR_CULLER gets none here.
        event.register(
                GeneratedMod.STALKER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::m_219013_,
                SpawnPlacementRegisterEvent.Operation.REPLACE
        );
    }
}
