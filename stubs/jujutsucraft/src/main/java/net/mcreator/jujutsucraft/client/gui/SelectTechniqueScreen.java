// Stand-in for JujutsuCraft's SelectTechniqueScreen: the technique choice screen, to which add-ons
// add buttons.
package net.mcreator.jujutsucraft.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectTechniqueScreen extends Screen {
    public SelectTechniqueScreen() {
        super(Component.literal("Select Technique"));
    }
}
