// Stand-in for Minecraft's PlayerAdvancements: the criteria of advancements a player has been awarded.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.advancements.Advancement;

public class PlayerAdvancements {
    /** "advancement id criterion" of each criterion awarded. */
    private final Set<String> awarded = new HashSet<>();

    /** Awards the criterion; false when it was awarded already. */
    public boolean award(Advancement advancement, String criterion) {
        return awarded.add(advancement.getId() + " " + criterion);
    }
}
