// Stand-in for Fabric API's FabricClientCommandSource: the source of a command run on the client.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.commands.SharedSuggestionProvider;

public interface FabricClientCommandSource extends SharedSuggestionProvider {
}
