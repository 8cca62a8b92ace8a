// Stand-in for NeoForge's TranslatableEnum: an enum whose constants show translated names on the config screen.
package net.neoforged.neoforge.common;

import net.minecraft.network.chat.Component;

public interface TranslatableEnum {
    Component getTranslatedName();
}
