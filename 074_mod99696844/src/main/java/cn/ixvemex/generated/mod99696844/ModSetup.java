package cn.ixvemex.generated.mod99696844;

import cn.ixvemex.generated.mod99696844.entity.Flea;
import cn.ixvemex.generated.mod99696844.entity.Rat;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers entity attributes, spawn placement rules and the creative spawn eggs. */
@Mod.EventBusSubscriber(modid = "mod_99696844", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModSetup {

	private ModSetup() {
	}

	@SubscribeEvent
	public static void onAttributes(EntityAttributeCreationEvent event) {
		// Both entity types need attributes here, or spawning them fails.
		event.put(ModEntities.RAT.get(), Rat.createAttributes().m_22265_());
		event.put(ModEntities.FLEA.get(), Flea.createAttributes().m_22265_());
	}

	@SubscribeEvent
	public static void onSpawnPlacements(SpawnPlacementRegisterEvent event) {
		// REPLACE overrides any spawn rule already registered for rats, whatever was set before.
		event.register(ModEntities.RAT.get(), SpawnPlacements.Type.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
				ModSetup::checkRatSpawn,
				SpawnPlacementRegisterEvent.Operation.REPLACE);
	}

	/**
	 * Natural spawns need a tagged block below, a light level above 8 and a village.
	 * Spawners, spawn eggs, commands and summoned mobs bypass all of it.
	 */
	private static boolean checkRatSpawn(
			EntityType<Rat> type,
			ServerLevelAccessor level,
			MobSpawnType spawnType,
			BlockPos pos,
			RandomSource random
	) {
		// Deliberate placements skip the ground, light and village checks.
		if (spawnType == MobSpawnType.SPAWNER || spawnType == MobSpawnType.SPAWN_EGG
				|| spawnType == MobSpawnType.COMMAND || spawnType == MobSpawnType.MOB_SUMMONED) {
			return true;
		}

		// The block under the spawn position must carry the block tag.
		if (!level.m_8055_(pos.m_7495_()).m_204336_(BlockTags.f_184228_)) {
			return false;
		}

		// A light level of 8 or less blocks the spawn, so only 9 and brighter pass.
		if (level.m_45524_(pos, 0) <= 8) {
			return false;
		}

		return isInVillage(level, pos);
	}

	/**
	 * A spot counts as being in a village when a village structure lookup at that position
	 * returns a valid start, or any villager is loaded within 24 blocks.
	 */
	private static boolean isInVillage(ServerLevelAccessor level, BlockPos pos) {
		// A found structure start ends the check before the costlier entity search.
		if (level.m_6018_().m_215010_().m_220491_(pos, StructureTags.f_215889_).m_73603_()) {
			return true;
		}

		// Falls back to any loaded villager within 24 blocks, for settlements with no village
		// structure.
		return !level.m_6018_().m_45976_(Villager.class,
				new AABB(pos).m_82400_(24.0D)).isEmpty();
	}

	@SubscribeEvent
	public static void onCreativeTab(BuildCreativeModeTabContentsEvent event) {
		// Both eggs appear only in the spawn egg tab.
		if (event.getTabKey() == CreativeModeTabs.f_256731_) {
			event.accept(ModItems.RAT_SPAWN_EGG);
			event.accept(ModItems.FLEA_SPAWN_EGG);
		}
	}
}
