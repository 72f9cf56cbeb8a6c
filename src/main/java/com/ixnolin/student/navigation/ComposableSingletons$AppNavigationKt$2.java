/*
 * Draws AskDoubtScreen as a navigation destination's content from the scope, back-stack entry,
 * composer and change bits it receives; its one shared INSTANCE becomes lambda_2 in
 * ComposableSingletons$AppNavigationKt.
 */
package com.ixnolin.student.navigation;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.navigation.NavBackStackEntry;

import com.ixnolin.student.ui.screens.AskDoubtScreenKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ComposableSingletons$AppNavigationKt$2 extends Lambda implements Function4 {
    public static final ComposableSingletons$AppNavigationKt$2 INSTANCE = new ComposableSingletons$AppNavigationKt$2();

    @Override
    public Object invoke(Object p1, Object p2, Object p3, Object p4) {
        // The untyped call casts each argument and unboxes the Integer change bits before handing
        // off to the typed overload, then returns Unit.
        invoke((AnimatedContentScope) p1, (NavBackStackEntry) p2, (Composer) p3, ((Number) p4).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(AnimatedContentScope $this$composable, NavBackStackEntry it, Composer $composer,
            int $changed) {
        // Either null argument throws here, so the screen is never composed without a scope and
        // entry.
        Intrinsics.checkNotNullParameter($this$composable, "$this$composable");
        Intrinsics.checkNotNullParameter(it, "it");
        ComposerKt.sourceInformation($composer, "C144@6314L16:AppNavigation.kt#skhjh2");
        // Tracing runs only while a trace is in progress; this key is the same one used for
        // lambda_2.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(2038217308, $changed, -1,
                    "com.ixnolin.student.navigation.ComposableSingletons$AppNavigationKt.lambda-2.<anonymous> (AppNavigation.kt:144)");
        }
        AskDoubtScreenKt.AskDoubtScreen($composer, 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }

    ComposableSingletons$AppNavigationKt$2() {
        // Declares four parameters, as Function4 requires.
        super(4);
    }
}
