// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: the annotation the code puts on its receivers.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a one-argument method (private ones too) as a receiver of the events posted to {@link EventBus}. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
}
