/*
 * Holds the saved state of one display block: its size mode, the page URL, the player who placed
 * it and the player currently controlling it. The claim, toggle and URL calls first check canUse.
 * Those calls and release then mark the entity dirty and, on the server, push a block update so
 * nearby clients receive the tag from getUpdateTag.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class DisplayBlockEntity extends BlockEntity {
    private static final String MODE = "Mode";
    private static final String URL = "Url";
    private static final String OWNER = "Owner";
    private static final String CONTROLLER = "Controller";

    private DisplayMode mode = DisplayMode.FOUR_BY_FIVE;
    private String url = "https://www.bing.com/";
    private UUID owner;
    private UUID controller;

    public DisplayBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratedMod.DISPLAY_BLOCK_ENTITY.get(), pos, state);
    }

    public DisplayMode mode() {
        return mode;
    }

    public String url() {
        return url;
    }

    public UUID owner() {
        return owner;
    }

    public UUID controller() {
        return controller;
    }

    /**
     * A free display accepts anyone. Otherwise only the controller or the owner passes, so an
     * owner can act even while another player holds control.
     */
    public boolean canUse(UUID player) {
        if (player == null) {
            return false;
        }
        return controller == null || controller.equals(player) || player.equals(owner);
    }

    /**
     * Because canUse lets the owner through, an owner's claim replaces any other controller.
     */
    public boolean claim(UUID player) {
        if (!canUse(player)) {
            return false;
        }
        controller = player;
        setChanged();
        sync();
        return true;
    }

    /**
     * Only the current controller clears control. A call from anyone else, including the owner,
     * changes nothing.
     */
    public void release(UUID player) {
        if (player.equals(controller)) {
            controller = null;
            setChanged();
            sync();
        }
    }

    public boolean toggleMode(UUID player) {
        if (!canUse(player)) {
            return false;
        }
        mode = mode.next();
        setChanged();
        sync();
        return true;
    }

    public boolean setUrl(UUID player, String nextUrl) {
        if (!canUse(player) || nextUrl == null || nextUrl.length() > 2048) {
            return false;
        }
        url = nextUrl;
        setChanged();
        sync();
        return true;
    }

    /**
     * The first value wins and later calls are ignored. No sync happens here, so clients see the
     * owner only with the next block update.
     */
    public void setOwner(UUID player) {
        if (owner == null) {
            owner = player;
            setChanged();
        }
    }

    /**
     * Skipped on the client and before a level is set. The block states passed in are unchanged,
     * so the call only has the server resend this block and its entity data to watching clients.
     */
    private void sync() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing tags read as 0 and as an empty string, so partial data falls back to the default
        // URL below.
        mode = DisplayMode.fromId(tag.getInt(MODE));
        url = tag.getString(URL);
        if (url.isBlank()) {
            url = "https://www.bing.com/";
        }
        owner = tag.hasUUID(OWNER) ? tag.getUUID(OWNER) : null;
        controller = tag.hasUUID(CONTROLLER) ? tag.getUUID(CONTROLLER) : null;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Mode is stored as 1 for SEVEN_BY_FOUR and 0 for anything else, the same mapping
        // DisplayNetwork.modeId sends.
        tag.putInt(MODE, mode == DisplayMode.SEVEN_BY_FOUR ? 1 : 0);
        tag.putString(URL, url);
        if (owner != null) {
            tag.putUUID(OWNER, owner);
        }
        if (controller != null) {
            tag.putUUID(CONTROLLER, controller);
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update carries the whole saved tag, including the owner and controller.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
