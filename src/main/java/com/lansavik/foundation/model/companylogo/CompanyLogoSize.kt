/*
 * Three logo sizes, each carrying the integer in its name.
 */
package com.lansavik.foundation.model.companylogo

enum class CompanyLogoSize(val value: Int) { Size72(72), Size256(256), Size1024(1024) }
