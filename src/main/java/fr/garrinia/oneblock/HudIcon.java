/*
 * Maps each HUD icon constant to one private-use character that is drawn through the
 * oneblock:icons font, so icons can sit inside ordinary chat components. The title font is shared
 * for other HUD text. The icon font is used only by the component builder.
 */
package fr.garrinia.oneblock;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

/**
 * Icônes de la police `oneblock:icons` : un caractère par icône.
 */
public enum HudIcon {
    HEART('\uE000'), COIN('\uE001'), GEM('\uE002'), RANK('\uE003'),
    SERVER('\uE004'), PICK('\uE005'), PARTY('\uE006'), SEASON('\uE007'), BLOCK('\uE008'),
    BLOCK_GRASS('\uE009'), BLOCK_STONE('\uE00A'), BLOCK_LOG('\uE00B'),
    /* Badges de rang */
    BADGE_JOUEUR('\uE010'), BADGE_VIP('\uE011'), BADGE_MODO('\uE012'), BADGE_ADMIN('\uE013');

    /** Police du titre (`oneblock:title`). */
    public static final net.minecraft.network.chat.FontDescription TITLE_FONT =
            new net.minecraft.network.chat.FontDescription.Resource(Identifier.fromNamespaceAndPath("oneblock", "title"));
    private static final net.minecraft.network.chat.FontDescription ICON_FONT =
            new net.minecraft.network.chat.FontDescription.Resource(Identifier.fromNamespaceAndPath("oneblock", "icons"));

    private final char glyph;

    HudIcon(char glyph) {
        this.glyph = glyph;
    }

    /** Icône en blanc suivie d'un espace. */
    public MutableComponent toComponent() {
        // The glyph gets the icon font and white colour on its own literal under an empty parent.
        // The appended space is a sibling with no style, so it renders in the default font.
        return Component.empty()
                .append(Component.literal(String.valueOf(glyph)).withStyle(Style.EMPTY.withFont(ICON_FONT).withColor(0xFFFFFF)))
                .append(Component.literal(" "));
    }
}
