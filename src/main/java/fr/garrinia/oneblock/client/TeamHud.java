/*
 * Draws a HUD layer that lists party members as stacked cards on the left side of the screen,
 * starting at y=40. setTeam stores an immutable copy of the payload's member list in a volatile
 * field, and each render reads that field once, then draws each member's face, level badge, bold
 * name and health bar. Rendering runs through ErrorGuard, so an exception is logged once per
 * location instead of propagating.
 */
package fr.garrinia.oneblock.client;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.GuiLayer;

import fr.garrinia.oneblock.c.ClientDungeonPayload;

/** HUD d'équipe : tête, niveau, nom et barre de vie de chaque membre. */
public class TeamHud implements GuiLayer {
    private static volatile List<ClientDungeonPayload.PartyMemberStats> teamMembers = List.of();

    static void setTeam(ClientDungeonPayload payload) {
        // List.copyOf makes an unmodifiable copy, so later changes to the payload's list do not
        // affect the HUD; it rejects null elements.
        teamMembers = List.copyOf(payload.members());
    }

    @Override
    public void render(GuiGraphicsExtractor gg, DeltaTracker delta) {
    	ErrorGuard.runGuarded("equipe-rendu", () -> renderTeam(gg));
    }

    private void renderTeam(GuiGraphicsExtractor gg) {
        Minecraft mc = Minecraft.getInstance();
        // One read of the volatile field, so a concurrent setTeam cannot change the list during
        // the loop.
        List<ClientDungeonPayload.PartyMemberStats> members = teamMembers;
        if (mc.player == null || members.isEmpty()) return;

        Font font = mc.font;
        int x = 6;
        int y = 40;
        for (ClientDungeonPayload.PartyMemberStats member : members) {
            int width = 150;
            int height = 30;
            gg.fill(x - 2, y - 2, x + width, y + height, 0x66000000);

            // With no connection, or a member missing from the player list, info is null and only
            // the bordered square is drawn without a face.
            PlayerInfo info = mc.getConnection() == null ? null : mc.getConnection().getPlayerInfo(member.playerId());
            // The team leader gets a gold border around the face; other members get the same dark
            // frame used by the currency HUD.
            int borderColor = member.leader() ? 0xFFFFC247 : 0xFF2A3042;
            gg.fill(x - 1, y - 1, x + 27, y + 27, borderColor);
            if (info != null) PlayerFaceExtractor.extractRenderState(gg, info.getSkin(), x, y, 26);

            String level = String.valueOf(member.level());
            // Badge width is the level text width plus 6 pixels, drawn over the bottom-left corner
            // of the face.
            int levelWidth = font.width(level) + 6;
            gg.fill(x - 3, y + 18, x - 3 + levelWidth, y + 29, 0xFF1F9E5A);
            gg.text(font, level, x, y + 20, 0xFFFFFFFF, false);

            Component name = Component.literal(member.name()).withStyle(style -> style.withBold(true));
            gg.text(font, name, x + 32, y + 1, 0xFFFFFFFF, true);

            // Clamped to 0..1 and forced to 0 when maxHealth is not positive: 15/20 gives 0.75,
            // and 25/20 gives 1.
            float ratio = member.maxHealth() <= 0 ? 0 : Math.max(0, Math.min(1, member.health() / member.maxHealth()));
            drawBar(gg, font, x + 32, y + 14, 108, 7, ratio, 0xFF3A1114,
                    String.format("%.0f / %.0f", member.health(), member.maxHealth()));
            // Each card takes 30 pixels plus a 6-pixel gap, so the second card starts at y=76.
            y += height + 6;
        }
    }

    private static void drawBar(GuiGraphicsExtractor gg, Font font, int x, int y, int width, int height,
            float ratio, int backgroundColor, String label) {
        gg.fill(x, y, x + width, y + height, backgroundColor);
        // The filled part is truncated to whole pixels (108 × 0.75 = 81); ratios above one half
        // use the first colour, others the second.
        gg.fill(x, y, x + (int) (width * ratio), y + height, ratio > 0.5f ? 0xFFE8433A : 0xFFFF7A2A);
        // The "health / max" label is drawn 9 pixels down, below the 7-pixel-high bar rather than
        // on it.
        gg.text(font, label, x, y + 9, 0xFFE6EAF5, false);
    }
}
