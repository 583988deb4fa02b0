// Stand-in for Realm's @PrimaryKey: the real library needs Android native code and an annotation processor,
// which a JVM under Robolectric can't run. Marks the field that is the primary key (copyToRealmOrUpdate matches on it).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
