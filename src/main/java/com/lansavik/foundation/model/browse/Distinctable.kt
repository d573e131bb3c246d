/*
 * Implementing types expose a distinctKey value of type T.
 */
package com.lansavik.foundation.model.browse

interface Distinctable<T> {
    val distinctKey: T
}
