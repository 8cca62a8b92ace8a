/*
 * Client entry points that load a label snapshot into the local store, refresh a DimLabelScreen if
 * one is open, or open a new one with the given edit flag.
 */
package cn.ixvemex.generated.dimlabelpanel.client;

import cn.ixvemex.generated.dimlabelpanel.DimLabelStore;

import java.util.List;

import net.minecraft.client.Minecraft;

public final class ClientHooks {
    private ClientHooks() {
    }

    public static void applySnapshot(List<DimLabelStore.DimEntry> entries) {
        DimLabelStore.applySnapshot(entries);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof DimLabelScreen screen) {
            screen.refresh();
        }
    }

    public static void openPanel(boolean canEdit) {
        Minecraft.m_91087_().m_91152_(new DimLabelScreen(canEdit));
    }
}
