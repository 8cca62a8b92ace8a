// Stand-in for Minecraft's Filterable: a text as written, with its chat-filtered form if it has one.
package net.minecraft.server.network;

import java.util.Optional;

public record Filterable<T>(T raw, Optional<T> filtered) {
}
