// Stand-in for Realm's @Ignore: the real library needs Android native code and an annotation processor,
// which a JVM under Robolectric can't run. Marks a field that is not persisted.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
