package com.dx.mobile.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks the methods of the captcha view and its script bridge whose bodies make up the captcha's
 * core.
 */
@Target(ElementType.METHOD)
public @interface JXC_CAPTCHA {
}
