// Stand-in for the Marbled's Arsenal mod: registers its armour under marbledsarsenal.
package net.marblednull.marbledsarsenal;

import net.marblednull.marbledsarsenal.init.ModItems;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("marbledsarsenal")
public class MarbledsArsenal {
    public MarbledsArsenal() { ModItems.ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus()); }
}
