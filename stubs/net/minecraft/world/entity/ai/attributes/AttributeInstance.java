// Stand-in for Minecraft: an attribute's base value and modifiers; getValue applies them.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class AttributeInstance {
    private final double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public boolean hasModifier(Identifier id) {
        return modifiers.containsKey(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.id());
        }
    }

    public void removeModifier(Identifier id) {
        modifiers.remove(id);
    }

    public double getValue() {
        double v = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) v += m.amount();
        }
        double total = v;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) total += v * m.amount();
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) total *= 1.0 + m.amount();
        }
        // The total is returned unclamped here; Minecraft clamps it to the attribute's range.
        return total;
    }
}
