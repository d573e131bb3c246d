/*
 * Declares an empty marker interface that types can implement without adding members.
 */
package com.brivirix.hd3.domain.annotation

interface OrderSensitivePersistedEnum
