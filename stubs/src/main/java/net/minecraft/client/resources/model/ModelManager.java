// Stand-in for Minecraft's ModelManager: the baked models a renderer may look up (none are needed here).
package net.minecraft.client.resources.model;

public class ModelManager {
}
