// Stand-in for Minecraft's LanguageManager: the client's chosen language (en_us until one is chosen).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }

    public void setSelected(String code) {
        selected = code;
    }
}
