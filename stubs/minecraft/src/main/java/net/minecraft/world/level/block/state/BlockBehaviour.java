// Stand-in for Minecraft's BlockBehaviour: the base of blocks, with their build properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** A random tick of the block (the world gives each block randomTickSpeed/4096 of one a tick); most do nothing. */
    public void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        return true;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /** A player uses the block (right click); by default 1.21's use without an item (a plain block does nothing). */
    public InteractionResult use(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult late = useItemOn$1_21_2(player.getItemInHand(hand), state, level, pos, player, hand, hit);
        if (late != InteractionResult.PASS) {
            return late;
        }
        net.minecraft.world.ItemInteractionResult withItem = useItemOn(player.getItemInHand(hand), state, level, pos, player, hand, hit);
        if (withItem != net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION) {
            return withItem.result();
        }
        return useWithoutItem(state, level, pos, player, hit);
    }

    /** 1.21's: the held item used on the block; by default the block's own use runs. */
    protected net.minecraft.world.ItemInteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /** 1.21.2's form of useItemOn (it answers an InteractionResult): by default it passes. */
    protected InteractionResult useItemOn$1_21_2(net.minecraft.world.item.ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** 1.21's: the block's own use, when the held item did not act on it. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** An entity is inside the block (nothing happens by default). */
    protected void entityInside(BlockState state, Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
    }

    /** A neighbouring block changed (placed, removed, or its state set). */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
    }

    /** The block leaves its position for the new state: the block entity goes when the block changes. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        if (this instanceof EntityBlock && !state.is(newState.getBlock())) {
            level.removeBlockEntity(pos);
        }
    }

    /** Protected as in 1.21.1 (1.20's public overrides widen it); BlockState asks it. */
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return getMenuProvider$1_21_2(state, level, pos);
    }

    /** 1.21.2's form of getMenuProvider (protected there): none by default. */
    protected MenuProvider getMenuProvider$1_21_2(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    /** The name of the block's loot table: blocks/ and the block's own name, as vanilla gives it. */
    public net.minecraft.resources.ResourceLocation getLootTable() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey((Block) this);
        return new net.minecraft.resources.ResourceLocation(id.getNamespace(), "blocks/" + id.getPath());
    }

    /** The block came to its position in place of the old state (each change of state, on the server). */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** A tick the block scheduled for itself (ServerLevel.scheduleTick) is due. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    /** The outline a player aims at (the stand-in knows no finer shapes than the full block). */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    /** What entities collide with (the stand-in's physics use none: the outline's shape). */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    /** What hides the faces of blocks beside it (the stand-in draws none). */
    /** The shape other blocks rest on: the collision shape by default. */
    protected VoxelShape getBlockSupportShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getCollisionShape(state, level, pos, CollisionContext.empty());
    }

    /** A neighbour in that direction changed: the state this block takes for it (air to go); by default unchanged.
     *  Protected as in 1.21.1 (1.20's public overrides widen it); others ask the BlockState. */
    protected BlockState updateShape(BlockState state, net.minecraft.core.Direction direction, BlockState neighborState,
                                     net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return getShape(state, level, pos, CollisionContext.empty());
    }

    /**
     * What the broken block drops, from its loot table: the stand-in knows the tables of blocks only
     * as the common one, the block's own item (where an item has the block's id); none without a table.
     */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return !properties.hasLootTable || id == null || !net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id) ? List.of()
            : List.of(new ItemStack(net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id)));
    }

    /** How a plant's model is shifted off the block's centre (drawing is the engine's). */
    public enum OffsetType {
        NONE, XZ, XYZ
    }

    /** A test of a state at a position (whether it blocks the view, suffocates...). */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.STONE;
        boolean hasLootTable = true;
        boolean requiresCorrectToolForDrops;
        boolean isAir;
        java.util.function.ToIntFunction<BlockState> lightEmission = state -> 0;
        /** Whether a mob may spawn on the block; unset: on a block that bears it and gives little light. */
        StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> isValidSpawn;

        public static Properties of() {
            return new Properties();
        }

        /** 1.21.2: the block's id, set before it is constructed (the stand-in registers by the id given at registration). */
        public Properties setId(net.minecraft.resources.ResourceKey<Block> id) {
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        /** The sound a note block plays on this block (the stand-in plays no notes). */
        public Properties instrument(net.minecraft.world.level.block.state.properties.NoteBlockInstrument instrument) {
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        /** The same properties as that block's. */
        public static Properties copy(BlockBehaviour block) {
            // Copies only strength and sound; vanilla copies every property, light level and tool
            // need among them.
            return new Properties().strength(block.properties.destroyTime, block.properties.explosionResistance).sound(block.properties.soundType);
        }

        /** 1.21's name for a copy of every property. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            return copy(block);
        }

        /** The same properties as that block's, as 1.21 copies a vanilla block. */
        public static Properties ofLegacyCopy(BlockBehaviour block) {
            return copy(block);
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        /** The block drops only when mined with its tool. */
        public Properties requiresCorrectToolForDrops() {
            requiresCorrectToolForDrops = true;
            return this;
        }

        /** The light each state gives off (0 to 15). */
        public Properties lightLevel(java.util.function.ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        boolean ignitedByLava;

        /** Lava sets it alight: a block fire can catch on (part 059). */
        public Properties ignitedByLava() {
            this.ignitedByLava = true;
            return this;
        }

        boolean liquid;

        /** A fluid's block (part 059). */
        public Properties liquid() {
            this.liquid = true;
            return this;
        }

        /** Other blocks may be placed over it (part 059). */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties destroyTime(float destroyTime) {
            this.destroyTime = destroyTime;
            return this;
        }

        public Properties explosionResistance(float explosionResistance) {
            this.explosionResistance = explosionResistance;
            return this;
        }

        /** Broken at once (a destroy time of 0). */
        public Properties instabreak() {
            return strength(0.0F);
        }

        /** The block drops nothing: it has no loot table. */
        public Properties noLootTable() {
            hasLootTable = false;
            return this;
        }

        /** The colour on maps, how pistons treat it, its model's offset, collision, occlusion and the view and suffocation tests are the engine's: the stand-in keeps none. */
        public Properties mapColor(MapColor color) {
            return this;
        }

        public Properties pushReaction(PushReaction reaction) {
            return this;
        }

        public Properties offsetType(OffsetType type) {
            return this;
        }

        public boolean replaceable;

        public Properties noCollission() {
            // Ignored here; vanilla gives such a block an empty collision shape, so entities pass
            // through it.
            return this;
        }

        /** The block counts as air (BlockState.isAir). */
        public Properties air() {
            this.isAir = true;
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        /** Its shape may change with its state (shape caching is the engine's). */
        public Properties dynamicShape() {
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            return this;
        }
    }

    /** The state turned by a rotation (a block with no facing stays as it is). */
    protected BlockState rotate(BlockState state, net.minecraft.world.level.block.Rotation rotation) {
        return state;
    }

    /** The state flipped by a mirror. */
    protected BlockState mirror(BlockState state, net.minecraft.world.level.block.Mirror mirror) {
        return state;
    }

    /** A test of a block state at a place, with an argument (the entity type that would spawn). */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos, A argument);
    }
    // part 090 (nether army)
    /** How well it withstands blasts (its properties'). */
    public float getExplosionResistance() {
        return properties.explosionResistance;
    }


    /** The block's hardness as its properties set it (part 059). */
    public float defaultDestroyTime() {
        return properties.destroyTime;
    }
}
