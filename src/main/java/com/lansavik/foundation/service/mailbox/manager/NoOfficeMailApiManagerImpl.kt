/*
 * Stands in for every mailbox operation on services that do not support them, and its
 * isSupported() always reports false. The simple reads and deletes give back a neutral value: an
 * empty list, null or false. Every other member only calls NFDebug.shouldNotBeHere(). These bodies
 * must type-check against non-Unit return types without a return statement, so that call is typed
 * Nothing and never returns normally. The object holds no state beyond the private flag, so one
 * shared instance works for any caller. Callers must check isSupported() before using the members
 * that end in shouldNotBeHere().
 */
package com.lansavik.foundation.service.mailbox.manager

import com.lansavik.foundation.NFDebug
import com.lansavik.foundation.model.mailbox.OfficeMailAcl
import com.lansavik.foundation.model.mailbox.OfficeMailAclData
import com.lansavik.foundation.model.mailbox.OfficeMailAclType
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterRule
import com.lansavik.foundation.model.mailbox.OfficeMailFilterRuleData
import com.lansavik.foundation.model.mailbox.OfficeMailForwardRule
import com.lansavik.foundation.model.mailbox.OfficeMailForwardRuleData
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacation
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal

/**
 * Za servise kod kojih netreba da je podrzana operacija
 */
object NoOfficeMailApiManagerImpl : OfficeMailApiManager {

    /**
     * Reads the private flag declared at the end of the object. Nothing else can write it, so this
     * is false for the object's whole life.
     */
    override fun isSupported(): Boolean = isSupported

    /**
     * Ignores the filter, so any input, including an empty string, gives an empty list instead of
     * an error.
     */
    override suspend fun searchRecipients(filter: String): List<OfficeMailRecipient> = emptyList()

    /**
     * Null signals that no mailbox data exists here; no exception is raised.
     */
    override suspend fun mailboxInfo(): OfficeMailMailbox? = null

    // Mailbox aliases api

    override suspend fun getAliases(): List<OfficeMailAlias> = emptyList()

    /**
     * The declared OfficeMailAlias result is never produced, because shouldNotBeHere() is typed
     * Nothing. The same holds for every member whose body is only this call.
     */
    override suspend fun createAlias(name: String, alias: String, enable: Boolean): OfficeMailAlias {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun updateAlias(aliasId: Long, name: String, alias: String, enable: Boolean): OfficeMailAlias {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun deleteAlias(id: Long): Boolean {
        NFDebug.shouldNotBeHere()
    }

    // Mailbox forwarding api

    override suspend fun getForwardRules(): OfficeMailForwardRule {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun createForwardRule(rule: OfficeMailForwardRuleData): OfficeMailForwardRule {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun updateForwardRule(ruleId: Long, rule: OfficeMailForwardRuleData): OfficeMailForwardRule {
        NFDebug.shouldNotBeHere()
    }

    /**
     * Unlike creating or updating a forward rule, deleting one reports false and does not fail, so
     * cleanup code can call it unguarded.
     */
    override suspend fun deleteForwardRule(): Boolean = false

    override suspend fun getFilterRules(): List<OfficeMailFilterRule> = emptyList()

    override suspend fun createFilterRule(rule: OfficeMailFilterRuleData): OfficeMailFilterRule {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun updateFilterRule(ruleId: Long, rule: OfficeMailFilterRuleData): OfficeMailFilterRule {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun deleteFilterRule(ruleId: Long): Boolean = false

    /**
     * Returns false for any list of ids, empty or not, the same as deleteFilterRule.
     */
    override suspend fun reorderFilterRule(ruleIds: List<Long>): Boolean = false


    // Mailbox password api

    override suspend fun changeAppPassword(oldPwd: String, newPwd: String): Boolean = false

    // Mailbox access control api

    override suspend fun getAccessControlList(aclType: OfficeMailAclType?): List<OfficeMailAcl> {
        // Unlike getAliases and getFilterRules, this list read does not fall back to an empty
        // list. Even a read of access entries must be guarded by isSupported().
        NFDebug.shouldNotBeHere()
    }

    override suspend fun createAccessControlList(aclData: OfficeMailAclData): OfficeMailAcl {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun deleteAccessControlList(aclId: Long): Boolean {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun updateAccessControlList(aclId: Long, aclData: OfficeMailAclData): OfficeMailAcl {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun findAccessControlListWithEmail(email: String): OfficeMailAcl {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun findAccessControlListWithId(aclId: Long): List<OfficeMailAcl> {
        NFDebug.shouldNotBeHere()
    }

    // Mailbox vacation api

    override suspend fun getVacation(): OfficeMailVacationInternal? {
        // The return type allows null, as in mailboxInfo(), but this read still ends in
        // shouldNotBeHere() and returns no null.
        NFDebug.shouldNotBeHere()
    }

    override suspend fun createVacation(vacation: OfficeMailVacation): OfficeMailVacationInternal {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun updateVacation(vacation: OfficeMailVacation): OfficeMailVacationInternal {
        NFDebug.shouldNotBeHere()
    }

    override suspend fun deleteVacation(): Boolean {
        NFDebug.shouldNotBeHere()
    }

    /**
     * A private var written only by this declaration, so isSupported() cannot change at run time.
     */
    private var isSupported: Boolean = false
}
