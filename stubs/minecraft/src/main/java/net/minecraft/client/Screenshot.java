// Stand-in for Minecraft's Screenshot: saves the frame buffer as a PNG under screenshots/ of the game
// folder and tells the caller (the stand-in draws nothing, so the picture is blank, of the buffer's size).
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class Screenshot {
    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> messageConsumer) {
        // A null name throws here, outside the try. The game makes a dated file name instead.
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try (NativeImage image = new NativeImage(NativeImage.Format.RGBA, target.width, target.height, false)) {
            Files.createDirectories(file.getParentFile().toPath());
            Files.write(file.toPath(), image.asByteArray());
            messageConsumer.accept(Component.translatable("screenshot.success", file.getName()));
        } catch (Exception exception) {
            messageConsumer.accept(Component.translatable("screenshot.failure", exception.getMessage()));
        }
    }
}
