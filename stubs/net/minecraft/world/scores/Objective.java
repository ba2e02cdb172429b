// Stand-in for Minecraft (not served by any registry): only what the oneblock mod calls.
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.numbers.NumberFormat;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

public class Objective {
    private final String name;
    private final ObjectiveCriteria criteria;
    private Component displayName;
    private final ObjectiveCriteria.RenderType renderType;
    private final NumberFormat numberFormat;

    public Objective(String name, ObjectiveCriteria criteria, Component displayName, ObjectiveCriteria.RenderType renderType, NumberFormat numberFormat) {
        this.name = name; this.criteria = criteria; this.displayName = displayName; this.renderType = renderType; this.numberFormat = numberFormat;
    }
    public String getName() { return name; }
    public ObjectiveCriteria getCriteria() { return criteria; }
    public Component getDisplayName() { return displayName; }
    /**
     * This only stores the name; Minecraft's Objective also reports the change to its scoreboard,
     * which passes it on to clients.
     */
    public void setDisplayName(Component c) { displayName = c; }
    public ObjectiveCriteria.RenderType getRenderType() { return renderType; }
}
