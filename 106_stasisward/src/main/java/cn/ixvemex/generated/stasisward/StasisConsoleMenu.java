package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerListener;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The ward console. Layout:
 *   - one input slot at (10, 22) for an empty bottle or a stasis staff
 *   - 27 vault slots as a 3x9 grid at rows y=112,130,148 (x = 8 + col*18)
 *   - 27 player inventory slots at row start y=182 + row*18
 *   - 9 player hotbar slots at y=236
 * Buttons (sent via containerButtonClick): 0 raise, 1 lower, 2 auto,
 * 3 bottle/staff, 4 export, 5 auto-export, 1000 + h direct height.
 * Synced values: energy (0), raw height (1), effective height (2),
 * auto-export (3), live links (4). The vault is the emitter's own
 * {@link StasisFieldData.Field#vault} container.
 */
public class StasisConsoleMenu extends AbstractContainerMenu {
    public static final int BTN_RAISE = 0;
    public static final int BTN_LOWER = 1;
    public static final int BTN_AUTO = 2;
    /** Fill bottles (10 energy each) or charge a staff from the ward reserve. */
    public static final int BTN_BOTTLE = 3;
    /** Export the vault. */
    public static final int BTN_EXPORT = 4;
    /** Toggle the vault's auto-export. */
    public static final int BTN_AUTO_EXPORT = 5;
    /** Direct height set: BTN_HEIGHT_BASE + h. */
    public static final int BTN_HEIGHT_BASE = 1000;

    /**
     * Slot indices follow the order slots are added in the constructor: bottle input 0, vault
     * 1..27, player main inventory 28..54, hotbar 55..63.
     */
    public static final int BOTTLE_SLOT = 0;
    public static final int VAULT_START = 1;
    public static final int VAULT_END = 28; // exclusive
    public static final int PLAYER_START = 28;
    public static final int PLAYER_END = 64; // exclusive

    private final BlockPos emitterPos;
    private final Level level;
    /** One working slot: an empty bottle or a staff. */
    private final SimpleContainer bottleInput = new SimpleContainer(1);
    /** 0 energy, 1 rawHeight, 2 effectiveHeight, 3 autoExport, 4 live links. */
    private final SimpleContainerData syncData = new SimpleContainerData(5);
    /** The ward's vault — the field's own container. */
    private final Container vault;
    private net.minecraft.world.ContainerListener vaultListener;

    public StasisConsoleMenu(int windowId, Inventory playerInv, BlockPos emitterPos) {
        super(GeneratedMod.STASIS_CONSOLE.get(), windowId);
        this.emitterPos = emitterPos.m_7949_();
        this.level = playerInv.f_35978_.m_9236_();

        this.vault = resolveVault();
        // Server-side: mark the field data dirty whenever the vault changes.
        if (vault instanceof SimpleContainer sc && !level.f_46443_ && level instanceof ServerLevel sl) {
            this.vaultListener = c -> {
                StasisFieldData d = FieldService.existing(sl);
                if (d != null) d.m_77762_();
            };
            sc.m_19164_(vaultListener);
        }

        // Bottle input (y=22).
        m_38897_(new BottleSlot(bottleInput, 0, 10, 22));

        // Protected vault 3x9 (x = 8 + col*18, y = 112 + row*18).
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(vault, col + row * 9, 8 + col * 18, 112 + row * 18));

        // Player inventory 3x9 starting at y=182.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                m_38897_(new Slot(playerInv, col + row * 9 + 9, 8 + col * 18, 182 + row * 18));

        // Player hotbar at y=236.
        for (int col = 0; col < 9; col++)
            m_38897_(new Slot(playerInv, col, 8 + col * 18, 236));

        m_38884_(syncData);
        refresh();
    }

    /** The field's vault for this ward position, or a throwaway container on the
     * client or when no field exists here. */
    private Container resolveVault() {
        // On the client, or where no field is registered at this position, the vault slots point
        // at a fresh 27-slot container, and its contents belong to no field.
        if (!level.f_46443_ && level instanceof ServerLevel sl) {
            StasisFieldData data = FieldService.existing(sl);
            StasisFieldData.Field f = data == null ? null : data.fieldAt(emitterPos);
            if (f != null) return f.vault;
        }
        return new SimpleContainer(27);
    }

    public int energy() { return syncData.m_6413_(0); }

    public int rawHeight() { return syncData.m_6413_(1); }

    public int effectiveHeight() { return syncData.m_6413_(2); }

    /** Whether the vault auto-exports. */
    public boolean autoExport() { return syncData.m_6413_(3) != 0; }

    /** Number of live links of the field. */
    public int linkCount() { return syncData.m_6413_(4); }

    /** The raw height if set, else the effective height. */
    public int displayHeight() {
        int raw = syncData.m_6413_(1);
        return raw >= 0 ? raw : syncData.m_6413_(2);
    }

    /** The ward (emitter) this console belongs to. */
    public BlockPos emitterPos() { return emitterPos; }

    @Override
    public void m_38946_() {
        // Synced values are recomputed from the field on the server before each broadcast, so the
        // client sees current energy and links.
        if (!level.f_46443_) refresh();
        super.m_38946_();
    }

    private void refresh() {
        StasisFieldData.Field f = currentField();
        syncData.m_8050_(0, f == null ? 0 : f.energy);
        // A raw height of -1 marks auto height; displayHeight falls back to the effective height
        // whenever the raw value is negative.
        syncData.m_8050_(1, f == null ? -1 : f.height);
        syncData.m_8050_(2, f == null ? 0 : f.effectiveHeight());
        syncData.m_8050_(3, f != null && f.autoExport ? 1 : 0);
        int links = 0;
        if (f != null && level instanceof ServerLevel sl) links = FieldService.liveLinks(sl, f);
        syncData.m_8050_(4, links);
    }

    private StasisFieldData.Field currentField() {
        if (level.f_46443_ || !(level instanceof ServerLevel sl)) return null;
        StasisFieldData data = FieldService.existing(sl);
        return data == null ? null : data.fieldAt(emitterPos);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Buttons act only on the server; a click at a position with no field is rejected without
        // changing anything.
        if (level.f_46443_ || !(level instanceof ServerLevel sl)) return false;
        StasisFieldData data = FieldService.data(sl);
        StasisFieldData.Field f = data.fieldAt(emitterPos);
        if (f == null) return false;
        if (id == BTN_RAISE) {
            FieldService.adjustHeight(sl, emitterPos, true, player);
        } else if (id == BTN_LOWER) {
            FieldService.adjustHeight(sl, emitterPos, false, player);
        } else if (id == BTN_AUTO) {
            // Setting height to -1 hands control back to the automatic height.
            f.height = -1;
            data.m_77762_();
            FieldService.syncFieldBEs(sl, f);
            sl.m_5594_(null, emitterPos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.8F, 1.05F);
        } else if (id == BTN_BOTTLE) {
            // One button, two channels: a staff in the input slot is charged
            // from the field; otherwise empty bottles are filled.
            if (bottleInput.m_8020_(0).m_150930_(GeneratedMod.STASIS_STAFF.get())) {
                chargeStaff(sl, data, f, player);
            } else {
                fillBottles(sl, data, f, player);
            }
        } else if (id == BTN_EXPORT) {
            FieldService.exportVault(sl, emitterPos, player);
        } else if (id == BTN_AUTO_EXPORT) {
            FieldService.toggleAutoExport(sl, emitterPos, player);
        } else if (id >= BTN_HEIGHT_BASE) {
            // The id carries the height as an offset from BTN_HEIGHT_BASE and is clamped to 4..96;
            // an odd value is rounded down, so id 1033 sets height 32 and id 1001 sets 4.
            int h = Mth.m_14045_(id - BTN_HEIGHT_BASE, 4, 96);
            if (h % 2 != 0) h--; // keep the height even
            f.height = h;
            data.m_77762_();
            FieldService.syncFieldBEs(sl, f);
        } else {
            return false;
        }
        refresh();
        return true;
    }

    /** Staff mode: move ward energy into the staff in the input slot, up to its 3000 cap. */
    private void chargeStaff(ServerLevel sl, StasisFieldData data, StasisFieldData.Field f, Player player) {
        ItemStack staff = bottleInput.m_8020_(0);
        if (!staff.m_150930_(GeneratedMod.STASIS_STAFF.get())) return;
        int has = StasisStaffItem.energyOf(staff);
        // need is zero or negative once the staff holds 3000 or more; give is then not positive,
        // and the staff-full message is chosen over the no-energy one.
        int need = 3000 - has;
        int give = Math.min(need, f.energy);
        if (give <= 0) {
            String key = need <= 0 ? ".staff_full" : ".staff_charge_empty";
            player.m_5661_(Component.m_237115_(
                    "message.stasis_ward" + key), true);
            return;
        }
        StasisStaffItem.setEnergy(staff, has + give);
        // The stack is written back into the slot after its energy changes so the container
        // registers the change.
        bottleInput.m_6836_(0, staff);
        f.energy -= give;
        data.m_77762_();
        sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.9F, 0.85F);
        // Particle count grows with the energy moved, capped at 80: give 600 yields 16 + 50 = 66
        // particles.
        sl.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                Math.min(80, 16 + give / 12), 0.4, 0.5, 0.4, 0.03);
        player.m_5661_(Component.m_237110_(
                "message.stasis_ward.staff_charged", give,
                StasisStaffItem.energyOf(staff),
                3000), true);
    }

    private void fillBottles(ServerLevel sl, StasisFieldData data, StasisFieldData.Field f, Player player) {
        ItemStack in = bottleInput.m_8020_(0);
        // Anything other than empty bottles falls through here, including an empty slot, and only
        // produces the hint message.
        if (!in.m_150930_(Items.f_42590_) || in.m_41619_()) {
            player.m_5661_(Component.m_237115_(
                    "message.stasis_ward.need_bottle_or_staff"), true);
            return;
        }
        int want = in.m_41613_();
        // Each bottle costs 10 energy and only whole bottles are filled: with 5 bottles and 37
        // energy, 3 are filled and 7 energy stays in the field.
        int can = Math.min(want, f.energy / 10);
        if (can <= 0) {
            player.m_5661_(Component.m_237110_(
                    "message.stasis_ward.not_enough_energy", 10), true);
            return;
        }
        in.m_41774_(can);
        bottleInput.m_6836_(0, in.m_41619_() ? ItemStack.f_41583_ : in);
        f.energy -= can * 10;
        data.m_77762_();
        ItemStack out = new ItemStack(Items.f_42612_, can);
        while (!out.m_41619_()) {
            // Filled bottles are handed out in pieces of at most the max stack size; whatever the
            // inventory cannot take is dropped at the player, so none are lost.
            ItemStack piece = out.m_41620_(Math.min(out.m_41613_(), out.m_41741_()));
            if (!player.m_150109_().m_36054_(piece) && !piece.m_41619_()) player.m_36176_(piece, false);
        }
        sl.m_5594_(null, player.m_20183_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.8F, 1.2F);
        sl.m_8767_(ParticleTypes.f_123809_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(),
                12 + can * 4, 0.4, 0.5, 0.4, 0.03);
        if (can < want) {
            player.m_5661_(Component.m_237110_(
                    "message.stasis_ward.partial_fill", can, want), true);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return result;
        ItemStack stack = slot.m_7993_();
        result = stack.m_41777_();
        if (index == BOTTLE_SLOT) {
            if (!m_38903_(stack, PLAYER_START, PLAYER_END, true)) return ItemStack.f_41583_;
        } else if (index >= VAULT_START && index < VAULT_END) {
            if (!m_38903_(stack, PLAYER_START, PLAYER_END, true)) return ItemStack.f_41583_;
        } else {
            // Player slot → bottle input if it is a bottle OR a staff, else vault.
            if ((stack.m_150930_(Items.f_42590_) || stack.m_150930_(GeneratedMod.STASIS_STAFF.get()))
                    && m_38903_(stack, BOTTLE_SLOT, BOTTLE_SLOT + 1, false)) {
                // ok
            } else if (m_38903_(stack, VAULT_START, VAULT_END, false)) {
                // ok
            } else if (index < PLAYER_END - 9) {
                // main inventory <-> hotbar
                if (!m_38903_(stack, PLAYER_END - 9, PLAYER_END, false)) return ItemStack.f_41583_;
            } else if (!m_38903_(stack, PLAYER_START, PLAYER_END - 9, false)) {
                return ItemStack.f_41583_;
            }
        }
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return result;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu also stays valid when the emitter sits one block above the stored position; the
        // distance check still uses emitterPos.
        if (!(level.m_8055_(emitterPos).m_60734_() instanceof StasisEmitterBlock)) {
            // Also accept an emitter directly above this position.
            if (!(level.m_8055_(emitterPos.m_7494_()).m_60734_() instanceof StasisEmitterBlock)) return false;
        }
        return player.m_20238_(Vec3.m_82512_(emitterPos)) <= 64.0 * 64.0;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (vaultListener != null && vault instanceof SimpleContainer sc) {
            sc.m_19181_(vaultListener);
            vaultListener = null;
        }
        // A dead player has the leftover dropped instead of refunded, and the input slot is cleared
        // in every case when the menu closes.
        if (!level.f_46443_) {
            // Refund leftover bottle or staff.
            if (player.m_21224_()) player.m_36176_(bottleInput.m_8020_(0), false);
            else player.m_150109_().m_150079_(bottleInput.m_8020_(0));
            if (level instanceof ServerLevel sl) {
                StasisFieldData data = FieldService.existing(sl);
                if (data != null) data.m_77762_();
            }
        }
        bottleInput.m_6211_();
    }

    /** Input slot for empty bottles and the stasis staff. */
    private static final class BottleSlot extends Slot {
        BottleSlot(SimpleContainer container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return stack.m_150930_(Items.f_42590_)
                    || stack.m_150930_(GeneratedMod.STASIS_STAFF.get());
        }
    }
}
