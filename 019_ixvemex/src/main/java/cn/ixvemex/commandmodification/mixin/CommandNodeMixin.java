/*
 * Makes Brigadier's CommandNode implement the accessor interface, generating a setter for its
 * requirement field.
 */
package cn.ixvemex.commandmodification.mixin;

import cn.ixvemex.commandmodification.CommandModification;

import com.mojang.brigadier.tree.CommandNode;

import java.util.function.Predicate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CommandNode.class)
public interface CommandNodeMixin<S> extends CommandModification.CommandNodeAccessor<S> {
  @Override
  @Mutable
  @Accessor("requirement")
  void commandModification$setRequirement(Predicate<S> requirement);
}
