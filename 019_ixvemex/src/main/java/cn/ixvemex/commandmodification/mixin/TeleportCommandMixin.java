/*
 * Injects at the return of class_3143's register method and attaches an extra "destination"
 * argument node under the dispatcher's root "teleport" node. The node's executor reads the
 * argument as a class_3222 and takes the caller's class_3222 from the source's method_9207. It
 * then passes the destination's method_14220 result and five further destination values to the
 * caller's method_14251.
 */
package cn.ixvemex.commandmodification.mixin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.class_2168;
import net.minecraft.class_2186;
import net.minecraft.class_2300;
import net.minecraft.class_3143;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3143.class)
public abstract class TeleportCommandMixin {
    // Adds a player "destination" argument to /teleport unless one is already registered.
    @Inject(method = "register", at = @At("RETURN"))
    private static void commandModification$addPlayerDestination(CommandDispatcher<class_2168> dispatcher, CallbackInfo callbackInfo) {
        CommandNode<class_2168> teleportNode = dispatcher.getRoot().getChild("teleport");
        // Skips the change when no "teleport" node exists or a "destination" child is already
        // present, so the argument is never added twice or to a missing node.
        if (teleportNode == null || teleportNode.getChild("destination") != null) {
            return;
        }

        RequiredArgumentBuilder<class_2168, class_2300> destination = RequiredArgumentBuilder.<class_2168, class_2300>argument("destination", class_2186.method_9305())
                .executes(context -> {
                    class_2168 source = context.getSource();
                    class_3222 destinationPlayer = class_2186.method_9315(context, "destination");
                    class_3222 sourcePlayer = source.method_9207();
                    // The last two arguments are read from the destination with 1.0F.
                    sourcePlayer.method_14251(
                            destinationPlayer.method_14220(),
                            destinationPlayer.method_23317(),
                            destinationPlayer.method_23318(),
                            destinationPlayer.method_23321(),
                            destinationPlayer.method_5705(1.0F),
                            destinationPlayer.method_5695(1.0F)
                    );
                    // Reports 1 as the command result once the call returns.
                    return 1;
                });

        // The built node joins the existing node's other children rather than replacing them.
        teleportNode.addChild(destination.build());
    }
}
