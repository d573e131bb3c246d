/*
 * Declares a plain exception whose message is optional and empty by default.
 */
package com.lansavik.foundation.exception

class NFErrorException(msg: String = "") : Exception(msg)
