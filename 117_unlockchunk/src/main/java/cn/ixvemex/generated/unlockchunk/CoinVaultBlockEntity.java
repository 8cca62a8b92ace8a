/*
 * Keeps a 27-slot inventory that accepts only items with a coin category or a custom price, and
 * once per in-game day turns everything in it into one coin stack in slot 0. The static server
 * tick reads the day clock and runs settleContents only inside a short window after dawn and only
 * if the day is not yet stamped. settleNow runs the same conversion on request without using up
 * the day's automatic settle. The owner may be bound late from a pending map when the level is
 * attached, and the owner's price bonus affects the conversion. Contents are saved as one-item
 * stacks with separate counts, and can also be drained into a storage card.
 */
package cn.ixvemex.generated.unlockchunk;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Coin vault: 27 slots whose contents are converted into a single coin stack once per day at dawn.
 */
public class CoinVaultBlockEntity extends BlockEntity implements MenuProvider, WorldlyContainer {

    /**
     * Matches the 3 by 9 slot grid; ALL_SLOTS and the settle and save loops cover this many slots.
     */
    public static final int SLOTS = 27;
    public static final int STACK_LIMIT = 10_000;
    public static final int SAFE_STACK = 99;

    /** Slot grid dimensions. */
    public static final int SLOT_ROWS = 3;
    public static final int SLOT_COLUMNS = 9;

    /**
     * Holds the indices 0 to 26. The same array instance is handed out for every face, so callers
     * must not modify it.
     */
    private static final int[] ALL_SLOTS = IntStream.range(0, SLOTS).toArray();

    /**
     * Automatic settling may only start when the time of day lies in [DAWN_TICK, DAWN_TICK +
     * DAWN_WINDOW), that is ticks 1000 to 1399 of each 24000-tick day.
     */
    public static final long DAY_TICKS = 24000L;
    public static final int DAWN_TICK = 1000;
    private static final int DAWN_WINDOW = 400;

    /**
     * The container gets this entity's setChanged as a callback, so changes made through it can
     * mark the block entity dirty.
     */
    private final VaultContainer container = new VaultContainer(SLOTS, this::setChanged);
    @Nullable
    private UUID owner;
    /**
     * A value of -1 means no day has been settled yet, so day 0 still passes the check
     * lastSettledDay >= dayIndex.
     */
    private long lastSettledDay = -1L;
    /** Lazily created handler for the null side. */
    @Nullable
    private IItemHandler nullSideHandler;

    public CoinVaultBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistries.COIN_VAULT_BE.get(), pos, state);
    }

    @Override
    public void setLevel(Level levelIn) {
        super.setLevel(levelIn);
        // Bind a deferred owner recorded for this position now that a level exists.
        if (owner == null && !levelIn.isClientSide) {
            UUID pending = ModEvents.PENDING_VAULT_OWNERS.remove(worldPosition);
            if (pending != null) {
                owner = pending;
                setChanged();
            }
        }
    }

    public Container getContainer() {
        return container;
    }

    public int getContainerSize() {
        return container.getContainerSize();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public boolean isEmpty() {
        return container.isEmpty();
    }

    public ItemStack getItem(int slot) {
        return container.getItem(slot);
    }

    public ItemStack removeItem(int slot, int count) {
        ItemStack removed = container.removeItem(slot, count);
        setChanged();
        return removed;
    }

    /**
     * Unlike removeItem, this does not call setChanged here.
     */
    public ItemStack removeItemNoUpdate(int slot) {
        return container.removeItemNoUpdate(slot);
    }

    public void setItem(int slot, ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void clearContent() {
        container.clearContent();
        setChanged();
    }

    public boolean stillValid(Player player) {
        // Without a level the vault is always considered valid.
        return level == null || Container.stillValidBlockEntity(this, player);
    }

    /**
     * The slot index is ignored. Any slot accepts a stack exactly when it resolves to a coin
     * category or its item has a custom price.
     */
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return CoinCategories.resolve(stack).isPresent() || CoinPrices.hasCustomPrice(stack.getItem());
    }

    public int[] getSlotsForFace(Direction side) {
        return ALL_SLOTS;
    }

    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        return canPlaceItem(slot, stack);
    }

    /**
     * Automation may pull any stack out of any slot through any face.
     */
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        return true;
    }

    /** Item handlers cached per side. */
    private final Map<Direction, IItemHandler> sideHandlers = new EnumMap<>(
            Direction.class);

    /**
     * The null side is cached in its own field because EnumMap rejects null keys. Each side gets
     * one handler, created on the first request and reused afterwards.
     */
    @Nullable
    public IItemHandler getOrCreateItemHandler(@Nullable Direction side) {
        if (side == null) {
            if (nullSideHandler == null) {
                nullSideHandler = new VaultItemHandler(this, null);
            }
            return nullSideHandler;
        }
        return sideHandlers.computeIfAbsent(side, s -> new VaultItemHandler(this, s));
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CoinVaultBlockEntity vault) {
        if (!(level instanceof ServerLevel serverLevel) || level.isClientSide) return;

        long dayTime = serverLevel.getDayTime();
        // floorDiv and floorMod keep negative clocks consistent. For example, dayTime 49200 gives
        // day 2 at tick 1200, which is inside the window. dayTime -100 gives day -1 at tick 23900.
        long dayIndex = Math.floorDiv(dayTime, DAY_TICKS);
        int timeOfDay = (int) Math.floorMod(dayTime, DAY_TICKS);
        if (timeOfDay < DAWN_TICK || timeOfDay >= DAWN_TICK + DAWN_WINDOW) return;
        // Once the vault has been stamped for a day, the remaining ticks of that day's window skip
        // it. Only settleContents with auto set advances the stamp.
        if (vault.lastSettledDay >= dayIndex) return;

        vault.settleContents(serverLevel, dayIndex, true, null);
    }

    /** Manually settles the vault at {@code pos} for a player standing within reach. */
    public static void settleNow(ServerPlayer player, BlockPos pos) {
        if (!(player.level() instanceof ServerLevel level)) return;
        // The player must be within 8 blocks of the vault.
        if (player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) > 64.0D) return;
        if (!(level.getBlockEntity(pos) instanceof CoinVaultBlockEntity vault)) return;

        long dayIndex = Math.floorDiv(level.getDayTime(), DAY_TICKS);
        // auto is false, so a manual settle leaves lastSettledDay alone and the dawn settle can
        // still run the same day.
        int total = vault.settleContents(level, dayIndex, false, player);
        if (total <= 0) {
            player.displayClientMessage(Component.translatable("msg.unlockchunk.settle_empty")
                    .withStyle(ChatFormatting.GRAY), true);
        } else {
            player.displayClientMessage(Component.translatable(
                    "msg.unlockchunk.settle_now", total).withStyle(ChatFormatting.GOLD), true);
        }
    }

    /**
     * Settles the vault: converts all stack contents into one coin stack, leaving it in slot 0 and
     * notifying the owner if currently online. Returns the total coin value. When {@code auto} is
     * set, the vault is marked settled for the day so it won't auto-settle again until the next day;
     * a manual settle does not mark it.
     */
    private int settleContents(ServerLevel level, long dayIndex, boolean auto, @Nullable ServerPlayer actor) {
        // Price bonuses come from the owner, falling back to the acting player.
        UUID priceOwner = owner != null ? owner : (actor == null ? null : actor.getUUID());
        // With neither an owner nor an actor, as in an automatic settle of an ownerless vault,
        // pricing uses Bonus.NONE.
        ChunkSpecials.Bonus bonus = priceOwner == null
                ? ChunkSpecials.Bonus.NONE : ChunkSpecials.bonusOf(level, priceOwner);
        int total = 0;
        int settledStacks = 0;
        // Existing coins count at their stored value and other stacks at their category value with
        // the bonus. For example, a coin stack worth 50 plus goods worth 30 gives total 80 and
        // settledStacks 2.
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            if (stack.getItem() == ModRegistries.COIN.get()) {
                total += CoinItem.valueOf(stack);
            } else {
                total += CoinCategories.stackValue(stack, bonus);
            }
            settledStacks++;
        }
        // The stamp is set before the zero check, so an empty vault still counts as settled.
        // Otherwise serverTick would rescan it on every tick of the window.
        if (auto) vaultMarkSettled(dayIndex);
        // With nothing of value, the inventory is left as it is, including any stacks that were
        // worth zero.
        if (total <= 0) return 0;

        // Clear inventory and replace with a single coin stack in slot 0.
        container.clearContent();
        // Old coins are cleared too, but their value is already in total, so they are merged into
        // the new stack.
        container.setItem(0, CoinItem.create(total));
        setChanged();

        // Payout sounds and particles.
        double cx = worldPosition.getX() + 0.5;
        double cy = worldPosition.getY() + 0.7;
        double cz = worldPosition.getZ() + 0.5;
        level.playSound(null, worldPosition, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 1.0F, 1.5F);
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BELL.value(), SoundSource.BLOCKS, 1.0F, 1.2F);
        level.sendParticles(CoinVaultBlock.GOLD_DUST, cx, cy, cz, 45, 0.45, 0.35, 0.45, 0.015);

        // Only automatic settles message the owner. A manual settle reports to the acting player
        // in settleNow instead.
        if (auto && owner != null && level.getServer() != null) {
            ServerPlayer online = level.getServer().getPlayerList().getPlayer(owner);
            if (online != null) {
                online.displayClientMessage(Component.translatable(
                        "msg.unlockchunk.vault_settle", total, settledStacks), true);
            }
        }
        return total;
    }

    /** Stamps the most recently settled day so the vault won't auto-settle again until tomorrow. */
    private void vaultMarkSettled(long dayIndex) {
        this.lastSettledDay = dayIndex;
        this.setChanged();
    }

    /**
     * Drains this vault into a storage card: returns a card holding every stored item and empties
     * the vault, or {@link ItemStack#EMPTY} when the vault held nothing. Server-side only.
     */
    public ItemStack captureToCard() {
        if (level == null || level.isClientSide) return ItemStack.EMPTY;
        List<StoredItemStack> entries = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack s = container.getItem(i);
            // Storing a one-count copy plus the real count keeps counts beyond normal stack sizes
            // intact on the card.
            if (!s.isEmpty()) entries.add(new StoredItemStack(s.copyWithCount(1), s.getCount()));
        }
        if (entries.isEmpty()) return ItemStack.EMPTY;
        container.clearContent();
        setChanged();
        return StorageCardItem.create(entries);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveItems(tag, registries);
        // Owner is written only when set. On load, a missing key leaves the current owner
        // unchanged.
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putLong("LastSettledDay", lastSettledDay);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadItems(tag, registries);
        if (tag.hasUUID("Owner")) {
            this.owner = tag.getUUID("Owner");
        }
        // CompoundTag.getLong returns 0 when the key is absent, so data without this key loads as
        // day 0 already settled.
        this.lastSettledDay = tag.getLong("LastSettledDay");
    }

    // Items are saved as a single-item stack plus a separate count, per occupied slot.
    private static final String ITEMS_TAG = "VaultItems";
    private static final String SLOT_TAG = "Slot";
    private static final String COUNT_TAG = "Count";
    private static final String ITEM_TAG = "Item";

    /**
     * Each occupied slot becomes one list entry; empty slots are omitted. For example, slot 4
     * holding 500 of an item saves Slot 4, Count 500 and an Item tag with count 1.
     */
    private void saveItems(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putInt(SLOT_TAG, i);
            entry.putInt(COUNT_TAG, stack.getCount());
            entry.put(ITEM_TAG, stack.copyWithCount(1).save(registries));
            list.add(entry);
        }
        tag.put(ITEMS_TAG, list);
    }

    private void loadItems(CompoundTag tag, HolderLookup.Provider registries) {
        if (!tag.contains(ITEMS_TAG, Tag.TAG_LIST)) {
            // This reads straight into the backing item list without calling setChanged.
            ContainerHelper.loadAllItems(tag, container.getItems(), registries);
            return; // legacy fallback for data without the count-aware format
        }
        ListTag list = tag.getList(ITEMS_TAG, Tag.TAG_COMPOUND);
        for (Tag element : list) {
            if (!(element instanceof CompoundTag entry)) continue;
            // Entries with an out-of-range slot, a missing item or an unparseable item are
            // skipped. Slots not listed are not cleared here.
            int slot = entry.getInt(SLOT_TAG);
            Tag itemTag = entry.contains(ITEM_TAG) ? entry.get(ITEM_TAG) : null;
            if (slot < 0 || slot >= container.getContainerSize() || itemTag == null) continue;
            ItemStack stack = ItemStack.parse(registries, itemTag).orElse(ItemStack.EMPTY);
            if (stack.isEmpty()) continue;
            // Taking at least 1 avoids zero-sized stacks. A saved Count of 0 or less becomes 1,
            // and a count above the container's limit for that stack is cut down to the limit.
            int max = Math.max(1, container.getMaxStackSize(stack));
            stack.setCount(Math.min(Math.max(entry.getInt(COUNT_TAG), 1), max)); // clamp to the slot's limit
            container.setItem(slot, stack);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("menu.unlockchunk.coin_vault");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int windowId, Inventory inventory, Player player) {
        // The menu receives the live container, so changes made in the menu act on the vault
        // directly.
        return new CoinVaultMenu(windowId, inventory, container, worldPosition);
    }
}
