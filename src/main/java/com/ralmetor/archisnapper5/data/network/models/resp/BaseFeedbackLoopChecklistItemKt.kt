/*
 * Lists string constants for collaborator checklist item statuses; the blank status is the text
 * "undefined", and "all", "ok" and four not_ok variants complete the set.
 */
package com.ralmetor.archisnapper5.data.network.models.resp

const val COLLABORATOR_CHECKLIST_ITEM_STATUS_ALL = "all"
const val COLLABORATOR_CHECKLIST_ITEM_STATUS_BLANK = "undefined"
const val COLLABORATOR_CHECKLIST_ITEM_STATUS_OK = "ok"
const val COLLABORATOR_CHECKLIST_ITEM_STATUS_NOK_NOT_DONE = "not_ok_not_done"
const val COLLABORATOR_CHECKLIST_ITEM_STATUS_NOK = "not_ok"
const val COLLABORATOR_CHECKLIST_ITEM_STATUS_NOK_DONE = "not_ok_done"
const val COLLABORATOR_CHECKLIST_ITEM_STATUS_NOK_ALL = "not_ok_all"
