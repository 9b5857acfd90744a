/*
 * Three picture kinds; declaration order fixes each constant's ordinal.
 */
package com.ralmetor.archisnapper5.utils

enum class PictureType{
    SITE_PIC, VISIT_PIC, CHECKLIST_PIC
}
