/*
 * Holds three composable lambdas, one per destination screen, as static fields built once when the
 * class loads, so each route is handed the same object every time. Each field pairs a fixed key
 * with the lambda object from $1, $2 or $3, and that same key appears in the object's own trace
 * call.
 */
package com.ixnolin.student.navigation;

import androidx.compose.animation.AnimatedContentScope;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaKt;
import androidx.navigation.NavBackStackEntry;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

public final class ComposableSingletons$AppNavigationKt {
    public static final ComposableSingletons$AppNavigationKt INSTANCE = new ComposableSingletons$AppNavigationKt();
    /**
     * The false argument builds the lambda untracked; the cast narrows the result to the typed
     * Function4.
     */
    public static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_1 = (Function4) ComposableLambdaKt.composableLambdaInstance(-2143139493,
            false, ComposableSingletons$AppNavigationKt$1.INSTANCE);
    public static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_2 = (Function4) ComposableLambdaKt.composableLambdaInstance(2038217308,
            false, ComposableSingletons$AppNavigationKt$2.INSTANCE);
    public static Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> lambda_3 = (Function4) ComposableLambdaKt.composableLambdaInstance(1924606813,
            false, ComposableSingletons$AppNavigationKt$3.INSTANCE);

    /**
     * Each getter returns the static field as it stands when called.
     */
    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_1$app_debug() {
        return lambda_1;
    }

    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_2$app_debug() {
        return lambda_2;
    }

    public final Function4<AnimatedContentScope, NavBackStackEntry, Composer, Integer, Unit> getLambda_3$app_debug() {
        return lambda_3;
    }
}
