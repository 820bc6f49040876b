// Stand-in for Minecraft's DamageType: only the type, used in keys.
package net.minecraft.world.damagesource;

/**
 * Carries no msgId, scaling or exhaustion, unlike Minecraft's record.
 */
public class DamageType {
}
