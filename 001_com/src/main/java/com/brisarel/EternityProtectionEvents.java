/*
 * Enforces an item-binding feature through Forge event listeners: bound stacks are kept from being
 * tossed, shown on item frames or armour stands, disenchanted on a grindstone, dropped on death or
 * left in foreign container slots, and item tooltips gain binding, enchantment and gun-soul lines.
 * Every public listener only wraps its private Inner method in EventListenerGuard.run under a
 * label naming that listener, so all logic sits in the Inner methods. Most protections first read
 * an EternityConfig switch, and several skip players for whom creativeBypass holds. The class
 * keeps no state of its own; per-player binding data lives in EternityBinding, which the
 * death-clone listener copies and the END phase of the player tick maintains. Player ticks drive
 * pull-back and armour locking, and closing a container runs the same pull-back on that
 * container's menu.
 */
package com.brisarel;

import java.util.Iterator;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.EnchantmentMenu;
import net.minecraft.world.inventory.ResultSlot;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.GrindstoneEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class EternityProtectionEvents {

    /**
     * Order in which enforceArmor tries to fill missing eternal armour pieces.
     */
    private static final EquipmentSlot[] ARMOR_SLOTS = {
        EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET
    };
    /**
     * findEternalArmor skips inventory indices 36 to 39; both bounds are inclusive, so four
     * indices are passed over.
     */
    private static final int ARMOR_START = 36;
    private static final int ARMOR_END = 39;

    private EternityProtectionEvents() {}

    /**
     * True for a creative player while the creative-unlock setting is on; such a player is exempt from
     * the binding protections.
     */
    private static boolean creativeBypass(@Nullable Player player) {
        // The null check comes first, so a missing player never bypasses; onItemEntityJoinInner
        // relies on this when a dropped entity has no owner.
        return player != null && player.m_7500_() && EternityConfig.get(EternityConfig.CREATIVE_UNLOCK_BINDING);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        EventListenerGuard.run("EternityProtectionEvents.onItemToss", () -> onItemTossInner(event));
    }

    private static void onItemTossInner(ItemTossEvent event) {
        if (!EternityConfig.get(EternityConfig.PREVENT_DROP)) return;
        Player player = event.getPlayer();
        // A bypassing player tosses bound items like any other item, with no notice.
        if (creativeBypass(player)) return;
        ItemStack stack = event.getEntity().m_32055_();
        if (!EternityHelper.isBound(stack)) return;
        // A copy is restored and the toss is cancelled only once it fully fits. Cancelling alone
        // would remove the stack from the inventory without spawning it.
        // Put a copy of the stack straight back into the inventory; whatever does not fit is tossed.
        ItemStack back = stack.m_41777_();
        player.m_150109_().m_36054_(back);
        if (back.m_41619_()) event.setCanceled(true);
        else event.getEntity().m_32045_(back);
        notifyBound(player);
    }

    // ---------- Displaying a bound weapon in a frame / armor stand ----------

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        EventListenerGuard.run("EternityProtectionEvents.onEntityInteract", () -> onEntityInteractInner(event));
    }

    /**
     * Both entity-interact events lead to the same denyDisplay check, so a frame or stand is
     * blocked whichever event fires.
     */
    private static void onEntityInteractInner(PlayerInteractEvent.EntityInteract event) {
        denyDisplay(event, event.getTarget());
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        EventListenerGuard.run("EternityProtectionEvents.onEntityInteractSpecific",
            () -> onEntityInteractSpecificInner(event));
    }

    private static void onEntityInteractSpecificInner(PlayerInteractEvent.EntityInteractSpecific event) {
        denyDisplay(event, event.getTarget());
    }

    /**
     * Blocks only when the target is an item frame or armour stand and the held stack is bound;
     * unlike the other protections it reads no config switch and grants no creative bypass.
     * Returns whether it blocked.
     */
    private static boolean denyDisplay(PlayerInteractEvent event, Entity target) {
        if (!isDisplayTarget(target) || !EternityHelper.isBound(event.getItemStack())) return false;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.FAIL);
        if (!event.getEntity().m_9236_().m_5776_()) notifyBound(event.getEntity());
        return true;
    }

    // ---------- Grindstone: no disenchanting ----------

    @SubscribeEvent
    public static void onGrindstonePlace(GrindstoneEvent.OnPlaceItem event) {
        EventListenerGuard.run("EternityProtectionEvents.onGrindstonePlace", () -> onGrindstonePlaceInner(event));
    }

    private static void onGrindstonePlaceInner(GrindstoneEvent.OnPlaceItem event) {
        // With unbind prevention off, the grindstone handles bound items normally.
        if (!EternityConfig.get(EternityConfig.PREVENT_UNBIND)) return;
        // If either input is bound, the output is emptied and the xp set to 0, so nothing can be
        // extracted; cancelled, as Forge reads an empty output as "vanilla's result".
        if (EternityHelper.isBound(event.getTopItem()) || EternityHelper.isBound(event.getBottomItem())) {
            event.setOutput(ItemStack.f_41583_);
            event.setXp(0);
            event.setCanceled(true);
        }
    }

    // ---------- Death: keep what should not fall, and preserve the binding onto the clone ----------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        EventListenerGuard.run("EternityProtectionEvents.onLivingDrops", () -> onLivingDropsInner(event));
    }

    /**
     * The listener runs at LOWEST priority, so it sees the drop list after other listeners have
     * changed it and removes every bound stack from it; a stack removed from the list never spawns
     * as an entity.
     */
    private static void onLivingDropsInner(LivingDropsEvent event) {
        if (!EternityConfig.get(EternityConfig.PREVENT_DISARM)) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || creativeBypass(player)) return;
        Iterator<ItemEntity> iterator = event.getDrops().iterator();
        while (iterator.hasNext()) {
            ItemStack stack = iterator.next().m_32055_();
            if (EternityHelper.isBound(stack)) iterator.remove();
        }
    }

    /** Carry binding data from the dead player onto the respawn clone. */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        EventListenerGuard.run("EternityProtectionEvents.onPlayerClone", () -> onPlayerCloneInner(event));
    }

    private static void onPlayerCloneInner(PlayerEvent.Clone event) {
        // Only clones made by death copy binding data; any other clone is skipped.
        if (event.isWasDeath()) {
            EternityBinding.copyOnClone(event.getOriginal(), event.getEntity());
        }
    }

    // ---------- Disarmament: pull bound weapons back & keep worn slots locked ----------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        EventListenerGuard.run("EternityProtectionEvents.onPlayerTick", () -> onPlayerTickInner(event));
    }

    private static void onPlayerTickInner(TickEvent.PlayerTickEvent event) {
        // Only ServerPlayer ticks pass this check, so all inventory and menu changes happen
        // server-side.
        if (!(event.player instanceof ServerPlayer player)) return;
        // Pull back on both phases; armour and binding upkeep run only at END.
        pullBack(player, player.f_36096_);
        if (event.phase == TickEvent.Phase.START) return;
        if (EternityConfig.get(EternityConfig.LOCK_ARMOR)) enforceArmor(player);
        if (EternityConfig.get(EternityConfig.PREVENT_DISARM)) EternityBinding.maintain(player);
    }

    /**
     * Move every bound stack in a foreign slot of {@code menu} back into the player's own inventory.
     * Result slots, crafting grids and allowed input slots are left alone.
     */
    private static void pullBack(ServerPlayer player, @Nullable AbstractContainerMenu menu) {
        // A null menu or a bypassing player means nothing is pulled back.
        if (menu == null || creativeBypass(player)) {
            return;
        }
        // Plain storage may keep bound items when storage is allowed and container pull-back is off.
        if (isSafeStorage(menu) && EternityConfig.get(EternityConfig.ALLOW_STORAGE)
            && !EternityConfig.get(EternityConfig.CONTAINER_PULL_BACK)) {
            return;
        }
        // Tracks whether any slot changed so m_38946_ is called once after the loop, and not at
        // all when nothing moved.
        boolean changed = false;
        for (Slot slot : menu.f_38839_) {
            // Skips the player's own inventory slots, result slots, crafting grid slots and the
            // permitted anvil or enchanting input; only bound stacks in the remaining slots are
            // moved.
            if (slot.f_40218_ == player.m_150109_() || slot instanceof ResultSlot
                || slot.f_40218_ instanceof CraftingContainer || isAllowedInputSlot(menu, slot)) {
                continue;
            }
            ItemStack stack = slot.m_7993_();
            if (!EternityHelper.isBound(stack)) continue;
            // The amount taken comes from m_6641_; an empty result means nothing was taken, and
            // the slot is left as it was.
            ItemStack taken = slot.m_6201_(slot.m_6641_());
            if (taken.m_41619_()) continue;
            changed = true;
            // Try the inventory first; whatever doesn't fit goes back into the slot.
            ItemStack rest = taken.m_41777_();
            player.m_150109_().m_36054_(rest);
            // Example: if 5 are taken and the inventory has room for 3, the remaining 2 go back
            // into the same slot.
            if (!rest.m_41619_()) slot.m_5852_(rest);
            slot.m_6654_();
        }
        if (changed) menu.m_38946_();
    }

    /** The first input slot of an anvil or enchanting table may hold a bound item. */
    private static boolean isAllowedInputSlot(AbstractContainerMenu menu, Slot slot) {
        // Only a slot whose m_150661_ value is 0 qualifies, so in an anvil slot 0 may hold a bound
        // item while slot 1 is still pulled back.
        if (slot.m_150661_() != 0) return false;
        return menu instanceof AnvilMenu || menu instanceof EnchantmentMenu;
    }

    /** Plain storage menus: chests and shulker boxes. */
    private static boolean isSafeStorage(AbstractContainerMenu menu) {
        // A menu of any other type gets the full pull-back, whatever ALLOW_STORAGE says.
        return menu instanceof ChestMenu
            || menu instanceof ShulkerBoxMenu;
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        EventListenerGuard.run("EternityProtectionEvents.onContainerClose", () -> onContainerCloseInner(event));
    }

    private static void onContainerCloseInner(PlayerContainerEvent.Close event) {
        // Runs the same sweep the tick applies, on the container being closed.
        if (event.getEntity() instanceof ServerPlayer player) pullBack(player, event.getContainer());
    }

    /**
     * For each armour slot without an Eternity item, eternal armour for that slot is equipped,
     * with the cursor stack tried before the inventory. The replaced piece goes to where the new
     * one came from, either the cursor or the same inventory index, so neither stack is lost.
     */
    private static void enforceArmor(ServerPlayer player) {
        if (creativeBypass(player)) return;
        AbstractContainerMenu menu = player.f_36096_;
        Inventory inventory = player.m_150109_();
        for (EquipmentSlot slot : ARMOR_SLOTS) {
            // A slot already holding an Eternity item is left alone, so one eternal piece is never
            // swapped for another.
            if (EternityHelper.hasEternity(player.m_6844_(slot))) continue;
            // Equip eternal armour for this slot: first from the cursor, otherwise from the inventory.
            if (menu != null) {
                ItemStack carried = menu.m_142621_();
                if (EternityHelper.isEternalArmorFor(carried, slot)) {
                    ItemStack old = player.m_6844_(slot).m_41777_();
                    player.m_8061_(slot, carried.m_41777_());
                    menu.m_142503_(old);
                    menu.m_38946_();
                    // Skips the inventory search, because the slot was just filled from the
                    // cursor.
                    continue;
                }
            }
            int index = findEternalArmor(inventory, slot);
            // -1 means no matching eternal armour outside the armour slots.
            if (index < 0) continue;
            ItemStack found = inventory.m_8020_(index);
            ItemStack old = player.m_6844_(slot).m_41777_();
            // Example: with an eternal helmet at index 5 and an iron helmet worn, index 5 receives
            // the iron helmet and the head slot a copy of the eternal one.
            inventory.m_6836_(index, old);
            player.m_8061_(slot, found.m_41777_());
            inventory.m_6596_();
        }
    }

    private static int findEternalArmor(Inventory inventory, EquipmentSlot slot) {
        // Linear scan that returns the first match; indices above 39, if the inventory has any,
        // are still searched.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            // Skip the armour slots themselves.
            if (i >= ARMOR_START && i <= ARMOR_END) continue;
            if (EternityHelper.isEternalArmorFor(inventory.m_8020_(i), slot)) return i;
        }
        return -1;
    }

    // ---------- World-dropped item entities ----------

    @SubscribeEvent
    public static void onItemEntityJoin(EntityJoinLevelEvent event) {
        EventListenerGuard.run("EternityProtectionEvents.onItemEntityJoin", () -> onItemEntityJoinInner(event));
    }

    private static void onItemEntityJoinInner(EntityJoinLevelEvent event) {
        // Only entities that are newly added, not loaded from disk, are handled, and not on levels
        // where m_5776_ holds.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof ItemEntity entity)) return;
        ItemStack stack = entity.m_32055_();
        if (!EternityHelper.isBound(stack)) return;

        // Protection is applied before the drop switch is read, so it holds even when dropping is
        // allowed.
        if (EternityConfig.get(EternityConfig.PROTECT_ITEM_ENTITY)) {
            entity.m_20331_(true);
        }
        if (!EternityConfig.get(EternityConfig.PREVENT_DROP)) return;
        Player owner = EternityHelper.ownerOf(entity);
        // With a null owner, creativeBypass returns false, so this depends only on PREVENT_DISARM.
        boolean snapshotActive = EternityConfig.get(EternityConfig.PREVENT_DISARM) && !creativeBypass(owner);
        // Three outcomes: an eligible online owner gets the stack back and the entity goes; with
        // no eligible owner the entity is discarded when snapshotActive holds; otherwise the
        // entity stays in the world.
        if (owner instanceof ServerPlayer serverOwner && !creativeBypass(owner)) {
            // Give the stack back unless the owner already holds the item with this binding, then remove
            // the dropped entity. Whatever does not fit stays in the dropped entity.
            if (!EternityBinding.holds(serverOwner, EternityBinding.boundId(stack))) {
                ItemStack back = stack.m_41777_();
                owner.m_150109_().m_36054_(back);
                if (!back.m_41619_()) {
                    entity.m_32045_(back);
                    // A partial fit keeps the entity alive with the leftover and skips the removal
                    // below.
                    return;
                }
            }
            entity.m_146870_();
            event.setCanceled(true);
        } else if (snapshotActive) {
            entity.m_146870_();
            event.setCanceled(true);
        }
    }

    // ---------- helpers ----------

    private static boolean isDisplayTarget(Entity target) {
        // ItemFrame covers glow item frames (GlowItemFrame extends it).
        return target instanceof ItemFrame || target instanceof ArmorStand;
    }

    /** Action-bar notice that the item is bound. */
    private static void notifyBound(Player player) {
        // Returns early under the level check that denyDisplay uses, so callers on either side may
        // call it.
        if (player.m_9236_().m_5776_()) return;
        player.m_5661_(
            Component.m_237115_("message.eternity.bound").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ---------- tooltip ----------

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        EventListenerGuard.run("EternityProtectionEvents.onTooltip", () -> onTooltipInner(event));
    }

    private static void onTooltipInner(ItemTooltipEvent event) {
        // Lines are appended in a fixed order: gun soul, binding, void power, star shatter, pojun,
        // immortality, spacetime anchor. ETERNAL_GUN_SOUL is null-checked before use, but
        // SPACETIME_ANCHOR is not.
        ItemStack stack = event.getItemStack();
        if (ModItems.ETERNAL_GUN_SOUL != null && stack.m_150930_(ModItems.ETERNAL_GUN_SOUL.get())) {
            event.getToolTip().add(Component.m_237110_("tooltip.eternity.gun_soul",
                GunSoulData.level(stack)).m_130940_(ChatFormatting.AQUA));
            if (shiftDown()) {
                event.getToolTip().add(Component.m_237110_("tooltip.eternity.gun_soul.kills",
                    GunSoulData.shortNumber(GunSoulData.kills(stack))).m_130940_(ChatFormatting.LIGHT_PURPLE));
                event.getToolTip().add(Component.m_237110_("tooltip.eternity.gun_soul.shots",
                    GunSoulData.shortNumber(GunSoulData.shots(stack))).m_130940_(ChatFormatting.LIGHT_PURPLE));
                event.getToolTip().add(Component.m_237110_("tooltip.eternity.gun_soul.days",
                    GunSoulData.days(stack)).m_130940_(ChatFormatting.LIGHT_PURPLE));
                event.getToolTip().add(Component.m_237110_("tooltip.eternity.gun_soul.bonus",
                    GunSoulData.bonusText(stack)).m_130940_(ChatFormatting.GREEN));
                event.getToolTip().add(Component.m_237115_("tooltip.eternity.gun_soul.crit")
                    .m_130940_(ChatFormatting.DARK_GREEN));
            } else {
                event.getToolTip().add(hint("tooltip.eternity.gun_soul.hold_shift"));
            }
        }
        if (EternityHelper.hasEternity(stack)) {
            // An Eternity stack that is not yet bound shows the book line.
            event.getToolTip().add(Component.m_237115_(EternityHelper.isBound(stack)
                ? "tooltip.eternity.bound" : "tooltip.eternity.book")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        } else if (EternityBookRecipe.isBindingCurseBook(stack)) {
            event.getToolTip().add(hint("tooltip.eternity.binding_curse"));
        }

        int voidLevel = EternityHelper.voidPowerLevel(stack);
        if (voidLevel > 0) {
            event.getToolTip().add(Component.m_237115_("enchantment.eternity.void_power.desc")
                .m_130940_(ChatFormatting.DARK_GRAY));
            event.getToolTip().add(Component.m_237110_("tooltip.eternity.void_power",
                percent(VoidPowerEnchantment.ratioFor(voidLevel))).m_130940_(ChatFormatting.DARK_PURPLE));
        }

        int starLevel = EternityHelper.starShatterLevel(stack);
        if (starLevel > 0) {
            event.getToolTip().add(Component.m_237115_("enchantment.eternity.star_shatter.desc")
                .m_130940_(ChatFormatting.DARK_GRAY));
            event.getToolTip().add(Component.m_237110_("tooltip.eternity.star_shatter",
                trimNumber(StarShatterEnchantment.damageFor(starLevel))).m_130940_(ChatFormatting.GOLD));
        }

        int pojunLevel = EternityHelper.pojunLevel(stack);
        // Pojun lines appear only when the gun mod is loaded, even if the stack has the
        // enchantment.
        if (pojunLevel > 0 && GunCompat.isGunModLoaded()) {
            event.getToolTip().add(Component.m_237115_("enchantment.eternity.pojun.desc")
                .m_130940_(ChatFormatting.DARK_GRAY));
            event.getToolTip().add(Component.m_237110_("tooltip.eternity.pojun",
                percent(PojunEnchantment.multiplierFor(pojunLevel) - 1.0f))
                .m_130940_(ChatFormatting.GOLD));
        }

        if (EternityHelper.immortalityLevel(stack) > 0) {
            event.getToolTip().add(Component.m_237115_("enchantment.eternity.immortality.desc")
                .m_130940_(ChatFormatting.DARK_GRAY));
            Player holder = event.getEntity();
            // With no holder, the description still shows but the percentage line is left out.
            if (holder != null) {
                // The multiplier comes from the holder's current m_21223_ and m_21233_ values, so
                // the shown figure changes with the holder; a multiplier of 0.6 shows "40.0".
                float multiplier = ImmortalityHelper.damageMultiplier(holder.m_21223_(), holder.m_21233_());
                event.getToolTip().add(Component.m_237110_("tooltip.eternity.immortality",
                    percent(1.0f - multiplier)).m_130940_(ChatFormatting.LIGHT_PURPLE));
            }
        }

        if (stack.m_150930_(ModItems.SPACETIME_ANCHOR.get())) {
            event.getToolTip().add(SpacetimeAnchorItem.statusLine(stack));
        }
    }

    private static String percent(float ratio) {
        // Example: 0.125 gives "12.5"; Locale.ROOT always uses a dot as the decimal separator.
        return String.format(Locale.ROOT, "%.1f", ratio * 100.0f);
    }

    /** 6.0 -> "6", 12.5 -> "12.5": whole numbers are printed without ".0". */
    private static String trimNumber(float value) {
        // A tolerance of 0.0001 makes 5.99995 print as "6"; anything farther from a whole number
        // gets one decimal place.
        if (Math.abs(value - Math.rint(value)) < 0.0001f) return String.valueOf((int) Math.rint(value));
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static Component hint(String translationKey) {
        return Component.m_237115_(translationKey).m_130940_(ChatFormatting.DARK_GRAY);
    }

    private static boolean shiftDown() {
        // The dist check comes first, so the client-only Screen call is never reached on a
        // dedicated server, and shift counts as up there.
        return FMLEnvironment.dist.isClient() && Screen.m_96638_();
    }
}
