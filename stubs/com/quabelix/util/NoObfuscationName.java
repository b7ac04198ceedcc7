/*
 * Replacement for the maker's framework (served by no registry), written for Watch from its
 * callers: marks a type whose name is kept, since Watch creates the panels by name.
 */
package com.quabelix.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
public @interface NoObfuscationName {
}
