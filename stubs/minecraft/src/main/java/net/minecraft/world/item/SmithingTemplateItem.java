// Stand-in for Minecraft's SmithingTemplateItem: a smithing template, with the texts its tooltip and the
// smithing screen show and the icons of its empty slots.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds a template's texts and empty-slot icons and returns them as given; its tooltip adds only
 * the three texts, unlike Minecraft, which also adds a blank line and "applies to" and
 * "ingredients" headings.
 */
public class SmithingTemplateItem extends Item {
    private final Component appliesTo;
    private final Component ingredients;
    private final Component upgradeDescription;
    private final Component baseSlotDescription;
    private final Component additionsSlotDescription;
    private final List<ResourceLocation> baseSlotEmptyIcons;
    private final List<ResourceLocation> additionalSlotEmptyIcons;

    public SmithingTemplateItem(Component appliesTo, Component ingredients, Component upgradeDescription,
            Component baseSlotDescription, Component additionsSlotDescription,
            List<ResourceLocation> baseSlotEmptyIcons, List<ResourceLocation> additionalSlotEmptyIcons) {
        super(new Item.Properties());
        this.appliesTo = appliesTo;
        this.ingredients = ingredients;
        this.upgradeDescription = upgradeDescription;
        this.baseSlotDescription = baseSlotDescription;
        this.additionsSlotDescription = additionsSlotDescription;
        this.baseSlotEmptyIcons = baseSlotEmptyIcons;
        this.additionalSlotEmptyIcons = additionalSlotEmptyIcons;
    }

    public Component getBaseSlotDescription() {
        return baseSlotDescription;
    }

    public Component getAdditionSlotDescription() {
        return additionsSlotDescription;
    }

    public List<ResourceLocation> getBaseSlotEmptyIcons() {
        return baseSlotEmptyIcons;
    }

    public List<ResourceLocation> getAdditionalSlotEmptyIcons() {
        return additionalSlotEmptyIcons;
    }

    /** The tooltip: the upgrade's name, then what it applies to and what it takes. */
    @Override
    public void appendHoverText(ItemStack stack, net.minecraft.world.level.Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(upgradeDescription);
        tooltip.add(appliesTo);
        tooltip.add(ingredients);
    }
}
