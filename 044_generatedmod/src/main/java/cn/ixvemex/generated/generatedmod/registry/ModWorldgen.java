/*
 * Registers one structure type and one structure piece type for the medieval landmark under
 * "custom_world_planner", each in its own deferred register. register(IEventBus) attaches both
 * registers; leaving either one out leaves its entry unregistered.
 */
package cn.ixvemex.generated.generatedmod.registry;

import cn.ixvemex.generated.generatedmod.worldgen.landmark.MedievalLandmarkPiece;
import cn.ixvemex.generated.generatedmod.worldgen.landmark.MedievalLandmarkStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModWorldgen {
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.f_256938_, "custom_world_planner");
    public static final DeferredRegister<StructurePieceType> PIECE_TYPES =
            DeferredRegister.create(Registries.f_256786_, "custom_world_planner");

    public static final RegistryObject<StructureType<MedievalLandmarkStructure>> MEDIEVAL_LANDMARK_TYPE =
            STRUCTURE_TYPES.register("medieval_landmark", () -> () -> MedievalLandmarkStructure.CODEC);

    public static final RegistryObject<StructurePieceType> MEDIEVAL_LANDMARK_PIECE =
            PIECE_TYPES.register("medieval_landmark_piece", () ->
                    (context, tag) -> new MedievalLandmarkPiece(context, tag));

    private ModWorldgen() {
    }

    public static void register(IEventBus eventBus) {
        STRUCTURE_TYPES.register(eventBus);
        PIECE_TYPES.register(eventBus);
    }
}
