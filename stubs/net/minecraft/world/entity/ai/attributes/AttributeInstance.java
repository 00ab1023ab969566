// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** value = (base + sum of ADDITION) x (1 + sum of MULTIPLY_BASE) x product of (1 + MULTIPLY_TOTAL) */
public class AttributeInstance {
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) {
        this.base = attribute.defaultValue();
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    public void m_22100_(double value) {
        this.base = value;
    }

    public double m_22135_() {
        double added = base;
        double multiplyBase = 1.0D;
        double multiplyTotal = 1.0D;
        for (AttributeModifier modifier : modifiers.values()) {
            switch (modifier.operation()) {
                case ADDITION -> added += modifier.amount();
                case MULTIPLY_BASE -> multiplyBase += modifier.amount();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0D + modifier.amount();
            }
        }
        // The result is not clamped, unlike Minecraft, which passes it through the attribute's
        // sanitizeValue, so a ranged attribute such as max health stays within its bounds.
        return added * multiplyBase * multiplyTotal;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%.2f (base %.2f)", m_22135_(), base) + (modifiers.isEmpty() ? "" : " " + modifiers.values());
    }
}
