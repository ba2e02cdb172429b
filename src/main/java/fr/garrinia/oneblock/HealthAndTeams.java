package fr.garrinia.oneblock;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

/** Affichage de la vie sous le pseudo et équipes par joueur (préfixe badge, suffixe série). */
public final class HealthAndTeams {
    private static final String HEALTH_OBJECTIVE = "ob_health";

    /** Vie affichée en cœurs sous le nom des joueurs. */
    public void setupHealthObjective(MinecraftServer server) {
        Scoreboard scoreboard = server.getScoreboard();
        Objective objective = scoreboard.getObjective(HEALTH_OBJECTIVE);
        // The objective is created only once. Later calls reuse it and only point the below-name
        // slot at it again.
        if (objective == null) {
            objective = scoreboard.addObjective(HEALTH_OBJECTIVE, ObjectiveCriteria.HEALTH,
                    HudIcon.HEART.toComponent(), ObjectiveCriteria.RenderType.HEARTS, true, null);
        }
        scoreboard.setDisplayObjective(DisplaySlot.BELOW_NAME, objective);
    }

    /** Nom de l'équipe propre au joueur, tronqué à 16 caractères. */
    private static String teamName(ServerPlayer player) {
        String name = "ob_" + player.getGameProfile().name();
        // "ob_" takes 3 of the 16 characters, so at most the first 13 characters of the profile
        // name are kept.
        return name.length() > 16 ? name.substring(0, 16) : name;
    }

    /** Une équipe par joueur : le préfixe porte son badge, le suffixe sa série. */
    public void updateTeam(ServerPlayer player) {
        Scoreboard scoreboard = player.level().getServer().getScoreboard();
        String teamName = teamName(player);
        PlayerTeam team = scoreboard.getPlayerTeam(teamName);
        if (team == null) {
            team = scoreboard.addPlayerTeam(teamName);
        }
        // The prefix and suffix are rewritten on every call, so calling again refreshes the streak
        // shown.
        team.setPlayerPrefix(HudIcon.BADGE_JOUEUR.toComponent());
        team.setPlayerSuffix(streakSuffix(player));
        scoreboard.addPlayerToTeam(player.getScoreboardName(), team);
    }

    /** Suffixe de série, coloré selon sa longueur. */
    private static Component streakSuffix(ServerPlayer player) {
        // With no running game, or a streak of zero or less, the suffix is empty.
        if (OneBlockMod.getGame() == null) return Component.empty();
        int streak = QuestManager.currentStreak(QuestManager.getProgress(player.getUUID()));
        if (streak <= 0) return Component.empty();
        // Streak 12 gives 0xFFB02E and bold text. Streak 5 gives 0xFF8A1F without bold, because
        // bold starts at 7.
        int color = streak >= 30 ? 0xFFE066 : streak >= 10 ? 0xFFB02E : streak >= 3 ? 0xFF8A1F : 0xE0601A;
        return Component.literal(" ✹" + streak).withStyle(style -> style.withColor(color).withBold(streak >= 7));
    }

    /** Supprime l'équipe du joueur. */
    public void removeTeam(ServerPlayer player) {
        Scoreboard scoreboard = player.level().getServer().getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(teamName(player));
        if (team != null) {
            scoreboard.removePlayerTeam(team);
        }
    }
}
