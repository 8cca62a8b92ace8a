package cn.ixvemex.generated.moddd8ecda9.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Mixin config plugin that applies every mixin and prints "[bfc]"-tagged
 * messages to stdout when it is loaded, when a mixin is checked and when a
 * target has been patched.
 */
public final class SeasonCompatMixinPlugin implements IMixinConfigPlugin {

    @Override
    public void onLoad(String mixinPackage) {
        System.out.println("[bfc] compat config loaded (SeasonHooks null-biome guard armed)");
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public List<String> getMixins() {
        // Returning null adds no extra mixin classes beyond those in the config.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Every mixin is applied unconditionally; this line is printed for each check.
        System.out.println("[bfc] shouldApplyMixin=true target=" + targetClassName);
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName,
            IMixinInfo mixinInfo) {
        // Printed after each successful patch so the log shows which targets were changed.
        System.out.println("[bfc] patched " + targetClassName + " via " + mixinClassName);
    }
}
