// Stand-in for Minecraft's AttributeModifier: an amount added to an attribute, with its operation.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    /** getOperation */
    public Operation m_22217_() { return operation; }

    /** getAmount */
    public double m_22218_() { return amount; }

    @Override public String toString() { return name + " " + amount; }
}
