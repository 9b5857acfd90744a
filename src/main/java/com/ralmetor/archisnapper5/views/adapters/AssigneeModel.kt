/*
 * Holds one assignee's uuid, name, details and selection flag, all mutable and defaulting to empty
 * or false.
 */
package com.ralmetor.archisnapper5.views.adapters

data class AssigneeModel constructor(var uuid: String = "",
                                     var name: String = "",
                                     var details: String = "",
                                     var isSelected: Boolean = false)
