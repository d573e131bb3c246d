/*
 * Declares a documented class-level marker annotation that is kept only in source.
 */
package com.brivirix.hd3.domain.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
@MustBeDocumented
annotation class OrderSensitiveEnum
