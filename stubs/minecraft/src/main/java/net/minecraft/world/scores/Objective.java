// Stand-in for Minecraft's Objective: a named scoreboard objective with its criterion, title and render type.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/**
 * Unlike Minecraft's Objective, this one has no scoreboard and offers no getter for its criterion,
 * render type or number format, so only the name and display name can be read back.
 */
public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private final Component displayName;
    private final ObjectiveCriteria.RenderType renderType;
    private final NumberFormat numberFormat;

    public Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType, NumberFormat numberFormat) {
        this.name = name;
        this.criteria = criteria;
        this.displayName = displayName;
        this.renderType = renderType;
        this.numberFormat = numberFormat;
    }

    public String getName() {
        return name;
    }

    public Component getDisplayName() {
        return displayName;
    }
}
