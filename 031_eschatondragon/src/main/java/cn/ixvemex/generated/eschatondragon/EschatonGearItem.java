/*
 * Defines one curio item class whose behaviour is chosen by a Kind value: the enum fixes the
 * translation-key id, whether only a dragon-form player may wear it, how many description lines
 * the tooltip shows, whether lore follows and an optional footer key. The Curios hooks hand the
 * real effects to EschatonGear: modifiers come from EschatonGear.attributeModifiers, and ticking
 * and unequipping call EschatonGear.tick and EschatonGear.onUnequip, the last two only for Player
 * wearers. canEquip gates equipping by the wearer's form and by a one-per-kind rule that scans the
 * whole curio inventory. Stacks are capped at one and the name is tinted with a per-item RGB
 * colour.
 */
package cn.ixvemex.generated.eschatondragon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class EschatonGearItem extends Item implements ICurioItem {
    /**
     * Translation keys for the two extra lines getSlotsTooltip appends.
     */
    private static final String ONLY_DRAGON = "eschaton_dragon.item.gear.only_dragon";
    private static final String UNIQUE = "eschaton_dragon.item.gear.unique";

    private final Kind kind;
    /**
     * Packed RGB value, fed to TextColor.fromRgb when the name is built.
     */
    private final int nameColor;

    // descLines: 效果描述行数
    public enum Kind {
        /**
         * Arguments are id, dragonOnly, descLines, then optionally lore and a footer translation
         * key.
         */
        DRAGON_TONGUE_RING("dragon_tongue_ring", true, 3),
        CLAW_FANG_AMULET("claw_fang_amulet", true, 3),
        HEAVY_STRIKE_AMULET("heavy_strike_amulet", false, 3),
        TENACITY_RING("tenacity_ring", false, 3),
        TIDE_GUARDIAN_NECKLACE("tide_guardian_necklace", false, 5),
        CAVE_DELVER_RING("cave_delver_ring", false, 3),
        EXTREME_MAGIC_RING("extreme_magic_ring", true, 5),
        SELF_DESTRUCTOR_AMULET("self_destructor_amulet", false, 4),
        BONE_CLAW("bone_claw", true, 3),
        CALAMITY_PLUNDER_AMULET("calamity_plunder_amulet", true, 3),
        FURY_GAUNTLET("fury_gauntlet", false, 5),
        MAGIC_GOLD_RING("magic_gold_ring", false, 2),
        MAGIC_GOLD_NECKLACE("magic_gold_necklace", false, 2),
        SINGULARITY_CORE("singularity_core", true, 4),
        SANDS_OF_TIME("sands_of_time", true, 5, true),
        PURIFICATION_AMULET("purification_amulet", false, 3),
        LIFE_EROSION_SCROLL("life_erosion_scroll", false, 3, true),
        /**
         * Zero description lines, so its tooltip holds only the lore block.
         */
        DEBUGGER_EYE("debugger_eye", false, 0, true),
        GL_OMNI_CHARM("gl_omni_charm", false, 5, true, "eschaton_dragon.item.gl_omni_charm.footer"),
        WARRIOR_SOUL_CRANE("warrior_soul_crane", false, 10, true, "eschaton_dragon.item.warrior_soul_crane.footer");

        private final String id;
        private final boolean dragonOnly;
        private final int descLines;
        private final boolean lore;
        /** 额外页脚翻译键；无则不显示。 */
        private final String footer;

        /**
         * The shorter constructors default lore to false and footer to null.
         */
        Kind(String id, boolean dragonOnly, int descLines) {
            this(id, dragonOnly, descLines, false, null);
        }

        Kind(String id, boolean dragonOnly, int descLines, boolean lore) {
            this(id, dragonOnly, descLines, lore, null);
        }

        Kind(String id, boolean dragonOnly, int descLines, boolean lore, String footer) {
            this.id = id;
            this.dragonOnly = dragonOnly;
            this.descLines = descLines;
            this.lore = lore;
            this.footer = footer;
        }

        /** 传说遗物：悬停信息中显示故事。 */
        public boolean lore() { return lore; }

        public String id() { return id; }

        public boolean dragonOnly() { return dragonOnly; }

        public int descLines() { return descLines; }

        public String footer() { return footer; }
    }

    public EschatonGearItem(Kind kind, int nameColor, Item.Properties properties) {
        // One per stack, on top of the one-per-kind rule enforced in canEquip.
        super(properties.stacksTo(1));
        this.kind = kind;
        this.nameColor = nameColor;
    }

    public Kind kind() {
        return this.kind;
    }

    @Override
    public Component getName(ItemStack stack) {
        // copy() gives a MutableComponent, which withStyle needs, so the colour is applied to a
        // new component.
        return super.getName(stack).copy().withStyle((UnaryOperator<Style>) style -> style.withColor(TextColor.fromRgb(this.nameColor)));
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Dragon-only kinds refuse any non-Player wearer and any player that
        // HumanSoulBlessing.isDragon rejects.
        if (this.kind.dragonOnly() && (!(slotContext.entity() instanceof Player player) || !HumanSoulBlessing.isDragon(player))) {
            return false;
        }
        // WARRIOR_SOUL_CRANE: 只有人类状态的玩家才能戴上。
        if (this.kind == Kind.WARRIOR_SOUL_CRANE && (!(slotContext.entity() instanceof Player human) || !HumanSoulBlessing.isHuman(human))) {
            return false;
        }
        // Checked last, after the form rules have passed.
        return !duplicateKindEquipped(slotContext);
    }

    // 独一无二：除本槽位物品自身外，饰品栏里不能已有同 kind 的饰品。
    // 本槽原本就是同 kind 时，仅当更靠前的别的槽里也有同 kind 才算重复。
    private boolean duplicateKindEquipped(SlotContext slotContext) {
        // Non-player wearers never count as duplicates, so uniqueness only applies to players.
        if (!(slotContext.entity() instanceof Player player)) {
            return false;
        }
        // With no curios inventory the item is allowed.
        ICuriosItemHandler inventory = CuriosApi.getCuriosInventory(player).orElse(null);
        if (inventory == null) {
            return false;
        }
        // selfSeen and selfIsSameKind describe the slot being checked; sameKindBefore and
        // sameKindAnywhere record other slots holding this kind, before that slot or anywhere.
        boolean selfSeen = false;
        boolean selfIsSameKind = false;
        boolean sameKindBefore = false;
        boolean sameKindAnywhere = false;
        for (Map.Entry<String, ICurioStacksHandler> entry : inventory.getCurios().entrySet()) {
            String identifier = entry.getKey();
            IDynamicStackHandler stacks = entry.getValue().getStacks();
            for (int index = 0; index < ((IItemHandlerModifiable) stacks).getSlots(); index++) {
                boolean sameKind = isSameKind(((IItemHandlerModifiable) stacks).getStackInSlot(index));
                // Identifier plus index pick out the checked slot; the selfSeen guard lets only
                // its first match count as self.
                if (!selfSeen && identifier.equals(slotContext.identifier()) && index == slotContext.index()) {
                    selfSeen = true;
                    selfIsSameKind = sameKind;
                } else if (sameKind) {
                    sameKindAnywhere = true;
                    if (!selfSeen) {
                        sameKindBefore = true;
                    }
                }
            }
        }
        // If the checked slot is not found, or no other slot holds this kind, nothing is
        // duplicated.
        if (!selfSeen || !sameKindAnywhere) {
            return false;
        }
        // The checked slot holds something else or nothing while this kind sits elsewhere, so
        // equipping here would make a second copy.
        if (!selfIsSameKind) {
            return true;
        }
        // Both slots hold this kind: with copies in ring slots 0 and 1, checking 0 gives false and
        // checking 1 gives true, so only the copy met first in iteration order stays valid.
        return sameKindBefore;
    }

    private boolean isSameKind(ItemStack stack) {
        // Empty stacks and other item classes never match; only an EschatonGearItem with an equal
        // Kind does.
        return !stack.isEmpty() && stack.getItem() instanceof EschatonGearItem other && other.kind() == this.kind;
    }

    @Override
    public List<Component> getSlotsTooltip(List<Component> tooltips, Item.TooltipContext context, ItemStack stack) {
        // Works on a copy of the incoming list; the unique line is always added, the dragon-only
        // line only for those kinds.
        List<Component> result = new ArrayList<>(tooltips);
        if (this.kind.dragonOnly()) {
            result.add(Component.translatable(ONLY_DRAGON));
        }
        result.add(Component.translatable(UNIQUE));
        return result;
    }

    @Override
    public Multimap<Holder<Attribute>, AttributeModifier> getAttributeModifiers(SlotContext slotContext, ResourceLocation id, ItemStack stack) {
        // A fresh multimap per call, filled from every key and value pair
        // EschatonGear.attributeModifiers yields for this kind and slot id.
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        EschatonGear.attributeModifiers(this.kind, id).forEach(modifiers::put);
        return modifiers;
    }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            EschatonGear.tick(player, this.kind);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (slotContext.entity() instanceof Player player) {
            EschatonGear.onUnequip(player, this.kind);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        // Keys run eschaton_dragon.item.<id>.desc.0 up to descLines minus one; MAGIC_GOLD_RING
        // gets desc.0 and desc.1.
        for (int i = 0; i < this.kind.descLines(); i++) {
            tooltipComponents.add(Component.translatable("eschaton_dragon.item." + this.kind.id() + ".desc." + i));
        }
        if (this.kind.lore()) {
            // An empty line sets the lore apart from the description.
            tooltipComponents.add(Component.empty());
            EschatonLore.appendLore(stack, tooltipComponents);
        }
        // The footer, when set, comes after the description and any lore.
        if (this.kind.footer() != null) {
            tooltipComponents.add(Component.translatable(this.kind.footer()));
        }
    }
}
