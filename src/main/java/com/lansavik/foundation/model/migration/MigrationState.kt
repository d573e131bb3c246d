/*
 * Whether a migration is Active or Inactive.
 */
package com.lansavik.foundation.model.migration

enum class MigrationState {
    Active,
    Inactive,
}
