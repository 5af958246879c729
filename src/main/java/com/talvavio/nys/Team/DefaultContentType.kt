/*
 * Content-type function that gives every staff member the same null type.
 */
package com.talvavio.nys.Team

internal val DefaultContentType: (StaffMember) -> Any? = { null }
