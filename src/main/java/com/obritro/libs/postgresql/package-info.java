/**
 * Makes every field, method parameter and method return type in this package non-null by default
 * for the nullness checker, unless a type states otherwise.
 */
@DefaultQualifier.List({@DefaultQualifier(value = NonNull.class, locations = TypeUseLocation.FIELD),
        @DefaultQualifier(value = NonNull.class, locations = TypeUseLocation.PARAMETER),
        @DefaultQualifier(value = NonNull.class, locations = TypeUseLocation.RETURN)})
package com.obritro.libs.postgresql;

import com.obritro.libs.checkerframework.checker.nullness.qual.NonNull;
import com.obritro.libs.checkerframework.framework.qual.DefaultQualifier;
import com.obritro.libs.checkerframework.framework.qual.TypeUseLocation;
