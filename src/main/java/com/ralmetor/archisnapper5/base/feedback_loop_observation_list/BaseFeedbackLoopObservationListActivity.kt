package com.ralmetor.archisnapper5.base.feedback_loop_observation_list

/**
 * Bundle keys; the name-key string differs from its constant name.
 */
const val SITE_ID_BUNDLE = "site_id"

const val SITE_NAME_BUNDLE = "site_name_id"
