// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent PLAYER_LEVELUP = of("entity.player.levelup");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = of("ui.toast.challenge_complete");
    public static final Holder<SoundEvent> NOTE_BLOCK_CHIME = new Holder<>(of("block.note_block.chime"));
    private static SoundEvent of(String id) { return new SoundEvent(Identifier.withDefaultNamespace(id)); }
    private SoundEvents() {}
}
