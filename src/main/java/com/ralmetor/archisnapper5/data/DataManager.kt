/*
 * Combines the network, preferences and database helper contracts into one interface for callers.
 */
package com.ralmetor.archisnapper5.data

import com.ralmetor.archisnapper5.data.db.KdbHelper
import com.ralmetor.archisnapper5.data.network.KapiHelper
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper

interface DataManager : KapiHelper,KpreferencesHelper,KdbHelper
