// Stand-in for Minecraft's SimpleTexture: a texture by its resource id; loading reads its image from the
// resources (uploading it to the GPU is the engine's and left out).
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.io.IOException;
import java.io.InputStream;
import net.minecraft.client.resources.metadata.texture.TextureMetadataSection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    /** Reads the image; one that could not be read is an IOException. */
    @Override
    public void load(ResourceManager resourceManager) throws IOException {
        getTextureImage(resourceManager).getImage();
    }

    protected TextureImage getTextureImage(ResourceManager resourceManager) {
        return TextureImage.load(resourceManager, location);
    }

    /** A texture's image with its metadata, or the failure to read it. */
    public static class TextureImage implements java.io.Closeable {
        private final TextureMetadataSection metadata;
        private final NativeImage image;
        private final IOException exception;

        public TextureImage(IOException exception) {
            this.exception = exception;
            this.metadata = null;
            this.image = null;
        }

        public TextureImage(TextureMetadataSection metadata, NativeImage image) {
            this.exception = null;
            this.metadata = metadata;
            this.image = image;
        }

        /** Reads the image at that id (the stand-in reads no .mcmeta: metadata is null, as for a texture without one). */
        public static TextureImage load(ResourceManager resourceManager, ResourceLocation location) {
            try (InputStream stream = resourceManager.open(location)) {
                return new TextureImage(null, NativeImage.read(stream));
            } catch (IOException e) {
                return new TextureImage(e);
            }
        }

        public TextureMetadataSection getTextureMetadata() {
            return metadata;
        }

        public NativeImage getImage() throws IOException {
            if (exception != null) {
                throw exception;
            }
            return image;
        }

        @Override
        public void close() {
            if (image != null) {
                image.close();
            }
        }
    }
}
