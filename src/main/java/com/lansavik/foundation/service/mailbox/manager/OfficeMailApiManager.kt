/*
 * Defines the contract for remote mailbox administration, grouped by the section comments into
 * recipient search, mailbox info, aliases, forwarding, filter rules, app password, access control
 * and vacation replies. Every operation except isSupported() is a suspend function, so it runs
 * inside a coroutine. Each carries @Throws for cancellation and the two foundation exception
 * types. Kotlin's @Throws declares these types for callers in other languages, which otherwise
 * would not see them. NoOfficeMailApiManagerImpl is one implementation; it answers false from
 * isSupported(), so callers gate every other call on that check first.
 */
package com.lansavik.foundation.service.mailbox.manager

import com.lansavik.foundation.exception.NFErrorException
import com.lansavik.foundation.exception.ServiceErrorException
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
import kotlin.coroutines.cancellation.CancellationException

/**
 * Writes take a separate *Data or OfficeMailVacation input type and return the server-side model
 * type, for example OfficeMailFilterRuleData in and OfficeMailFilterRule out.
 */
interface OfficeMailApiManager {

    /**
     * Neither suspending nor declared to throw, so it can be checked cheaply before starting any
     * coroutine work.
     */
    fun isSupported(): Boolean

    /**
     * The filter is passed through as given; the implementation decides what an empty string
     * matches.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun searchRecipients(filter: String): List<OfficeMailRecipient>

    /**
     * Nullable result: a null means no mailbox data, and the no-op implementation always answers
     * this way.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun mailboxInfo(): OfficeMailMailbox?

    // Mailbox aliases api

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getAliases(): List<OfficeMailAlias>
    /**
     * Returns the created alias as the implementation reports it, rather than echoing the inputs.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun createAlias(name: String, alias: String, enable: Boolean): OfficeMailAlias
    /**
     * aliasId selects the alias, and name, alias and enable are all sent again as a full set of
     * values.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun updateAlias(aliasId: Long, name: String, alias: String, enable: Boolean): OfficeMailAlias
    /**
     * The Boolean is the implementation's success report; failures may also surface as the
     * declared exceptions.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteAlias(id: Long): Boolean

    // Mailbox forwarding api

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getForwardRules(): OfficeMailForwardRule
    /**
     * Forwarding is handled as one rule: the read returns a single OfficeMailForwardRule, not a
     * list.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun createForwardRule(rule: OfficeMailForwardRuleData): OfficeMailForwardRule
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun updateForwardRule(ruleId: Long, rule: OfficeMailForwardRuleData): OfficeMailForwardRule
    /**
     * Takes no id, unlike updateForwardRule, which is consistent with the single-rule read above.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteForwardRule(): Boolean

    /**
     * Filter rules, unlike forwarding, come as a list and are addressed by id in update and
     * delete.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getFilterRules(): List<OfficeMailFilterRule>
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun createFilterRule(rule: OfficeMailFilterRuleData): OfficeMailFilterRule
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun updateFilterRule(ruleId: Long, rule: OfficeMailFilterRuleData): OfficeMailFilterRule
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteFilterRule(ruleId: Long): Boolean
    /**
     * Takes the full list of rule ids in one call rather than moving one rule at a time.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun reorderFilterRule(ruleIds: List<Long>): Boolean

    // Mailbox password api

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun changeAppPassword(oldPwd: String, newPwd: String): Boolean

    // Mailbox access control api

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getAccessControlList(aclType: OfficeMailAclType?): List<OfficeMailAcl>
    /**
     * Creates an access entry from OfficeMailAclData and returns the resulting OfficeMailAcl.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun createAccessControlList(aclData: OfficeMailAclData): OfficeMailAcl
    /**
     * Deletes by id and reports success as a Boolean.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteAccessControlList(aclId: Long): Boolean
    /**
     * Updates the entry chosen by aclId with the given data and returns the resulting entry.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun updateAccessControlList(aclId: Long, aclData: OfficeMailAclData): OfficeMailAcl
    /**
     * Lookup by email yields a single entry, whereas lookup by id below yields a list.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun findAccessControlListWithEmail(email: String): OfficeMailAcl
    /**
     * Although keyed by one aclId, the result is a List of entries.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun findAccessControlListWithId(aclId: Long): List<OfficeMailAcl>

    // Mailbox vacation api

    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun getVacation(): OfficeMailVacationInternal?
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun createVacation(vacation: OfficeMailVacation): OfficeMailVacationInternal
    /**
     * Vacation data goes in as OfficeMailVacation and comes back as OfficeMailVacationInternal,
     * the same type that getVacation returns, nullable there when no vacation reply exists.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun updateVacation(vacation: OfficeMailVacation): OfficeMailVacationInternal
    /**
     * Takes no id, so the mailbox is treated as having at most one vacation reply.
     */
    @Throws(CancellationException::class, ServiceErrorException::class, NFErrorException::class)
    suspend fun deleteVacation(): Boolean
}
