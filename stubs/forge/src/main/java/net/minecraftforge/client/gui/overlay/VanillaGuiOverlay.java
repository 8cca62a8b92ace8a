// Stand-in for Forge's VanillaGuiOverlay: the game's own HUD layers (those the mods name), in the order they are drawn.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR("hotbar"),
    CROSSHAIR("crosshair"),
    BOSS_EVENT_PROGRESS("boss_event_progress"),
    PLAYER_HEALTH("player_health"),
    EXPERIENCE_BAR("experience_bar"),
    PLAYER_LIST("player_list");

    private final NamedGuiOverlay overlay;

    VanillaGuiOverlay(String id) {
        overlay = new NamedGuiOverlay(new ResourceLocation("minecraft", id));
    }

    public ResourceLocation id() {
        return overlay.id();
    }

    public NamedGuiOverlay type() {
        return overlay;
    }
}
