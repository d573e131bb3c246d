package com.lansavik.foundation.service.mailbox.api

import de.jensklingenberg.ktorfit.Ktorfit

@Suppress("UPPER_BOUND_VIOLATED_BASED_ON_JAVA_ANNOTATIONS")
internal actual fun Ktorfit.createMailboxApi(): MailboxApi =
  create(_MailboxApiImpl(this))
