/*
 * Hooks the /locate structure command at the start of locateStructure. One injection resets the
 * StructureLocateGuard search budget for the new command. A variable modifier replaces a
 * single-key query for the vanilla fortress with a parsed query for netherarmy:fortress. Tag
 * queries and other structure keys pass through unchanged, so the rest of the command sees either
 * the original argument or the swapped one.
 */
package cn.ixvemex.generated.netherarmy.mixin;

import cn.ixvemex.generated.netherarmy.StructureLocateGuard;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Either;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.commands.LocateCommand;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 把 /locate structure 对原版 {@code minecraft:fortress} 的单结构查询改为查询本模组的
 * {@code netherarmy:fortress}。
 */
@Mixin(LocateCommand.class)
public abstract class LocateCommandFortressAliasMixin {

    /**
     * Held as a ResourceLocation so that toString yields the namespace:path text the argument
     * parser reads back below.
     */
    private static final ResourceLocation NETHERARMY_FORTRESS_ID =
            ResourceLocation.fromNamespaceAndPath("netherarmy", "fortress");

    /**
     * 每次 /locate 结构开始时重置 {@link StructureLocateGuard} 的搜索预算。
     */
    @Inject(method = "locateStructure", at = @At("HEAD"))
    private static void netherarmy$resetLocateBudget(CommandSourceStack source,
                                                     ResourceOrTagKeyArgument.Result<Structure> target,
                                                     CallbackInfoReturnable<Integer> cir) {
        StructureLocateGuard.beginNewBatch();
    }

    @ModifyVariable(
            method = "locateStructure",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private static ResourceOrTagKeyArgument.Result<Structure>
    netherarmy$aliasVanillaFortress(ResourceOrTagKeyArgument.Result<Structure> target) {
        // unwrap yields a left ResourceKey for a single-structure query and a right value for a
        // tag query; only the left side is inspected.
        Either<ResourceKey<Structure>, ?> unwrapped = target.unwrap();
        // A tag query has no left value, so the Optional is empty and orElse gives false, keeping
        // tag lookups untouched.
        boolean isVanillaSingle = unwrapped.left()
                .map(key -> key.equals(BuiltinStructures.FORTRESS))
                .orElse(false);
        if (!isVanillaSingle) {
            return target;
        }
        try {
            // Runs the command's own argument parser over the text netherarmy:fortress, producing
            // the same Result type that typing that key would produce.
            return new ResourceOrTagKeyArgument<>(Registries.STRUCTURE)
                    .parse(new StringReader(NETHERARMY_FORTRESS_ID.toString()));
        } catch (CommandSyntaxException e) {
            /* 解析失败时回退原值 */
            return target;
        }
    }
}
