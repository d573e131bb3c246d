/*
 * Supplies a MailStorageManager that does no storage work, shared as a single internal object.
 */
package com.lansavik.foundation.service.mailstorage.manager

import com.lansavik.foundation.service.mailstorage.model.MailStorageFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageRemoteFile
import com.lansavik.foundation.service.mailstorage.model.MailStorageUploadIdentifier

internal object NoMailStorageManagerImpl : MailStorageManager {

  /**
   * Any input, empty or not, yields an empty list.
   */
  override suspend fun uploadPrepare(files: List<MailStorageFile>): List<MailStorageUploadIdentifier> {
    return emptyList()
  }

  /**
   * The callback is never invoked, so callers get no state updates.
   */
  override suspend fun fileUpload(
    files: List<MailStorageFile>,
    onFileStateChange: (MailStorageFile) -> Unit
  ): List<MailStorageRemoteFile> {
    return emptyList()
  }

  /**
   * Returns false for every id, since nothing is stored here.
   */
  override suspend fun deleteFile(fileId: String): Boolean {
    return false
  }

}
