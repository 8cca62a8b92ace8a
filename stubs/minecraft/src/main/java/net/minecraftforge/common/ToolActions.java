// Stand-in for Forge's ToolActions: the vanilla tools' actions, and which a sword performs.
package net.minecraftforge.common;

import java.util.Set;

public final class ToolActions {
    public static final ToolAction SWORD_DIG = ToolAction.get("sword_dig");
    public static final ToolAction SWORD_SWEEP = ToolAction.get("sword_sweep");
    public static final Set<ToolAction> DEFAULT_SWORD_ACTIONS = Set.of(SWORD_DIG, SWORD_SWEEP);

    private ToolActions() {
    }
}
