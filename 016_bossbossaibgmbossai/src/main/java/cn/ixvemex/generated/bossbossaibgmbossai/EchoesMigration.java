/*
 * Supports moving from the legacy empress_of_light namespace: it adds registry aliases from old
 * ids to new ones and copies the old config file to the new name.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

final class EchoesMigration {
    static final String LEGACY = "empress_of_light";

    private EchoesMigration() {
    }

    /**
     * Aliases only the entries present when this runs. Each legacy path maps to the same path,
     * except that the entry named echoes is reached from legacy light_content.
     */
    static void aliases(DeferredRegister<?> registry) {
        for (DeferredHolder<?, ?> entry : registry.getEntries()) {
            ResourceLocation target = entry.getId();
            String path = target.getPath().equals("echoes") ? "light_content" : target.getPath();
            registry.addAlias(ResourceLocation.fromNamespaceAndPath(LEGACY, path), target);
        }
    }

    /**
     * Returns true if the new file already exists (the old one is then ignored) or the copy
     * succeeds, and false if there is no old regular file. A failed copy warns and then throws, so
     * loading stops.
     */
    static boolean copyConfig(Path folder, Consumer<String> warning) {
        Path target = folder.resolve("terraria_echoes.toml");
        Path old = folder.resolve(LEGACY + ".toml");
        if (Files.exists(target)) return true;
        if (!Files.isRegularFile(old)) return false;
        try {
            Files.copy(old, target);
            return true;
        } catch (IOException ex) {
            warning.accept("回响配置迁移失败，原文件未改动：" + ex.getMessage());
            throw new IllegalStateException("请将 config/" + LEGACY + ".toml 备份后复制为 config/terraria_echoes.toml", ex);
        }
    }

}
