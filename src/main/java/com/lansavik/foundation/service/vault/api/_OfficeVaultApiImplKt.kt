/*
 * Extension that gives a Ktorfit instance an OfficeVaultApi backed by _OfficeVaultApiImpl.
 */
package com.lansavik.foundation.service.vault.api

import de.jensklingenberg.ktorfit.Ktorfit

public fun Ktorfit.createOfficeVaultApi(): OfficeVaultApi = _OfficeVaultApiImpl(this)
