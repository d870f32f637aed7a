package com.example.ae2lightoptimizer.hub.crafting;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.GenericStack;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import com.example.ae2lightoptimizer.mixin.HubProviderHostAccessor;
import com.example.ae2lightoptimizer.mixin.PatternProviderLogicInvoker;
import com.example.ae2lightoptimizer.hub.Weave;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** What HubProviderHostAccessor and PatternProviderLogicInvoker add to AE2's provider logic, run through Weave. */
public final class HubCraftingWeave {
    private HubCraftingWeave() {
    }

    /** Call before PatternProviderLogic is loaded. */
    public static void apply() {
        Weave.into("appeng.helpers.patternprovider.PatternProviderLogic", PatternContainer.class, HubCraftingWeave.class,
                HubProviderHostAccessor.class, PatternProviderLogicInvoker.class);
    }

    public static PatternProviderLogicHost ae2lpt$host(PatternProviderLogic self) {
        try {
            Field f = PatternProviderLogic.class.getDeclaredField("host");
            f.setAccessible(true);
            return (PatternProviderLogicHost) f.get(self);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void ae2lightoptimizer$onPushPatternSuccess(PatternProviderLogic self, IPatternDetails pattern) {
        call(self, "onPushPatternSuccess", IPatternDetails.class, pattern);
    }

    public static void ae2lightoptimizer$onStackReturnedToNetwork(PatternProviderLogic self, GenericStack stack) {
        call(self, "onStackReturnedToNetwork", GenericStack.class, stack);
    }

    private static void call(PatternProviderLogic self, String name, Class<?> type, Object arg) {
        try {
            Method m = PatternProviderLogic.class.getDeclaredMethod(name, type);
            m.setAccessible(true);
            m.invoke(self, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
