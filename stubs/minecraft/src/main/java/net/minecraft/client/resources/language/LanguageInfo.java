// Stand-in for Minecraft's LanguageInfo: a language the game offers, by region and name.
package net.minecraft.client.resources.language;

public record LanguageInfo(String region, String name, boolean bidirectional) {
}
