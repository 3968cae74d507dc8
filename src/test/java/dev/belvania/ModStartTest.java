/*
 * Checks what loading the mod leaves behind. That is the startup banner in the captured log with
 * its compatibility and typewriter hook notes, the four double tires in the item registry, and the
 * rut and rut slab blocks under the mod's id. It also checks that the tires are listed as extra
 * items for the offroad:offroad creative tab.
 */
package dev.belvania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.belvania.world.ModBlocks;
import dev.ryanhcode.offroad.Offroad;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** Job 1: the host constructs the mod with its mod bus. */
class ModStartTest {

    @Test
    void loadingLogsBannerRegistersContentAndFillsTheCreativeTab() {
        ModPack.load();
        assertTrue(ModPack.LOG.stream().anyMatch(l -> l.contains("本次游戏加载的版本：2.11.0")
                && l.contains("线控/线网兼容=可用") && l.contains("打字机按键旁听已生效")), "banner");
        List<ResourceLocation> tires = List.of("double_small_tire", "double_tire", "double_large_tire", "double_monstrous_tire")
                .stream().map(p -> ResourceLocation.fromNamespaceAndPath(BelvaNiaMod.MODID, p)).toList();
        tires.forEach(id -> assertTrue(BuiltInRegistries.ITEM.containsKey(id), id.toString()));
        assertEquals(ResourceLocation.fromNamespaceAndPath(BelvaNiaMod.MODID, "rut"), BuiltInRegistries.BLOCK.getKey(ModBlocks.RUT.get()));
        assertEquals(ResourceLocation.fromNamespaceAndPath(BelvaNiaMod.MODID, "rut_slab"), BuiltInRegistries.BLOCK.getKey(ModBlocks.RUT_SLAB.get()));
        // Compared as a list, so the tab must hold exactly these tires, in this order.
        assertEquals(tires, Offroad.getRegistrate().getExtraItems(ResourceLocation.fromNamespaceAndPath("offroad", "offroad")));
    }
}
