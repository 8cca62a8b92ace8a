// Stand-in for Mojang's Brigadier (Suggestions): written for this project from its callers.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** The texts suggested for an argument. */
public record Suggestions(List<String> getList) {
}
