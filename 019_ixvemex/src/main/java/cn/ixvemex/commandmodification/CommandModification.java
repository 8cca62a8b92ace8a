/*
 * Registers a command-registration callback that finds four root commands and replaces the
 * requirement predicate on each node reachable from them with one that accepts every source. A
 * recursive walk follows each node's children and its redirect target. One identity set, shared
 * across the four commands within a single event, ensures each node is changed at most once. The
 * change goes through an accessor interface that the mixin adds to CommandNode.
 */
package cn.ixvemex.commandmodification;

import com.mojang.brigadier.tree.CommandNode;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.Predicate;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;

public final class CommandModification implements ModInitializer {
  public static final String MOD_ID = "command_modification";

  private static final Set<String> PLAYER_COMMANDS = Set.of(
    "tp",
    "time",
    "weather",
    "kill"
  );

  @Override
  public void onInitialize() {
    CommandRegistrationCallback.EVENT.register((dispatcher, registryOrQuery, environment) -> {
      // Nodes are compared by reference rather than equals, and a new set is made per event, so
      // each dispatcher is walked afresh.
      var visited = Collections.newSetFromMap(new IdentityHashMap<CommandNode<class_2168>, Boolean>());
      for (var command : PLAYER_COMMANDS) {
        var node = dispatcher.getRoot().getChild(command);
        // Commands absent from this dispatcher's root are skipped.
        if (node != null) {
          commandModification$allowWithoutCheats(node, visited);
        }
      }
    });
  }

  // Walks the node, its children and its redirect target, clearing each requirement once.
  private static void commandModification$allowWithoutCheats(CommandNode<class_2168> command, Set<CommandNode<class_2168>> visited) {
    // Set.add returns false for a node already seen, which ends the recursion when a redirect
    // points back to a node already walked.
    if (!visited.add(command)) {
      return;
    }

    commandModification$setRequirement(command);
    for (var child : command.getChildren()) {
      commandModification$allowWithoutCheats(child, visited);
    }
    var redirect = command.getRedirect();
    if (redirect != null) {
      commandModification$allowWithoutCheats(redirect, visited);
    }
  }

  /**
   * The cast works only because the mixin makes CommandNode implement the accessor.
   */
  private static void commandModification$setRequirement(CommandNode<class_2168> command) {
    ((CommandNodeAccessor<class_2168>) command).commandModification$setRequirement(source -> true);
  }

  public interface CommandNodeAccessor<S> {
    void commandModification$setRequirement(Predicate<S> requirement);
  }
}
