package cn.ixvemex.generated.slashbladecasket.menu;

import cn.ixvemex.generated.slashbladecasket.CabinetAccess;
import cn.ixvemex.generated.slashbladecasket.CabinetCombat;
import cn.ixvemex.generated.slashbladecasket.CabinetData;
import cn.ixvemex.generated.slashbladecasket.ModItems;
import cn.ixvemex.generated.slashbladecasket.ModMenus;
import cn.ixvemex.generated.slashbladecasket.block.SwordCabinetBlockEntity;
import cn.ixvemex.generated.slashbladecasket.compat.BladeCompat;
import cn.ixvemex.generated.slashbladecasket.data.CabinetContents;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Server-authoritative casket UI. Blade slots come from CabinetContents, never a mutable inventory. */
public final class CabinetMenu extends AbstractContainerMenu {
    /**
     * Base ids for the button ranges. RETRIEVE covers 16-79, INJECT covers 80-87, and STORE runs
     * from 256 to 256 + 64*41 - 1. The ranges do not overlap.
     */
    public static final int UPGRADE = 0, MODE = 1, RETRIEVE = 16, INJECT = 80, STORE = 256;

    private final Player owner;
    private final ItemStack cabinet;
    private final int inventorySlot;
    private final SwordCabinetBlockEntity placed;
    /**
     * The client sees only this one-slot copy of the cabinet. The real stack is edited only on the
     * server.
     */
    private final SimpleContainer snapshot = new SimpleContainer(1);

    /**
     * Client-side constructor. It has no real cabinet, so the snapshot shows a default cabinet.
     */
    public CabinetMenu(int id, Inventory inventory) {
        this(id, inventory, ItemStack.EMPTY, -1, null);
    }

    private CabinetMenu(int id, Inventory inventory, ItemStack cabinet, int inventorySlot,
                        SwordCabinetBlockEntity placed) {
        super(ModMenus.CABINET.get(), id);
        this.owner = inventory.player;
        this.cabinet = cabinet;
        this.inventorySlot = inventorySlot;
        this.placed = placed;
        snapshot.setItem(0, cabinet.isEmpty() ? new ItemStack(ModItems.SWORD_CABINET.get()) : cabinet.copy());
        // Slot 0 is the cabinet snapshot and slots 1-41 mirror player inventory 0-40. All of them
        // sit off screen so their contents reach the client without being drawable.
        addSlot(new Slot(snapshot, 0, -10000, -10000));
        for (int i = 0; i < 41; i++) addSlot(new Slot(inventory, i, -10000, -10000));
    }

    public static void open(ServerPlayer player, int inventorySlot) {
        ItemStack stack = CabinetAccess.get(player, inventorySlot);
        if (!stack.is(ModItems.SWORD_CABINET.get()) || player.isSpectator()) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) ->
                new CabinetMenu(id, inv, stack, inventorySlot, null), Component.translatable("se_cabinet.gui.title")));
    }

    public static void open(ServerPlayer player, SwordCabinetBlockEntity placed) {
        if (!placed.cabinet().is(ModItems.SWORD_CABINET.get()) || player.isSpectator()) return;
        player.openMenu(new SimpleMenuProvider((id, inv, p) ->
                new CabinetMenu(id, inv, placed.cabinet(), -1, placed), Component.translatable("se_cabinet.gui.title")));
    }

    public ItemStack snapshot() { return snapshot.getItem(0); }

    @Override
    public boolean stillValid(Player player) {
        // Client-side checks stop here. The server also verifies that the exact stack instance is
        // still where the menu was opened.
        if (player != owner || !player.isAlive() || player.isSpectator()) return false;
        if (player.level().isClientSide) return true;
        if (!cabinet.is(ModItems.SWORD_CABINET.get())) return false;
        // An identity check, so the menu closes if the stack was moved or replaced, even by an
        // equal copy.
        if (placed == null) return CabinetAccess.get(player, inventorySlot) == cabinet;
        BlockPos pos = placed.getBlockPos();
        // Also checks that the block entity is still loaded at its position and that the player is
        // within 8 blocks (64 squared) of its centre.
        return !placed.isRemoved() && placed.getLevel() == player.level()
                && player.level().getBlockEntity(pos) == placed && placed.cabinet() == cabinet
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void broadcastChanges() {
        // The snapshot is refreshed only when it differs from the cabinet, so the client receives
        // the change through normal slot sync.
        if (!owner.level().isClientSide && stillValid(owner)
                && !ItemStack.matches(snapshot.getItem(0), cabinet)) snapshot.setItem(0, cabinet.copy());
        super.broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int button) {
        // The menu is checked again for every button press, because the cabinet may have left the
        // slot since the last tick.
        if (player.level().isClientSide || !stillValid(player)) return false;
        boolean changed;
        if (button == UPGRADE) changed = CabinetActions.upgrade(player, cabinet);
        else if (button == MODE) changed = CabinetActions.cycleMode(player, cabinet);
        else if (button >= RETRIEVE && button < RETRIEVE + 64) changed = retrieve(button - RETRIEVE);
        else if (button >= INJECT && button < INJECT + 8) changed = CabinetActions.inject(player, cabinet, button - INJECT);
        else if (button >= STORE && button < STORE + 64 * 41) {
            // Encodes blade slot * 41 + player inventory slot.
            int code = button - STORE;
            // For example, code 85 means blade slot 2 and player slot 3. A blade slot of 63 or
            // less is checked against slotCount inside store.
            changed = store(code / 41, code % 41);
        } else return false;
        if (changed) {
            // Any change clears combat state and is reported to access tracking. A placed cabinet
            // is also saved and sent to nearby clients.
            CabinetCombat.forget(player); CabinetAccess.changed(player, cabinet);
            if (placed != null) { placed.setChanged(); player.level().sendBlockUpdated(placed.getBlockPos(), placed.getBlockState(), placed.getBlockState(), 3); }
            broadcastChanges();
        }
        return changed;
    }

    private boolean store(int bladeSlot, int playerSlot) {
        // Armor slots 36-39 are refused, the same set that consume skips.
        if (playerSlot >= 36 && playerSlot != 40) return false;
        CabinetContents data = CabinetData.get(cabinet);
        if (bladeSlot >= data.slotCount() || !data.blades().get(bladeSlot).isEmpty()) return false;
        ItemStack source = owner.getInventory().getItem(playerSlot);
        // Stops the cabinet from being stored inside itself.
        if (source == cabinet || !BladeCompat.isBlade(source)) return false;
        java.util.List<ItemStack> blades = new ArrayList<>(data.blades());
        // The copy goes in before the source slot is cleared, so the blade ends up in exactly one
        // place.
        blades.set(bladeSlot, source.copy());
        CabinetData.set(cabinet, data.withBlades(blades));
        owner.getInventory().setItem(playerSlot, ItemStack.EMPTY);
        return true;
    }

    private boolean retrieve(int bladeSlot) {
        CabinetContents data = CabinetData.get(cabinet);
        if (bladeSlot >= data.slotCount() || data.blades().get(bladeSlot).isEmpty()) return false;
        // A free slot is found first, so a full inventory leaves the cabinet unchanged.
        int dest = owner.getInventory().getFreeSlot();
        if (dest < 0) {
            owner.displayClientMessage(Component.translatable("message.slashblade_casket.inventory_full"), true);
            return false;
        }
        ItemStack blade = data.blades().get(bladeSlot).copy();
        java.util.List<ItemStack> blades = new ArrayList<>(data.blades());
        blades.set(bladeSlot, ItemStack.EMPTY);
        CabinetData.set(cabinet, data.withBlades(blades));
        owner.getInventory().setItem(dest, blade);
        return true;
    }

    /**
     * All slot clicks are ignored, and changes happen only through clickMenuButton.
     */
    @Override public void clicked(int slot, int button, ClickType type, Player player) {}
    /** Client proxy slots have off-screen coordinates, so every move is denied. */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
