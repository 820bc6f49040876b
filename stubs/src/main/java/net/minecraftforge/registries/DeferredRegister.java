// Stand-in for Forge's DeferredRegister: entries whose suppliers run when the registry's RegisterEvent fires.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final String modId;
    private final Map<RegistryObject<? extends T>, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(ResourceKey<? extends Registry<T>> key, String modId) {
        this.key = key;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modId) {
        return new DeferredRegister<>(registry.getRegistryKey(), modId);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modId) {
        return new DeferredRegister<>(key, modId);
    }

    /**
     * Unlike Forge, a repeated name is not rejected here; it fails only when the registry's event
     * fires, and adding after that is not refused.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> ro = new RegistryObject<>(new ResourceLocation(modId, name));
        entries.put(ro, supplier);
        return ro;
    }

    /** Hooks this register to the mod bus: its entries are created when their registry's event fires. */
    public void register(IEventBus bus) {
        ((EventBus) bus).addListener(RegisterEvent.class, event -> {
            if (!event.getRegistryKey().equals(key)) return;
            ForgeRegistry<T> registry = ForgeRegistry.of(key);
            for (Map.Entry<RegistryObject<? extends T>, Supplier<? extends T>> e : entries.entrySet()) {
                bindAndRegister(registry, e.getKey(), e.getValue().get());
            }
        });
        ForgeRegistry.of(key);
    }

    @SuppressWarnings("unchecked")
    private static <T, I extends T> void bindAndRegister(ForgeRegistry<T> registry, RegistryObject<I> ro, Object value) {
        ro.bind((I) value);
        registry.register(ro.getId(), (I) value);
    }
}
