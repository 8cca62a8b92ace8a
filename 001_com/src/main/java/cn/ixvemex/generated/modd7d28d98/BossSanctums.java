/*
 * Registers three structure types that share one Sanctum class and one template-backed piece type,
 * each bound to a Habitat that sets the template, the sampling spread and the anchor height.
 * Generation samples a 5 by 5 grid of noise columns around the chunk position and derives one
 * height per column with a habitat-specific scan. SanctumPlacement.baseY turns those heights into
 * a base Y, and further per-habitat clearance checks run before a stub is emitted. The stub places
 * the main template at the grid's minimum corner and, for CINDER only, a vertical chain of access,
 * shaft and entrance pieces. Both registers must be attached through register before any
 * RegistryObject here is read.
 */
package cn.ixvemex.generated.modd7d28d98;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class BossSanctums {
    private static final DeferredRegister<StructureType<?>> TYPES = DeferredRegister.create(Registries.f_256938_, "mod_d7d28d98");
    private static final DeferredRegister<StructurePieceType> PIECES = DeferredRegister.create(Registries.f_256786_, "mod_d7d28d98");
    /**
     * The outer lambda is the registry supplier; the inner lambda is the StructureType itself,
     * returning the codec.
     */
    public static final RegistryObject<StructureType<Sanctum>> WHALE =
            TYPES.register("whale_sanctum", () -> () -> Sanctum.WHALE_CODEC);
    public static final RegistryObject<StructureType<Sanctum>> ARBITER =
            TYPES.register("arbiter_sanctum", () -> () -> Sanctum.ARBITER_CODEC);
    public static final RegistryObject<StructureType<Sanctum>> CINDER =
            TYPES.register("cinder_sanctum", () -> () -> Sanctum.CINDER_CODEC);
    /**
     * One piece type is shared by every Sanctum piece, including the CINDER access pieces;
     * Piece::new resolves to the tag-loading constructor.
     */
    private static final RegistryObject<StructurePieceType> PIECE =
            PIECES.register("ancient_sanctum", () -> Piece::new);

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        PIECES.register(bus);
    }

    /**
     * half is both the sampling offset and how far origin sits from the centre on x and z; anchorY
     * is the height of the stub centre above the base; template is the resource path of the main
     * piece.
     */
    private enum Habitat {
        WHALE("whale_sanctum", 24, 12), ARBITER("arbiter_sanctum", 20, 8), CINDER("cinder_sanctum", 32, 5);
        final String template;
        final int half;
        final int anchorY;

        Habitat(String template, int half, int anchorY) {
            this.template = template;
            this.half = half;
            this.anchorY = anchorY;
        }
    }

    public static final class Sanctum extends Structure {
        /**
         * Each codec builds a Sanctum from decoded settings with a fixed Habitat, so the habitat
         * is never part of the encoded data.
         */
        public static final Codec<Sanctum> WHALE_CODEC = m_226607_(settings -> new Sanctum(settings, Habitat.WHALE));
        public static final Codec<Sanctum> ARBITER_CODEC = m_226607_(settings -> new Sanctum(settings, Habitat.ARBITER));
        public static final Codec<Sanctum> CINDER_CODEC = m_226607_(settings -> new Sanctum(settings, Habitat.CINDER));

        private final Habitat habitat;

        private Sanctum(Structure.StructureSettings settings, Habitat habitat) {
            super(settings);
            this.habitat = habitat;
        }

        @Override
        public StructureType<?> m_213658_() {
            // Returns the registered type that matches the habitat, so a Sanctum reports the type
            // whose codec created it.
            return switch (habitat) {
                case WHALE -> WHALE.get();
                case ARBITER -> ARBITER.get();
                case CINDER -> CINDER.get();
            };
        }

        @Override
        protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context) {
            int x = context.f_226628_().m_151390_();
            int z = context.f_226628_().m_151393_();
            int sea = context.f_226622_().m_6337_();
            int bottom = context.f_226629_().m_141937_();
            // The spot is rejected unless the predicate accepts the value sampled at x, sea level
            // and z, each shifted right by 2 (floor division by 4).
            if (!context.f_226630_().test(context.f_226623_().m_203407_(x >> 2, sea >> 2, z >> 2, context.f_226624_().m_224579_()))) {
                return Optional.empty();
            }
            int half = habitat.half;
            List<NoiseColumn> columns = new ArrayList<>();
            int[] heights = new int[25];
            int index = 0;
            // For half 24 (WHALE) the offsets are -24, -12, 0, 12 and 24; dx is the outer loop, so
            // heights[i * 5 + j] holds column (dx[i], dz[j]).
            for (int dx : new int[] { -half, -half / 2, 0, half / 2, half }) {
                for (int dz : new int[] { -half, -half / 2, 0, half / 2, half }) {
                    NoiseColumn column = context.f_226622_().m_214184_(x + dx, z + dz, context.f_226629_(), context.f_226624_());
                    columns.add(column);
                    int height;
                    if (habitat == Habitat.WHALE) {
                        // WHALE needs the f_13131_ fluid tag one block below sea level and then
                        // scans down through that fluid. The block where the scan stops must pass
                        // m_280296_ and sit above bottom + 4, and the recorded height is one block
                        // above it.
                        if (!column.m_183556_(sea - 1).m_60819_().m_205070_(FluidTags.f_13131_)) return Optional.empty();
                        height = sea - 1;
                        while (height > bottom + 4 && column.m_183556_(height).m_60819_().m_205070_(FluidTags.f_13131_)) height--;
                        if (!column.m_183556_(height).m_280296_() || height <= bottom + 4) return Optional.empty();
                        height++;
                    } else {
                        // The other habitats need m_280296_ true at sea level and scan up until it
                        // turns false or the scan reaches the cap one below m_151558_(); that Y is
                        // recorded.
                        height = sea;
                        if (!column.m_183556_(height).m_280296_()) return Optional.empty();
                        while (height < context.f_226629_().m_151558_() - 1 && column.m_183556_(height).m_280296_()) height++;
                    }
                    heights[index++] = height;
                }
            }
            // habitat.ordinal() relies on the enum order WHALE, ARBITER, CINDER matching baseY's
            // 0, 1 and 2.
            int y = SanctumPlacement.baseY(habitat.ordinal(), heights, sea, bottom);
            if (y == Integer.MIN_VALUE) return Optional.empty();
            if (habitat == Habitat.ARBITER) {
                // Every sampled column must pass m_60795_ at all 21 levels from y + 7 to y + 27.
                for (NoiseColumn column : columns) {
                    for (int py = y + 7; py <= y + 27; py++) if (!column.m_183556_(py).m_60795_()) return Optional.empty();
                }
            } else if (habitat == Habitat.CINDER) {
                for (NoiseColumn column : columns) {
                    // Each of the six listed heights must pass m_280296_ in every sampled column.
                    for (int py : new int[] { y, y + 1, y + 35, y + 36, y + 40, y + 44 }) {
                        if (!column.m_183556_(py).m_280296_()) return Optional.empty();
                    }
                }
            }
            // This is the minimum corner of the sampled grid, so the main template spans 2 * half
            // from it on x and z.
            BlockPos origin = new BlockPos(x - half, y, z - half);
            BlockPos center = new BlockPos(x, y + habitat.anchorY, z);
            // Index 22 is dx = half, dz = 0 (4 * 5 + 2); CINDER overwrites it below, and for the
            // other habitats the value is not read later.
            int surface = heights[22];
            if (habitat == Habitat.CINDER) {
                NoiseColumn access = context.f_226622_().m_214184_(x + habitat.half, z, context.f_226629_(), context.f_226624_());
                surface = sea;
                while (surface < context.f_226629_().m_151558_() - 1 && access.m_183556_(surface).m_280296_()) surface++;
                // The access chain needs a surface strictly above sea level and at most 160 above
                // the base, which bounds the number of shaft pieces.
                if (surface <= sea || surface > y + 160) return Optional.empty();
            }
            // Copied to a final local so the builder lambda can capture it.
            final int depositSurface = surface;
            return Optional.of(new Structure.GenerationStub(center, builder -> {
                builder.m_142679_(new Piece(context.f_226625_(), habitat.template, origin));
                if (habitat == Habitat.CINDER) {
                    // Example: y = -40 and depositSurface = 70 put the access piece at -32, twelve
                    // shafts from -24 to 64, and the entrance at 72, the first 8-block step at or
                    // above the surface.
                    int py = y + 8;
                    builder.m_142679_(new Piece(context.f_226625_(), "cinder_access", new BlockPos(x + 23, py, z - 3)));
                    py += 8;
                    while (py < depositSurface) {
                        builder.m_142679_(new Piece(context.f_226625_(), "cinder_shaft", new BlockPos(x + 23, py, z - 3)));
                        py += 8;
                    }
                    builder.m_142679_(new Piece(context.f_226625_(), "cinder_entrance", new BlockPos(x + 23, py, z - 3)));
                }
            }));
        }
    }

    public static final class Piece extends TemplateStructurePiece {
        /**
         * Used at generation time: loads the named template through the manager and places it at
         * position with the shared settings.
         */
        Piece(StructureTemplateManager manager, String name, BlockPos position) {
            super(PIECE.get(), 0, manager, id(name), id(name).toString(), placement(), position);
        }

        /**
         * Rebuilds a saved piece from its tag and reuses placement(), so a reloaded piece gets the
         * same settings as a newly placed one.
         */
        Piece(StructurePieceSerializationContext context, CompoundTag tag) {
            super(PIECE.get(), tag, context.f_226956_(), ignored -> placement());
        }

        private static StructurePlaceSettings placement() {
            // Sets Rotation.NONE and passes false to both m_74392_ and m_163782_; both
            // constructors depend on this staying identical.
            return new StructurePlaceSettings().m_74379_(Rotation.NONE).m_74392_(false).m_163782_(false);
        }

        @Override
        protected void m_213704_(String name, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox bounds) {}
    }

    /**
     * Every template and piece id shares the mod_d7d28d98 namespace.
     */
    private static ResourceLocation id(String name) {
        return new ResourceLocation("mod_d7d28d98", name);
    }

    private BossSanctums() {}
}
