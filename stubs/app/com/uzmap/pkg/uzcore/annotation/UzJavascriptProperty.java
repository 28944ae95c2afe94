package com.uzmap.pkg.uzcore.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the engine's mark of a module property that page JavaScript reads. */
@Retention(RetentionPolicy.RUNTIME)
public @interface UzJavascriptProperty {
}
