/*
 * Checks the tire data the mod attaches once ModPack has loaded the mod and the other mods' items.
 * It covers the mod's own four double tires, the radius, rotation and offset given to other mods'
 * items by id, and the client resource pack the mod offers. tire reads the TIRE component, null
 * when an item has none, and assertTire compares all three of its fields.
 */
package dev.belvania;

import static dev.belvania.ModPack.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.content.items.tire.TireItem;
import dev.ryanhcode.offroad.index.OffroadDataComponents;

import host.HostExample;

import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Jobs 2, 3 and 4: the registry, component and pack events as the host posts them. */
class ItemsAndPacksTest {
    /**
     * The rotation expected of most converted items. Items expected with Vec3.ZERO are not turned.
     */
    private static final Vec3 UPRIGHT = new Vec3(90, 0, 0);

    private static TireLike tire(Item item) {
        return new ItemStack(item).get(OffroadDataComponents.TIRE);
    }

    private static void assertTire(Item item, float radius, Vec3 rotation, Vec3 offset) {
        TireLike t = tire(item);
        // Radius is a float, so it is compared with a 1e-6 tolerance. Rotation and offset must
        // match exactly.
        assertEquals(radius, t.radius(), 1e-6);
        assertEquals(rotation, t.rotation());
        assertEquals(offset, t.offset());
    }

    @Test
    void doubleTiresAreTireItemsWithRadiusAndLore() {
        ModPack.load();
        Map<String, Float> radii = Map.of("double_small_tire", 0.75f, "double_tire", 1.0f,
                "double_large_tire", 1.25f, "double_monstrous_tire", 2.0f);
        radii.forEach((id, r) -> {
            Item item = item(BelvaNiaMod.MODID, id);
            assertTrue(item instanceof TireItem, id);
            assertTire(item, r, UPRIGHT, Vec3.ZERO);
            // Each tire's lore is one translatable line keyed by its item id, for example
            // item.aero_wheel_extra.double_tire.desc.
            assertEquals(List.of(Component.translatable("item.aero_wheel_extra." + id + ".desc")),
                    new ItemStack(item).get(DataComponents.LORE).lines());
        });
    }

    @Test
    void otherModsItemsBecomeTiresAndAbsentOnesAreSkipped() {
        ModPack.load();
        // Radii by kind: small cogwheels and the log 0.6, large cogwheels 1.0, the flywheel 1.375.
        // The hull and the wheel part keep zero rotation, and the wheel part is shifted half a
        // block along z.
        assertTire(item("create", "cogwheel"), 0.6f, UPRIGHT, Vec3.ZERO);
        assertTire(item("create", "large_cogwheel"), 1.0f, UPRIGHT, Vec3.ZERO);
        assertTire(item("createdeco", "brass_hull"), 1.0f, Vec3.ZERO, Vec3.ZERO);
        assertTire(item("aero_no_horizon", "small_simple_wheel_part"), 0.6f, Vec3.ZERO, new Vec3(0, 0, 0.5));
        assertTire(item("railways", "locometal_flywheel"), 1.375f, UPRIGHT, Vec3.ZERO);
        assertTire(item("minecraft", "oak_log"), 0.6f, UPRIGHT, Vec3.ZERO);
        // Air has no tire component, so tire returns null. ModPack.item yields air for any id
        // nobody registered.
        assertNull(tire(Items.AIR), "unregistered ids resolve to air, which must stay untouched");
    }

    @Test
    void valveHandlesHangDownAndWoodIsHidden() {
        ModPack.load();
        Vec3 valveRotation = new Vec3(90, 0, 180);
        Vec3 valveOffset = new Vec3(0, -0.125, 0);
        // Both valve parts share radius 0.4, a rotation of 90 about x and 180 about z, and a drop
        // of 0.125 blocks.
        assertTire(item("create", "red_valve_handle"), 0.4f, valveRotation, valveOffset);
        assertTire(item("create", "fluid_valve"), 0.4f, valveRotation, valveOffset);
        // Oak wood keeps the log's radius and rotation, but its y offset of -1e8 moves the model
        // far out of sight.
        assertTire(item("minecraft", "oak_wood"), 0.6f, UPRIGHT, new Vec3(0, (float) -1e8, 0));
    }

    @Test
    void designNDecorPartsAreSortedBySuffixLargeBeforeSmall() {
        ModPack.load();
        // Large is matched before plain, so brass_large_cogwheel gets 1.0 rather than the 0.6 its
        // cogwheel ending alone would give.
        assertTire(item("dndecor", "brass_large_cogwheel"), 1.0f, UPRIGHT, Vec3.ZERO);
        assertTire(item("dndecor", "iron_large_industrial_cogwheel"), 1.0f, UPRIGHT, Vec3.ZERO);
        assertTire(item("dndecor", "brass_cogwheel"), 0.6f, UPRIGHT, Vec3.ZERO);
        assertTire(item("dndecor", "iron_industrial_cogwheel"), 0.6f, UPRIGHT, Vec3.ZERO);
        assertTire(item("dndecor", "steel_flywheel"), 1.375f, UPRIGHT, Vec3.ZERO);
        assertTire(item("dndecor", "steel_crushing_wheel"), 1.0f, UPRIGHT, Vec3.ZERO);
        assertTire(item("dndecor", "copper_boiler"), 1.0f, Vec3.ZERO, Vec3.ZERO);
        // The mod logs a count per kind of the parts it converted. It must match the seven ids
        // here: two small and two large cogwheels, one flywheel, one crushing wheel and one
        // boiler.
        assertTrue(ModPack.LOG.stream().anyMatch(l -> l.contains("小齿轮 2（半径 0.6）、大齿轮 2（1.0）、飞轮 1（1.375）、粉碎轮 1（1.0）、锅炉 1")));
    }

    @Test
    void builtInPackIsOfferedOffAtTheBottom() {
        ModPack.load();
        // The mod's pack must be the first available pack, client-side and built in. It must be
        // placed at the bottom by default and not selected.
        Pack pack = HostExample.PACKS.getAvailablePacks().get(0);
        assertEquals("aero_wheel_extra:wheels_tiries", pack.id());
        assertEquals(Component.translatable("pack.aero_wheel_extra.wheels_tiries"), pack.title());
        assertEquals(PackType.CLIENT_RESOURCES, pack.type());
        assertEquals(PackSource.BUILT_IN, pack.source());
        assertEquals(Pack.Position.BOTTOM, pack.defaultPosition());
        assertFalse(HostExample.PACKS.getSelectedIds().contains(pack.id()));
    }
}
