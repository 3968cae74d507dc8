/*
 * Mixin into SableTrackPart.fromStack that runs at the start of the method and checks the stack's
 * item against six items from the aero_no_horizon namespace. On a match it sets the return value,
 * which cancels the original lookup; other stacks fall through to the original code. Each call
 * looks the items up in the registry again through the item helper.
 */
package dev.belvania.mixin;

import dev.qwxon.tracks.content.blocks.sable_track.SableTrackPart;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SableTrackPart.class)
public class SableTrackPartMixin {
    // Looks up an item of the aero_no_horizon namespace; null when it isn't registered.
    private static Item item(String path) {
        Item result = BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("aero_no_horizon", path)
        );
        // An unknown id can come back as AIR rather than null, so both are folded into null;
        // otherwise an empty stack would match a missing item and map to SUSPENSION.
        return (result == null || result == Items.AIR) ? null : result;
    }

    // Maps the other mod's track items to the matching track part before the original lookup runs.
    @Inject(method = "fromStack", at = @At("HEAD"), cancellable = true)
    private static void belvaNia$fromStack(ItemStack stack, CallbackInfoReturnable<SableTrackPart> cir) {
        Item stackItem = stack.getItem();

        Item suspension;
        // The null test guards the identity comparison, and checks run in order with the first
        // match returning early.
        if ((suspension = item("suspension_track")) != null && stackItem == suspension) {
            cir.setReturnValue(SableTrackPart.SUSPENSION);
            return;
        }
        Item medSuspension;
        // Medium and large suspension tracks both yield LARGE_SUSPENSION.
        if ((medSuspension = item("med_suspension_track")) != null && stackItem == medSuspension) {
            cir.setReturnValue(SableTrackPart.LARGE_SUSPENSION);
            return;
        }
        Item largeSuspension;
        if ((largeSuspension = item("large_suspension_track")) != null && stackItem == largeSuspension) {
            cir.setReturnValue(SableTrackPart.LARGE_SUSPENSION);
            return;
        }
        Item physTrack;
        if ((physTrack = item("phys_track")) != null && stackItem == physTrack) {
            cir.setReturnValue(SableTrackPart.DRIVE);
            return;
        }
        Item medPhysTrack;
        // Medium phys tracks map to DRIVE like the small one; only the large one gets LARGE_DRIVE.
        if ((medPhysTrack = item("med_phys_track")) != null && stackItem == medPhysTrack) {
            cir.setReturnValue(SableTrackPart.DRIVE);
            return;
        }
        Item largePhysTrack;
        if ((largePhysTrack = item("large_phys_track")) != null && stackItem == largePhysTrack) {
            // With no match the callback stays unset and the original fromStack result is used.
            cir.setReturnValue(SableTrackPart.LARGE_DRIVE);
        }
    }
}
