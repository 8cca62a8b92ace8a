// Stand-in for Minecraft's Block: a kind of block, registered in its registry, and its own holder.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.BlockPlaceContext;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;

public class Block extends BlockBehaviour implements Holder.Reference<Block>, net.minecraft.world.level.ItemLike {
    /** setBlock flags: neighbours, clients, and both. */
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    private BlockState defaultState;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    /** The block tags the block is in. */
    final Set<TagKey<Block>> tags = new HashSet<>();

    /** The block's item: the item registered under the block's id, air when it has none. */
    public net.minecraft.world.item.Item asItem() {
        net.minecraft.world.item.Item item = BuiltInRegistries.ITEM.get(BuiltInRegistries.BLOCK.getKey(this));
        return item == null ? net.minecraft.world.item.Items.AIR : item;
    }

    /** Made as vanilla does: the block adds its state properties, its first state is the default. */
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        defaultState = new BlockState(this, builder);
        stateDefinition = new StateDefinition<>(defaultState);
    }

    public static <B extends Block> MapCodec<B> simpleCodec(Function<BlockBehaviour.Properties, B> factory) {
        // The factory is never used and the codec is empty; Minecraft's decodes the block's
        // properties and builds the block with the factory.
        return new MapCodec<>() {
        };
    }

    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    /** The number the game sends for a block state (the stand-in numbers blocks, not each of their states). */
    public static int getId(BlockState state) {
        return BuiltInRegistries.BLOCK.getId(state.getBlock());
    }

    /** The block state the number stands for (as getId numbers them: each block's default state). */
    public static BlockState stateById(int id) {
        Block block = BuiltInRegistries.BLOCK.byId(id);
        return block == null ? Blocks.AIR.defaultBlockState() : block.defaultBlockState();
    }

    /** Forge's: whether the entity may break the block (vanilla refuses only dragons and withers some blocks; the stand-in has neither). */
    public boolean canEntityDestroy(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, Entity entity) {
        return true;
    }

    /** An entity walks on the block (vanilla's blocks do nothing). */
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    /** An entity lands on the block after a fall: vanilla's fall damage. */
    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        if (entity instanceof LivingEntity living) {
            living.causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
        }
    }

    /** Forge's patch (IForgeBlock): whether the plant on that side may grow on this block (crops on farmland, plains plants on farmland). */
    public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos, Direction facing, IPlantable plantable) {
        if (plantable instanceof BushBlock bush && bush.mayPlaceOn(state, level, pos)) {
            return true;
        }
        PlantType type = plantable.getPlantType(level, pos.relative(facing));
        return (type == PlantType.CROP || type == PlantType.PLAINS) && state.is(Blocks.FARMLAND);
    }

    /** A shape from sixteenths of a block. */
    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16.0, minY / 16.0, minZ / 16.0, maxX / 16.0, maxY / 16.0, maxZ / 16.0);
    }

    /** Drops the stack as an item in the middle of the block (on the server). */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Ignores the doTileDrops game rule and drops at the exact centre; Minecraft checks the
        // rule and offsets the item randomly.
        if (!level.isClientSide && !stack.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /** What the block drops, broken with the tool: its loot (getDrops), as vanilla builds the loot parameters. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        // Only the tool goes into the loot parameters; Minecraft also passes the origin, the
        // breaking entity and the block entity.
        return state.getDrops(new LootParams.Builder(level).withParameter(LootContextParams.TOOL, tool));
    }

    /** Drops what the block drops, broken with the tool, in the middle of the block (on the server). */
    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            // No spawnAfterBreak call follows here, so no experience comes from this path;
            // Minecraft calls it after the drops.
            getDrops(state, server, pos, blockEntity, entity, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }

    /** A player is about to break the block (before it is removed); answers the state it breaks. */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    /** 1.20's form, returning nothing: it clashes with 1.21's, so the name table maps it to this name; called right after playerWillDestroy. */
    public void playerWillDestroy$1_20(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** Broken by a player with the tool (after its drops): what more the block gives, as experience; by default nothing. */
    public void spawnAfterBreak(BlockState state, ServerLevel level, BlockPos pos, ItemStack tool, boolean dropExperience) {
    }

    /** Experience orbs worth that much at the block's centre. */
    protected void popExperience(ServerLevel level, BlockPos pos, int amount) {
        net.minecraft.world.entity.ExperienceOrb.award(level, net.minecraft.world.phys.Vec3.atCenterOf(pos), amount);
    }

    /** A client's display tick near the block (for particles; the stand-in's client ticks none). */
    public void animateTick(BlockState state, Level level, BlockPos pos, net.minecraft.util.RandomSource random) {
    }

    /** 1.20's tooltip lines of the block's item. */
    public void appendHoverText(ItemStack stack, net.minecraft.world.level.BlockGetter level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
    }

    /** The block was placed by that entity from the stack. */
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    /** The stack a pick-block gives. */
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(asItem());
    }

    /** The state placed where a player places this block. */
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    @Override
    public Block value() {
        return this;
    }

    @Override
    public ResourceKey<Block> key() {
        return ResourceKey.create(Registries.BLOCK, BuiltInRegistries.BLOCK.getKey(this));
    }

    /** The block's name: block.<namespace>.<path>, translated. */
    public net.minecraft.network.chat.MutableComponent getName() {
        net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return net.minecraft.network.chat.Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    @Override
    public String toString() {
        // Just the id; Minecraft's toString wraps it as Block{id}.
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }

    /** The block an item places (a block item's), else air. */
    public static Block byItem(net.minecraft.world.item.Item item) {
        return item instanceof net.minecraft.world.item.BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }
    // part 090 (nether army)
    /** Whether the block gives redstone power (a lever, a button...). */
    public boolean isSignalSource(net.minecraft.world.level.block.state.BlockState state) {
        return false;
    }


    /** Its registry holder: a block is its own (part 059). */
    public Holder.Reference<Block> builtInRegistryHolder() {
        return this;
    }
}
