// Stand-in for Minecraft's MultiBufferSource: where layers draw; here it records what each drew.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

public class MultiBufferSource {
    public final List<String> drawn = new ArrayList<>();
}
