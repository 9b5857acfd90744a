/*
 * Lists two parameter kinds, assignee and section, as enum constants.
 */
package com.ralmetor.archisnapper5.views.activities

enum class ParamType {
    ASSIGNEE,
    SECTION
}
