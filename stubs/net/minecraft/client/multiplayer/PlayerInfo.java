// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerInfo {
    private final PlayerSkin skin;

    public PlayerInfo(GameProfile profile) { this.skin = new PlayerSkin("skin/" + profile.id()); }

    public PlayerSkin getSkin() { return skin; }
}
