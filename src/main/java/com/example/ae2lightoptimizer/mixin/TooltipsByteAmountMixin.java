/*
 * Replaces AE2's tooltip byte amount formatting when an amount would run past the native unit
 * steps, choosing a binary unit from k up to E instead.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.core.localization.Tooltips;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Tooltips.class, remap = false)
abstract class TooltipsByteAmountMixin {
	@Shadow @Final private static long[] BYTE_NUMS;
	/**
	 * Powers of 1024 from 2^10 to 2^60, index-aligned with the unit letters below; all of them fit
	 * in a long.
	 */
	private static final long[] AE2LPT_EXTENDED_BYTE_NUMS = {
			1024L, 1024L * 1024, 1024L * 1024 * 1024, 1024L * 1024 * 1024 * 1024,
			1024L * 1024 * 1024 * 1024 * 1024, 1024L * 1024 * 1024 * 1024 * 1024 * 1024
	};
	private static final String[] AE2LPT_EXTENDED_BYTE_UNITS = {"k", "M", "G", "T", "P", "E"};

	@Inject(method = "getByteAmount(J)Lappeng/core/localization/Tooltips$Amount;", at = @At("HEAD"), cancellable = true)
	private static void ae2lpt$guardLargeByteAmount(long amount, CallbackInfoReturnable<Tooltips.Amount> cir) {
		var nativeNums = BYTE_NUMS;
		if (nativeNums.length == 0) return;
		if (amount < nativeNums[0]) return;
		// Only take over when the native units would overflow past their largest step
		if (amount / nativeNums[nativeNums.length - 1] < 1000) return;
		// Picks the first step that leaves a quotient under 1000, stopping at E: for 5 * 1024^5,
		// the quotients at k through T are all at least 1000, so i ends at 4 and the unit is P.
		var i = 0;
		while (i < AE2LPT_EXTENDED_BYTE_NUMS.length - 1 && amount / AE2LPT_EXTENDED_BYTE_NUMS[i] >= 1000) i++;
		cir.setReturnValue(new Tooltips.Amount(Tooltips.getAmount(amount, AE2LPT_EXTENDED_BYTE_NUMS[i]), AE2LPT_EXTENDED_BYTE_UNITS[i]));
	}
}
