// Stand-in for Minecraft's BlockEntity: the data a block keeps at its position in a level.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    /** Forge's IForgeBlockEntity: its chunk is unloaded (the stand-in's levels unload no chunks). */
    public void onChunkUnloaded() {
    }

    protected final BlockPos worldPosition;
    protected Level level;

    private BlockEntityType<?> type;

    protected BlockEntity(BlockPos pos) {
        this.worldPosition = pos;
    }

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this(pos);
        this.type = type;
    }

    /** Forge's patch: what the block entity offers of the capability (the stand-in's providers offer it on every side). */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> capability, net.minecraft.core.Direction side) {
        return capability.of(this);
    }

    public BlockState getBlockState() {
        // Read from the level, null without one; Minecraft's keeps the state it was given.
        return level == null ? null : level.getBlockState(worldPosition);
    }

    /** Reads the block entity's data back (what saveAdditional wrote). */
    public void load(CompoundTag tag) {
    }

    protected void saveAdditional(CompoundTag tag) {
    }

    /** 1.21's form, with the registries; a block entity of 1.20's form writes its data as there. */
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        saveAdditional(tag);
    }

    /** 1.21's reading, with the registries; a block entity of 1.20's form reads as its load does. */
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        load(tag);
    }

    /** Reads the block entity's data back (1.21: what saveWithoutMetadata wrote). */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
        loadAdditional(new net.minecraft.world.level.storage.ValueInput(tag));
    }

    /** 1.21.6's form: reads through a ValueInput. */
    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
    }

    /** 1.21.6's form: writes through a ValueOutput. */
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
    }

    /** The block entity's data, as a chunk saves it (without id and position). */
    public final CompoundTag saveWithoutMetadata() {
        return saveWithoutMetadata(RegistryAccess.INSTANCE);
    }

    /** 1.21's form, with the registries. */
    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        saveAdditional(new net.minecraft.world.level.storage.ValueOutput(tag));
        return tag;
    }

    /** The client applies the tag a chunk's data brought (NeoForge's form; as Forge's, unless the block entity says). */
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        handleUpdateTag(tag);
    }

    /** The data sent to clients with the chunk and with the update packet: 1.20's form (getUpdateTag()) unless the block entity says. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return getUpdateTag();
    }

    /** 1.20's form, without the registries. */
    public CompoundTag getUpdateTag() {
        return new CompoundTag();
    }

    /** Forge's: a client takes the update tag (loaded, by default: 1.20's load, 1.21's loadAdditional). */
    public void handleUpdateTag(CompoundTag tag) {
        loadWithComponents(tag, RegistryAccess.INSTANCE);
    }

    /** Forge's: a client takes the update packet (its tag loaded, by default, as vanilla's client does without a loader). */
    public void onDataPacket(net.minecraft.network.Connection connection, net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet) {
        if (packet.getTag() != null) {
            loadWithComponents(packet.getTag(), RegistryAccess.INSTANCE);
        }
    }

    /** Forge's: the box the renderer draws in (the block's, by default). */
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(worldPosition);
    }

    /** The packet that tells clients of a change (Level.sendBlockUpdated): none unless the block entity says. */
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    /** Marks the block entity as changed, to be saved (the stand-in saves no chunks). */
    public void setChanged() {
    }

    /** NeoForge's hook: the block entity is in its level (put in, or its chunk loaded). */
    public void onLoad() {
    }

    /** The block entity is taken out of its level. */
    public void setRemoved() {
        removedFromLevel = true;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    private CompoundTag persistentData;

    /** Forge's data a mod keeps on the block entity. */
    public CompoundTag getPersistentData() {
        // Never written or read with the block's data here, unlike Forge, which saves it as
        // ForgeData.
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    private boolean removedFromLevel;

    /** Whether the block entity was taken out of its level (setRemoved; its block broken or replaced). */
    public boolean isRemoved() {
        return removedFromLevel;
    }
}
