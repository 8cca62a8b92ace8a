/*
 * Registers the three per-entity data attachment types in the g_shift_hud_hud namespace.
 * LOCK_ON_DATA is serializable through LockOnData and is copied to the respawned player on death,
 * so locks and friendly marks carry over. DOWN_STATE and STUN_STATE start from their EMPTY values,
 * are saved with their CODEC and are synced to clients with their STREAM_CODEC.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "g_shift_hud_hud");

    /**
     * LockOnSystem.data reads players' lock state through this holder.
     */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<LockOnData>> LOCK_ON_DATA =
            ATTACHMENT_TYPES.register("lock_on_data", () -> AttachmentType.serializable(LockOnData::new)
                    .copyOnDeath()
                    .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<DownState>> DOWN_STATE =
            ATTACHMENT_TYPES.register("down_state", () -> AttachmentType.builder(() -> DownState.EMPTY)
                    .serialize(DownState.CODEC)
                    .sync(DownState.STREAM_CODEC)
                    .build());

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<StunState>> STUN_STATE =
            ATTACHMENT_TYPES.register("stun_state", () -> AttachmentType.builder(() -> StunState.EMPTY)
                    .serialize(StunState.CODEC)
                    .sync(StunState.STREAM_CODEC)
                    .build());

    private ModAttachments() {
    }
}
