/*
 * Turns one input item into dust over a timed run, using the held grinder stack as the tool. Slot
 * 0 accepts only items that GrinderRecipes knows at a tier the grinder allows, and slot 1 only
 * receives output. The player's inventory fills menu slots 2–37. Data slot 0 counts progress
 * ticks, 1 holds the run length, 2 is the running flag and 3 the highest allowed tier, all synced
 * through addDataSlots. A run starts in clickMenuButton with id 0, advances once per
 * broadcastChanges call, and ends in finishGrinding, which consumes one input, stores the dust and
 * damages the grinder.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class GrinderMenu extends AbstractContainerMenu {
    /**
     * Index 0 is the input and index 1 the output; removed hands whatever is left back to the
     * player.
     */
    private final SimpleContainer container = new SimpleContainer(2);
    private final SimpleContainerData data = new SimpleContainerData(4);
    private final ItemStack grinder;
    private final Player owner;
    private final int maxTier;

    /**
     * With an empty grinder, maxTier is 0, the run length falls back to 360, stillValid is false
     * and grinder.isEmpty() keeps any run from starting.
     */
    public GrinderMenu(int id, Inventory inventory) { this(id, inventory, ItemStack.EMPTY); }

    public GrinderMenu(int id, Inventory inventory, ItemStack grinder) {
        super(GeneratedMod.GRINDER_MENU.get(), id);
        this.grinder = grinder; owner = inventory.player;
        maxTier = grinder.getItem() instanceof GrinderItem item ? item.maxTier() : 0;
        data.set(1, grinder.getItem() instanceof GrinderItem item ? item.processTicks() : 360);
        data.set(3, maxTier);
        // crystalTier returns -1 when there is no recipe, so the lower bound also rejects items
        // that cannot be ground.
        addSlot(new Slot(container, 0, 44, 35) { public boolean mayPlace(ItemStack stack) { return crystalTier(stack) >= 0 && crystalTier(stack) <= data.get(3); } });
        addSlot(new Slot(container, 1, 116, 35) { public boolean mayPlace(ItemStack stack) { return false; } });
        // Inventory indices 9–35 become menu slots 2–28, and the hotbar (34) becomes menu slots
        // 29–37; quickMoveStack relies on these ranges.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        addDataSlots(data);
    }

    @Override public boolean clickMenuButton(Player player, int id) {
        // Refuses when the button id is not 0, a run is already active, there is no grinder, or
        // the input and output cannot take a grind.
        if (id != 0 || data.get(2) != 0 || grinder.isEmpty() || !canStart()) return false;
        data.set(0, 0); data.set(2, 1); playGrindingSound(0); return true;
    }

    @Override public void broadcastChanges() {
        // broadcastChanges serves as the tick, so progress moves only while the menu is
        // broadcasting and the running flag is set.
        if (data.get(2) == 1 && !grinder.isEmpty()) {
            // Removing the input or filling the output cancels the run and drops all progress.
            if (!canContinue()) { data.set(0, 0); data.set(2, 0); }
            else {
                data.set(0, data.get(0) + 1);
                // With a run length of 360 the sound plays at ticks 20, 40 … 360, with rising
                // pitch.
                if (data.get(0) % 20 == 0) playGrindingSound(data.get(0));
                if (data.get(0) >= data.get(1)) finishGrinding();
            }
        }
        super.broadcastChanges();
    }

    private boolean canStart() { return canContinue(); }
    private boolean canContinue() {
        GrindingResult result = grindingResult(container.getItem(0));
        if (result == null || result.tier() > data.get(3)) return false;
        var out = result.stack(); var existing = container.getItem(1);
        // && binds tighter than ||, so a non-empty output must match the dust and stay within its
        // max stack, e.g. 62 + 4 dust exceeds 64 and blocks the run.
        return existing.isEmpty() || ItemStack.isSameItemSameComponents(existing, out)
                && existing.getCount() + out.getCount() <= existing.getMaxStackSize();
    }

    private void finishGrinding() {
        GrindingResult result = grindingResult(container.getItem(0));
        if (result == null) return;
        ItemStack dust = result.stack();
        container.getItem(0).shrink(1);
        ItemStack existing = container.getItem(1);
        if (existing.isEmpty()) container.setItem(1, dust);
        else existing.grow(dust.getCount());
        // Durability is charged only to a server-side player outside creative mode, found through
        // the owner of the inventory behind menu slot 2.
        if (grinder.getItem() instanceof GrinderItem && grinder.getDamageValue() < grinder.getMaxDamage() && slots.size() > 2
                && slots.get(2).container instanceof Inventory inv && inv.player instanceof ServerPlayer serverPlayer
                && serverPlayer.level() instanceof ServerLevel level && !serverPlayer.getAbilities().instabuild)
            grinder.hurtAndBreak(1, level, serverPlayer, item -> {});
        data.set(0, 0); data.set(2, 0); container.setChanged();
    }

    private static int crystalTier(ItemStack stack) {
        GrindingResult result = grindingResult(stack);
        return result == null ? -1 : result.tier();
    }

    private static GrindingResult grindingResult(ItemStack input) {
        var recipe = GrinderRecipes.find(input);
        // Returns a copy of the output, so callers can grow or store it without changing the
        // shared recipe stack.
        return recipe == null ? null : new GrindingResult(recipe.tier(), recipe.output().copy());
    }

    private record GrindingResult(int tier, ItemStack stack) {}

    private void playGrindingSound(int progress) {
        if (owner.level().isClientSide) return;
        // Pitch rises from 0.82 to at most 1.10; halfway through a 360-tick run it is 0.82 + 0.14
        // = 0.96.
        float pitch = 0.82F + Math.min(0.28F, progress / (float) Math.max(1, data.get(1)) * 0.28F);
        owner.level().playSound(null, owner.blockPosition(), SoundEvents.GRINDSTONE_USE,
                SoundSource.PLAYERS, 0.55F, pitch);
    }

    public int progress() { return data.get(0); }
    /**
     * Clamped to at least 1 so a progress ratio never divides by zero.
     */
    public int totalProgress() { return Math.max(1, data.get(1)); }
    public boolean isGrinding() { return data.get(2) == 1; }
    public boolean canGrind() { return canStart(); }

    /**
     * Items in the grinder slots go to the player inventory, filling from the end. An acceptable
     * input from the inventory goes to slot 0, and any other item moves between main inventory
     * (2–28) and hotbar (29–37).
     */
    @Override public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack source = slot.getItem(); ItemStack copy = source.copy();
        if (index < 2) { if (!moveItemStackTo(source, 2, 38, true)) return ItemStack.EMPTY; }
        else if (crystalTier(source) >= 0 && crystalTier(source) <= data.get(3)) {
            if (!moveItemStackTo(source, 0, 1, false)) return ItemStack.EMPTY;
        } else if (index < 29) { if (!moveItemStackTo(source, 29, 38, false)) return ItemStack.EMPTY; }
        else if (!moveItemStackTo(source, 2, 29, false)) return ItemStack.EMPTY;
        if (source.isEmpty()) slot.set(ItemStack.EMPTY); else slot.setChanged(); return copy;
    }

    @Override public boolean stillValid(Player player) {
        return !grinder.isEmpty() && grinder.getItem() instanceof GrinderItem;
    }

    @Override public void removed(Player player) {
        super.removed(player);
        // Only the server returns leftover input and output to the player.
        if (!player.level().isClientSide) clearContainer(player, container);
    }
}
