// Stand-in for Minecraft's AttributeSupplier: the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    public static Builder builder() { return new Builder(); }

    /** The base value; an attribute the type lacks has its default. */
    public double getValue(Attribute attribute) { return values.getOrDefault(attribute, attribute.getDefaultValue()); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        /** add */
        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new LinkedHashMap<>(values)); }
    }
}
