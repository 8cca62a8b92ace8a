// Stand-in for Forge's ModelData: extra data a block entity hands its model (the stand-in keeps none).
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {
    }
}
