/*
 * Maps the mailbox manager interface onto per-operation job objects that send requests to the
 * service at endpoint. Each method builds a fresh job from endpoint, logger and appInfo, then
 * passes the stored credential and one request parameter to execute. Where needed, the job's
 * internal result is mapped to the interface's model with toRule or toData. The four constructor
 * values are the only shared state and are never reassigned, so calls need no order and keep
 * nothing between them. Any exception from a job or a mapping goes through handleServiceException
 * with the logger, and whatever that returns is thrown.
 */
package com.lansavik.foundation.service.mailbox.manager

import co.touchlab.kermit.Logger
import com.lansavik.foundation.extension.handleServiceException
import com.lansavik.foundation.model.AppInfo
import com.lansavik.foundation.model.ServiceCredential
import com.lansavik.foundation.model.mailbox.OfficeMailAcl
import com.lansavik.foundation.model.mailbox.OfficeMailAclData
import com.lansavik.foundation.model.mailbox.OfficeMailAclInternal
import com.lansavik.foundation.model.mailbox.OfficeMailAclType
import com.lansavik.foundation.model.mailbox.OfficeMailAlias
import com.lansavik.foundation.model.mailbox.OfficeMailFilterAction
import com.lansavik.foundation.model.mailbox.OfficeMailFilterActionRuleInternal
import com.lansavik.foundation.model.mailbox.OfficeMailFilterCondition
import com.lansavik.foundation.model.mailbox.OfficeMailFilterRule
import com.lansavik.foundation.model.mailbox.OfficeMailFilterRuleData
import com.lansavik.foundation.model.mailbox.OfficeMailForwardRule
import com.lansavik.foundation.model.mailbox.OfficeMailForwardRuleData
import com.lansavik.foundation.model.mailbox.OfficeMailMailbox
import com.lansavik.foundation.model.mailbox.OfficeMailRecipient
import com.lansavik.foundation.model.mailbox.OfficeMailVacation
import com.lansavik.foundation.model.mailbox.OfficeMailVacationInternal
import com.lansavik.foundation.model.mailbox.toInternal
import com.lansavik.foundation.service.mailbox.job.JobChangeAppPassword
import com.lansavik.foundation.service.mailbox.job.JobCreateAlias
import com.lansavik.foundation.service.mailbox.job.JobDeleteAlias
import com.lansavik.foundation.service.mailbox.job.JobGetAliases
import com.lansavik.foundation.service.mailbox.job.JobGetMailboxInfo
import com.lansavik.foundation.service.mailbox.job.JobSearchGAL
import com.lansavik.foundation.service.mailbox.job.JobUpdateAlias
import com.lansavik.foundation.service.mailbox.job.acl.JobCreateAccessControlList
import com.lansavik.foundation.service.mailbox.job.acl.JobDeleteAccessControlList
import com.lansavik.foundation.service.mailbox.job.acl.JobFindAccessControlListWithEmail
import com.lansavik.foundation.service.mailbox.job.acl.JobFindAccessControlListWithId
import com.lansavik.foundation.service.mailbox.job.acl.JobGetAccessControlList
import com.lansavik.foundation.service.mailbox.job.acl.JobUpdateAccessControlList
import com.lansavik.foundation.service.mailbox.job.filter.JobCreateFilterRule
import com.lansavik.foundation.service.mailbox.job.filter.JobDeleteFilterRule
import com.lansavik.foundation.service.mailbox.job.filter.JobGetFilterRules
import com.lansavik.foundation.service.mailbox.job.filter.JobReorderFilterRule
import com.lansavik.foundation.service.mailbox.job.filter.JobUpdateFilterRule
import com.lansavik.foundation.service.mailbox.job.forward.JobCreateForwardRule
import com.lansavik.foundation.service.mailbox.job.forward.JobDeleteForwardRule
import com.lansavik.foundation.service.mailbox.job.forward.JobGetForwardRules
import com.lansavik.foundation.service.mailbox.job.forward.JobUpdateForwardRule
import com.lansavik.foundation.service.mailbox.job.vacation.JobCreateVacation
import com.lansavik.foundation.service.mailbox.job.vacation.JobDeleteVacation
import com.lansavik.foundation.service.mailbox.job.vacation.JobGetVacation
import com.lansavik.foundation.service.mailbox.job.vacation.JobUpdateVacation

/**
 * Holds the four values every job needs: endpoint, logger and appInfo go to each job's
 * constructor, and credential goes to each execute call, so a new job per call carries no leftover
 * state.
 */
class OfficeMailApiManagerImpl(
    private val endpoint: String,
    private val logger: Logger,
    private val appInfo: AppInfo,
    private val credential: ServiceCredential
) : OfficeMailApiManager {
    /**
     * Returns true unconditionally, without checking the endpoint or the credential.
     */
    override fun isSupported() = true

    /**
     * The filter text is passed to the global address list search job unchanged; this method does
     * no trimming or length check, so any handling of an empty filter belongs to the job.
     */
    override suspend fun searchRecipients(filter: String): List<OfficeMailRecipient> {
        val job = JobSearchGAL(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, filter
            )
        } catch (e: Exception) {
            // The same catch pattern repeats in every method: the exception is not rethrown as is
            // but replaced by whatever handleServiceException returns, so callers get one
            // converted exception type for all operations.
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun mailboxInfo(): OfficeMailMailbox {
        // Takes no input; Unit is passed as the job parameter and the job's OfficeMailMailbox is
        // returned without mapping.
        val job = JobGetMailboxInfo(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, Unit
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun getAliases(): List<OfficeMailAlias> {
        // The alias list from the job is returned as is, with no mapping or sorting.
        val job = JobGetAliases(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = Unit
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun createAlias(
        name: String, alias: String, enable: Boolean
    ): OfficeMailAlias {
        // Worked cases of the split below: "sales@host" gives two parts, so "sales" is sent;
        // "sales" gives one part, so it is sent whole; "a@b@c" gives three parts, so the whole
        // string is sent unchanged.
        val job = JobCreateAlias(endpoint, logger, appInfo)
        // Only the local part is sent when a full address is given
        val localPart = alias.split("@").takeIf { it.size == 2 }?.get(0) ?: alias
        return try {
            // The enable flag is renamed to enabled in the request parameter; name goes through
            // untouched.
            job.execute(
                credential = credential, param = JobCreateAlias.Param(
                    name = name, localPart = localPart,
                    enabled = enable
                )
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun updateAlias(
        aliasId: Long,
        name: String,
        alias: String,
        enable: Boolean
    ): OfficeMailAlias {
        // Same local-part rule as createAlias; aliasId is the only extra value and picks which
        // alias the job changes.
        val job = JobUpdateAlias(endpoint, logger, appInfo)
        // Only the local part is sent when a full address is given
        val localPart = alias.split("@").takeIf { it.size == 2 }?.get(0) ?: alias
        return try {
            job.execute(
                credential = credential, param = JobUpdateAlias.Param(
                    id = aliasId, name = name, localPart = localPart,
                    enabled = enable
                )
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun deleteAlias(id: Long): Boolean {
        // Returns the job's Boolean as is, so a false from the job reaches the caller with no
        // exception.
        val job = JobDeleteAlias(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, id
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun getForwardRules(): OfficeMailForwardRule {
        // Unlike the filter rules, the forward rule comes back as a single object; toRule runs
        // inside the try, so a mapping failure is also converted.
        val job = JobGetForwardRules(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = Unit
            ).toRule()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun createForwardRule(rule: OfficeMailForwardRuleData): OfficeMailForwardRule {
        val job = JobCreateForwardRule(endpoint, logger, appInfo)
        return try {
            // The option enum is sent as its value, and the enable flag as enabled.
            job.execute(
                credential = credential, param = JobCreateForwardRule.Param(
                    email = rule.email,
                    option = rule.option.value,
                    enabled = rule.enable
                )
            ).toRule()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun updateForwardRule(
        ruleId: Long,
        rule: OfficeMailForwardRuleData
    ): OfficeMailForwardRule {
        // The request parameter carries the same three fields as the create call, and the result
        // is mapped with toRule the same way.
        val job = JobUpdateForwardRule(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = JobUpdateForwardRule.Param(
                    email = rule.email,
                    option = rule.option.value,
                    enabled = rule.enable
                )
            ).toRule()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun deleteForwardRule(): Boolean {
        // Takes no rule id; Unit is sent, so the service decides which forwarding setting is
        // removed.
        val job = JobDeleteForwardRule(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, Unit
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun getFilterRules(): List<OfficeMailFilterRule> {
        // Each internal rule is mapped with toRule in the order the job returned it; an empty list
        // maps to an empty list.
        val job = JobGetFilterRules(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = Unit
            ).map { it.toRule() }
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun createFilterRule(rule: OfficeMailFilterRuleData): OfficeMailFilterRule {
        val job = JobCreateFilterRule(endpoint, logger, appInfo)
        return try {
            // Conditions and actions are each converted element by element with toInternal,
            // keeping their order; stop becomes stopRuleEvaluation and enable becomes enabled.
            // Empty condition or action lists are sent as empty lists, with no check here.
            job.execute(
                credential = credential, param = JobCreateFilterRule.Param(
                    name = rule.name, rule = OfficeMailFilterActionRuleInternal(
                        conditions = rule.conditions.map(OfficeMailFilterCondition::toInternal),
                        actions = rule.actions.map(OfficeMailFilterAction::toInternal),
                        stopRuleEvaluation = rule.stop
                    ), enabled = rule.enable
                )
            ).toRule()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun updateFilterRule(
        ruleId: Long,
        rule: OfficeMailFilterRuleData
    ): OfficeMailFilterRule {
        val job = JobUpdateFilterRule(endpoint, logger, appInfo)
        return try {
            // Builds the same rule body as createFilterRule, so both paths must change together;
            // ruleId is added as id to select the rule.
            job.execute(
                credential = credential, param = JobUpdateFilterRule.Param(
                    id = ruleId, name = rule.name, rule = OfficeMailFilterActionRuleInternal(
                        conditions = rule.conditions.map(OfficeMailFilterCondition::toInternal),
                        actions = rule.actions.map(OfficeMailFilterAction::toInternal),
                        stopRuleEvaluation = rule.stop
                    ), enabled = rule.enable
                )
            ).toRule()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun deleteFilterRule(ruleId: Long): Boolean {
        // The rule id is the whole job parameter; the job's Boolean result is returned without
        // change.
        val job = JobDeleteFilterRule(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, ruleId
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun reorderFilterRule(ruleIds: List<Long>): Boolean {
        val job = JobReorderFilterRule(endpoint, logger, appInfo)
        return try {
            // The id list goes to the job in the caller's order; this method does not check for
            // duplicates, missing ids or an empty list.
            job.execute(
                credential = credential, param = JobReorderFilterRule.Param(
                    ids = ruleIds
                )
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun changeAppPassword(oldPwd: String, newPwd: String): Boolean {
        val job = JobChangeAppPassword(endpoint, logger, appInfo)
        return try {
            // The job's result is not kept: the method returns true once execute completes and
            // throws the converted exception otherwise, so it never returns false.
            job.execute(
                credential = credential, param = JobChangeAppPassword.Param(
                    oldPwd, newPwd
                )
            )
            true
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun getAccessControlList(aclType: OfficeMailAclType?): List<OfficeMailAcl> {
        val job = JobGetAccessControlList(endpoint, logger, appInfo)
        return try {
            // A null aclType becomes a null param, so no type filter is applied here; each
            // returned entry is mapped with toData, keeping its order.
            job.execute(
                credential = credential, param = aclType?.value
            ).map(OfficeMailAclInternal::toData)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun createAccessControlList(aclData: OfficeMailAclData): OfficeMailAcl {
        val job = JobCreateAccessControlList(endpoint, logger, appInfo)
        return try {
            // The ACL type enum is sent as its value together with the subject, and the created
            // entry is mapped back with toData.
            job.execute(
                credential = credential, param = JobCreateAccessControlList.Param(
                    type = aclData.type.value, subject = aclData.subject
                )
            ).toData()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun deleteAccessControlList(aclId: Long): Boolean {
        // Only the id is sent; the Boolean from the job is returned unchanged.
        val job = JobDeleteAccessControlList(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, aclId
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun updateAccessControlList(
        aclId: Long,
        aclData: OfficeMailAclData
    ): OfficeMailAcl {
        // Sends the id plus the same type value and subject as the create call, so both request
        // shapes stay in step.
        val job = JobUpdateAccessControlList(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = JobUpdateAccessControlList.Param(
                    id = aclId,
                    type = aclData.type.value,
                    subject = aclData.subject
                )
            ).toData()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun findAccessControlListWithEmail(email: String): OfficeMailAcl {
        // Returns one mapped entry for the email; what happens when nothing matches is up to the
        // job, whose exception would pass through the catch.
        val job = JobFindAccessControlListWithEmail(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, email
            ).toData()
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun findAccessControlListWithId(aclId: Long): List<OfficeMailAcl> {
        // Lookup by id returns a list, not a single entry; each element is mapped with toData.
        val job = JobFindAccessControlListWithId(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, aclId
            ).map(OfficeMailAclInternal::toData)
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun getVacation(): OfficeMailVacationInternal? {
        // The job's nullable internal vacation is returned without mapping, so a null from the job
        // reaches the caller as null.
        val job = JobGetVacation(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, Unit
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun createVacation(vacation: OfficeMailVacation)
            : OfficeMailVacationInternal {
        // The caller's vacation object is wrapped whole in the request parameter with no
        // conversion, and the job's internal vacation is returned.
        val job = JobCreateVacation(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = JobCreateVacation.Param(
                    vacationData = vacation
                )
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun updateVacation(vacation: OfficeMailVacation): OfficeMailVacationInternal {
        // Same shape as createVacation: the vacation goes in unchanged, and no id is passed
        // alongside it.
        val job = JobUpdateVacation(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, param = JobUpdateVacation.Param(
                    vacationData = vacation
                )
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }

    override suspend fun deleteVacation(): Boolean {
        // Takes no id; Unit is sent and the job's Boolean is returned as is.
        val job = JobDeleteVacation(endpoint, logger, appInfo)
        return try {
            job.execute(
                credential = credential, Unit
            )
        } catch (e: Exception) {
            throw e.handleServiceException(logger)
        }
    }
}
