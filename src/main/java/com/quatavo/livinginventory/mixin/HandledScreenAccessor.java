/*
 * Exposes the container screen's left and top position fields.
 */
package com.quatavo.livinginventory.mixin;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AbstractContainerScreen.class, remap = false)
public interface HandledScreenAccessor {
    @Accessor("leftPos") int livinginventory$getX();
    @Accessor("topPos") int livinginventory$getY();
}
