// Stand-in for Minecraft's BlockState: a block as placed in a world, with the values of its
// properties (a new state for each change, where vanilla hands out one shared state per set of values).
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.RenderShape;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.IPlantable;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    /** A state as data: its block's id (read back as the block's default state). */
    public static final com.mojang.serialization.Codec<BlockState> CODEC = new com.mojang.serialization.Codec<>() {
        @Override
        public <T> com.mojang.serialization.DataResult<BlockState> parse(com.mojang.serialization.DynamicOps<T> ops, T input) {
            return net.minecraft.core.registries.BuiltInRegistries.BLOCK.getOptional(net.minecraft.resources.ResourceLocation.parse(String.valueOf(input)))
                .map(b -> com.mojang.serialization.DataResult.success(b.defaultBlockState()))
                .orElseGet(() -> com.mojang.serialization.DataResult.error(() -> "Unknown block " + input));
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> com.mojang.serialization.DataResult<T> encodeStart(com.mojang.serialization.DynamicOps<T> ops, BlockState value) {
            return com.mojang.serialization.DataResult.success((T) net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(value.getBlock()).toString());
        }
    };

    public BlockState(Block block) {
        this(block, Map.of());
    }

    /** The block's first state: each property of its definition at its first value. */
    public BlockState(Block block, StateDefinition.Builder<Block, BlockState> definition) {
        this(block, new LinkedHashMap<>());
        definition.properties.forEach(p -> values.put(p, p.getPossibleValues().iterator().next()));
    }

    private BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        }
        return (T) values.get(property);
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    /** An entity is inside the block (part 081). */
    public void entityInside(net.minecraft.world.level.Level level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        block.entityInside(this, level, pos, entity);
    }

    /** The block came here in place of the old state (its onPlace). */
    public void onPlace(net.minecraft.world.level.Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        block.onPlace(this, level, pos, oldState, movedByPiston);
    }

    /** A tick the block scheduled is due (its tick). */
    public void tick(net.minecraft.server.level.ServerLevel level, BlockPos pos, net.minecraft.util.RandomSource random) {
        block.tick(this, level, pos, random);
    }

    /** NeoForge's experience the block gives when broken with the tool (no stand-in block gives any this way). */
    public int getExpDrop(net.minecraft.world.level.LevelAccessor level, BlockPos pos, net.minecraft.world.level.block.entity.BlockEntity blockEntity,
            net.minecraft.world.entity.Entity breaker, net.minecraft.world.item.ItemStack tool) {
        return 0;
    }

    /** What the block drops when broken (its getDrops). */
    public java.util.List<net.minecraft.world.item.ItemStack> getDrops(net.minecraft.world.level.storage.loot.LootParams.Builder params) {
        return block.getDrops(this, params);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        // the same value: the same state, as the game's states are one object each
        if (value.equals(values.get(property))) {
            return this;
        }
        // A value outside the property's possible values is stored as given here, where vanilla
        // throws IllegalArgumentException for it.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /** The light the state gives off, as its block's properties say. */
    public int getLightEmission() {
        return ((BlockBehaviour) getBlock()).properties.lightEmission.applyAsInt(this);
    }

    /** How long the block takes to break (below 0: it can't be broken). */
    public float getDestroySpeed(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return ((BlockBehaviour) block).properties.destroyTime;
    }

    /** A neighbouring block changed: the block hears of it. */
    public void handleNeighborChanged(net.minecraft.world.level.Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        getBlock().neighborChanged(this, level, pos, neighborBlock, neighborPos, movedByPiston);
    }

    public Block getBlock() {
        return block;
    }

    public net.minecraft.world.MenuProvider getMenuProvider(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos) {
        return block.getMenuProvider(this, level, pos);
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.is(tag);
    }

    /** Every block sounds as stone in the stand-in. */
    public SoundType getSoundType() {
        return SoundType.STONE;
    }

    /** Whether the block drops only when mined with its tool. */
    public boolean requiresCorrectToolForDrops() {
        return ((BlockBehaviour) getBlock()).properties.requiresCorrectToolForDrops;
    }

    /** NeoForge's: the state the tool's ability turns this one into (null: none); a hoe tills as HoeItem says. */
    public BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext context, net.neoforged.neoforge.common.ItemAbility ability, boolean simulate) {
        // Every ability but tilling gives null here, where NeoForge's default also strips, scrapes
        // and unwaxes with an axe and flattens with a shovel.
        return ability == net.neoforged.neoforge.common.ItemAbilities.HOE_TILL ? net.minecraft.world.item.HoeItem.getHoeTillingState(context) : null;
    }

    /** The block leaves its position for the new state (the block's onRemove, as the game calls it). */
    public void onRemove(net.minecraft.world.level.Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        block.onRemove(this, level, pos, newState, isMoving);
    }

    public boolean isAir() {
        return block == net.minecraft.world.level.block.Blocks.AIR || ((BlockBehaviour) block).properties.isAir;
    }

    /** Whether the block keeps a block entity (an EntityBlock). */
    public boolean hasBlockEntity() {
        return block instanceof net.minecraft.world.level.block.EntityBlock;
    }

    public net.minecraft.world.phys.shapes.VoxelShape getShape(BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return block.getShape(this, level, pos, context);
    }

    /** What an entity bumps into: nothing for air (vanilla's air block has no shape), else the block's. */
    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        return isAir() ? net.minecraft.world.phys.shapes.Shapes.empty() : block.getCollisionShape(this, level, pos, context);
    }

    /** 1.21.2: the held item used on the block (the block's useItemOn). */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.InteractionResult late = block.useItemOn$1_21_2(stack, this, level, hit.getBlockPos(), player, hand, hit);
        if (late != net.minecraft.world.InteractionResult.PASS) {
            return late;
        }
        net.minecraft.world.ItemInteractionResult result = block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
        return result == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION ? net.minecraft.world.InteractionResult.PASS : result.result();
    }

    /** 1.21: the block's own use with no item. */
    public net.minecraft.world.InteractionResult useWithoutItem(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.phys.BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    /** What an entity bumps into: nothing for air (and a fluid), else the full block (the stand-in knows no finer shapes). */
    public net.minecraft.world.phys.shapes.VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return isAir() || !getFluidState().isEmpty() ? net.minecraft.world.phys.shapes.Shapes.empty() : net.minecraft.world.phys.shapes.Shapes.block();
    }

    /** Whether it stops an entity moving through it: any block with a collision shape. */
    public boolean blocksMotion() {
        return !getCollisionShape(null, null).isEmpty();
    }

    /** Whether it collides as a whole block. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos) == net.minecraft.world.phys.shapes.Shapes.block();
    }

    /** Whether breaking or brushing it shows its particles (every stand-in block does). */
    public boolean shouldSpawnTerrainParticles() {
        return true;
    }

    public RenderShape getRenderShape() {
        // Every non-air block gives MODEL here, where vanilla asks the block, so a barrier or a
        // light block is INVISIBLE there.
        return isAir() ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    /** The fluid in the block: water in the water block, lava in the lava block, else none. */
    public FluidState getFluidState() {
        // Only liquid blocks and the water and lava blocks are asked here, so a waterlogged slab
        // or stair gives the empty fluid, where vanilla's waterlogged states give water.
        if (block instanceof net.minecraft.world.level.block.LiquidBlock liquid) {
            return liquid.getFluidState(this);
        }
        return (block == net.minecraft.world.level.block.Blocks.WATER ? Fluids.WATER
            : block == net.minecraft.world.level.block.Blocks.LAVA ? Fluids.LAVA : Fluids.EMPTY).defaultFluidState();
    }

    /** Whether placing a block here replaces this one: air and fluids. */
    public boolean canBeReplaced() {
        // Short grass, snow layers and vines count as not replaceable here, where vanilla reads
        // the block's replaceable flag.
        return isAir() || !getFluidState().isEmpty();
    }

    /** The same, for a placement at hand. */
    public boolean canBeReplaced(net.minecraft.world.item.context.BlockPlaceContext context) {
        return canBeReplaced();
    }

    /** Whether it is a solid block (as mobs stand on): neither air nor a fluid. */
    public boolean isSolid() {
        // Anything but air and fluids counts here, so a flower or a torch is solid, where vanilla
        // judges by the block's shape.
        return !canBeReplaced();
    }

    /** Whether it is a full solid block, as redstone passes through (part 099): here, any solid block. */
    public boolean isRedstoneConductor(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        return isSolid();
    }

    public boolean canSurvive(LevelReader level, BlockPos pos) {
        return block.canSurvive(this, level, pos);
    }

    /** Forge's patch (IForgeBlockState). */
    public boolean canSustainPlant(BlockGetter level, BlockPos pos, Direction facing, IPlantable plantable) {
        return block.canSustainPlant(this, level, pos, facing, plantable);
    }

    /** As the game writes a state: the block, then its properties in brackets. */
    @Override
    public String toString() {
        return block + (values.isEmpty() ? "" : values.entrySet().stream()
            .map(e -> e.getKey().getName() + "=" + e.getValue().toString().toLowerCase(Locale.ROOT)).collect(Collectors.joining(",", "[", "]")));
    }

    public BlockState rotate(net.minecraft.world.level.block.Rotation rotation) {
        return getBlock().rotate(this, rotation);
    }

    /** 26.x's form: whether the block fills its whole space and hides what is behind it (a solid block here). */
    public boolean isSolidRender() {
        return isSolid();
    }

    /** 1.21's form: whether the block fills its whole space at that place (a solid block here). */
    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return isSolid();
    }

    /** Whether that face is sturdy enough to hold something: every solid block's here (all are full cubes). */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, net.minecraft.core.Direction face) {
        return isSolid();
    }

    /** The state's properties and their values. */
    public Map<Property<?>, Comparable<?>> getValues() {
        return java.util.Collections.unmodifiableMap(values);
    }

    /** The properties this state has values for. */
    public java.util.Collection<Property<?>> getProperties() {
        return java.util.Collections.unmodifiableSet(values.keySet());
    }

    /** The same block with the same values, as vanilla's one shared state per set of values is the same object. */
    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(block) + values.hashCode();
    }

    /** Whether it hides the faces behind it: every solid block here. */
    public boolean canOcclude() {
        return isSolid();
    }

    /** A neighbour in that direction changed: the state its block takes for it. */
    public BlockState updateShape(net.minecraft.core.Direction direction, BlockState neighborState, net.minecraft.world.level.LevelAccessor level,
                                  net.minecraft.core.BlockPos pos, net.minecraft.core.BlockPos neighborPos) {
        return block.updateShape(this, direction, neighborState, level, pos, neighborPos);
    }

    /** Whether a mob of the type may spawn on this block: its properties' rule, else a block that bears it and gives under 14 light. */
    public boolean isValidSpawn(net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.world.entity.EntityType<?> type) {
        BlockBehaviour.StateArgumentPredicate<net.minecraft.world.entity.EntityType<?>> rule = ((BlockBehaviour) block).properties.isValidSpawn;
        return rule != null ? rule.test(this, level, pos, type) : blocksMotion() && getLightEmission() < 14;
    }

    /** Forge's: whether the entity may break this block, as its block says. */
    public boolean canEntityDestroy(net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.world.entity.Entity entity) {
        return block.canEntityDestroy(this, level, pos, entity);
    }

    /** Its shape there, for no one in particular (1.20's form). */
    public net.minecraft.world.phys.shapes.VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
    }

    /** A liquid block (water, lava). */
    public boolean liquid() {
        return !getFluidState().isEmpty();
    }

    /** 1.20: the block used by the player with that hand (the block's use). */
    public net.minecraft.world.InteractionResult use(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        return block.use(this, level, hit.getBlockPos(), player, hand, hit);
    }

    // part 090 (nether army)
    /** Whether the block gives redstone power. */
    public boolean isSignalSource() {
        return getBlock().isSignalSource(this);
    }

    /** NeoForge's patch: what the block adds to an enchanting table nearby (a bookshelf 1) (part 059). */
    public float getEnchantPowerBonus(net.minecraft.world.level.LevelReader level, BlockPos pos) {
        return is(net.minecraft.world.level.block.Blocks.BOOKSHELF) ? 1.0F : 0.0F;
    }

    /** NeoForge's patch: whether fire can catch on that face: blocks that lava ignites. */
    public boolean isFlammable(net.minecraft.world.level.BlockGetter level, BlockPos pos, net.minecraft.core.Direction direction) {
        return ((BlockBehaviour) getBlock()).properties.ignitedByLava;
    }
}
