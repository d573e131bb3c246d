/*
 * Adds a Ktorfit extension returning a MailboxStorageApi bound to that instance.
 */
package com.lansavik.foundation.service.mailstorage.api

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createMailboxStorageApi(): MailboxStorageApi = _MailboxStorageApiImpl(this)
