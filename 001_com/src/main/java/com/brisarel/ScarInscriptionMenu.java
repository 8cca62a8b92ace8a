/*
 * A container menu for the Scar Inscription Table. Menu slot 0 holds the item to inscribe and slot
 * 1 the Law Precipitate, slots 2 to 28 are the player's main grid and 29 to 37 the hotbar. A
 * synced data slot holds the chosen ability. Button clicks drive it: ids 0 to 2 choose an ability,
 * and id 3 applies the choice once problem() returns "ready". Closing the menu hands both table
 * slots back to the player on the server.
 */
package com.brisarel;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Input slot, a precipitate feed slot, the player grid and hotbar, and the selected inscription. */
public class ScarInscriptionMenu extends AbstractContainerMenu {
    /**
     * Holds the item to inscribe (index 0) and the precipitate (index 1); it belongs to the menu,
     * so m_6877_ hands its contents back to the player on the server side.
     */
    private final SimpleContainer input = new SimpleContainer(2);
    private final ContainerLevelAccess access;
    /**
     * Index of the chosen Ability; it is registered as a data slot in the constructor so a
     * selection made by a button click on the server reaches the client.
     */
    private final DataSlot selected = DataSlot.m_39401_();

    public ScarInscriptionMenu(int id, Inventory inventory) {
        this(id, inventory, ContainerLevelAccess.f_39287_);
    }

    public ScarInscriptionMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(ModInscriptionMenus.TABLE.get(), id);
        this.access = access;
        m_38895_(selected);
        // Slot 0 accepts only stacks that ScarInscription.eligible() allows; the override
        // returning 1 matches problem(), which rejects a target whose count is not exactly 1.
        m_38897_(new Slot(input, 0, 26, 45) {
            public boolean m_5857_(ItemStack stack) {
                return ScarInscription.eligible(stack);
            }

            public int m_6641_() {
                return 1;
            }
        });
        m_38897_(new Slot(input, 1, 72, 45) {
            public boolean m_5857_(ItemStack stack) {
                return stack.m_150930_(ModItems.LAW_PRECIPITATE.get());
            }
        });
        // Main grid: inventory indices 9 to 35 become menu slots 2 to 28; for example, row 1,
        // column 0 maps inventory index 18 to x 47, y 171.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 47 + column * 18, 153 + row * 18));
            }
        }
        // Hotbar: inventory indices 0 to 8 become menu slots 29 to 37, on a row at y 211, below
        // the grid's last row at y 189.
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 47 + column * 18, 211));
        }
    }

    public int selected() {
        // Clamped to 0..2 so that selectedAbility() can index the three-value Ability array
        // whatever the slot holds: -1 gives 0 and 7 gives 2.
        return Math.max(0, Math.min(2, selected.m_6501_()));
    }

    public ScarInscription.Ability selectedAbility() {
        return ScarInscription.Ability.values()[selected()];
    }

    /** "ready" when the inscription can be applied; otherwise a key naming what is missing. */
    public String problem(Player player) {
        ItemStack target = input.m_8020_(0);
        // Checks run in order and the first failure names the key, so an item already bearing the
        // selected inscription reports "same" even when precipitate or levels are also short.
        if (!ScarInscription.eligible(target) || target.m_41613_() != 1) {
            return "target";
        }
        if (ScarInscription.ability(target) == selectedAbility()) {
            return "same";
        }
        ItemStack material = input.m_8020_(1);
        if (!material.m_150930_(ModItems.LAW_PRECIPITATE.get()) || material.m_41613_() < ScarInscription.MATERIAL_COST) {
            return "material";
        }
        // When player.m_150110_().f_35937_ is set, the level requirement is skipped, and m_6366_
        // skips the level charge on the same flag.
        if (!player.m_150110_().f_35937_ && player.f_36078_ < ScarInscription.LEVEL_COST) {
            return "levels";
        }
        return "ready";
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        if (player.m_9236_().f_46443_ || player.m_5833_() || !m_6875_(player)) {
            return false;
        }
        // Ids 0 to 2 select an ability; id 3, one past the last ability, applies it; any other id
        // is refused.
        if (id >= 0 && id < ScarInscription.Ability.values().length) {
            selected.m_6422_(id);
            m_38946_();
            return true;
        }
        if (id == ScarInscription.Ability.values().length && problem(player).equals("ready")) {
            // problem() is checked on the server at click time, so the inscription is written and
            // the 32 precipitate and 5 levels are taken only when every one of its checks passes.
            ScarInscription.apply(input.m_8020_(0), selectedAbility());
            input.m_8020_(1).m_41774_(ScarInscription.MATERIAL_COST);
            if (!player.m_150110_().f_35937_) {
                player.m_6749_(-ScarInscription.LEVEL_COST);
            }
            input.m_6596_();
            access.m_39292_((world, position) -> world.m_5594_(
                    null, position, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0F, 0.7F));
            player.m_5661_(
                    Component.m_237110_("inscription.eternity.success", selectedAbility().title()), true);
            m_38946_();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        return m_38889_(access, player, ModBlocks.SCAR_INSCRIPTION_TABLE.get());
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().f_46443_) {
            m_150411_(player, input);
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click routing: the two table slots go to player slots 2 to 37, filled from the
        // end; precipitate from the inventory goes to slot 1, eligible items to slot 0, the main
        // grid to the hotbar and the hotbar to the main grid.
        if (index < 0 || index >= f_38839_.size()) {
            return ItemStack.f_41583_;
        }
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack original = stack.m_41777_();
        if (index < 2) {
            if (!m_38903_(stack, 2, 38, true)) {
                return ItemStack.f_41583_;
            }
        } else if (stack.m_150930_(ModItems.LAW_PRECIPITATE.get())) {
            if (!m_38903_(stack, 1, 2, false)) {
                return ItemStack.f_41583_;
            }
        } else if (ScarInscription.eligible(stack)) {
            if (!m_38903_(stack, 0, 1, false)) {
                return ItemStack.f_41583_;
            }
        } else if (index < 29) {
            if (!m_38903_(stack, 29, 38, false)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 2, 29, false)) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // An unchanged count means nothing moved, so an empty stack is returned to say so;
        // otherwise the copy taken before the move is returned.
        if (stack.m_41613_() == original.m_41613_()) {
            return ItemStack.f_41583_;
        }
        slot.m_142406_(player, stack);
        return original;
    }
}
