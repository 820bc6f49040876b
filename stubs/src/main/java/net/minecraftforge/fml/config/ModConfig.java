// Stand-in for Forge's ModConfig: binds a ForgeConfigSpec to a mod's config file.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

import java.nio.file.Path;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public Type getType() { return type; }

    public String getFileName() { return fileName; }

    /** Loads {@code configDir/<fileName>} into the spec, writing defaults for anything missing or invalid. */
    public void load(Path configDir) {
        spec.load(configDir.resolve(fileName));
    }
}
