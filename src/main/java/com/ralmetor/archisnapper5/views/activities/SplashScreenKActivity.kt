/*
 * Routes on launch with no layout of its own: to the project list if the stored preferences mark
 * the user authorized, otherwise to login.
 */
package com.ralmetor.archisnapper5.views.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity
import org.jetbrains.anko.startActivity

class SplashScreenKActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        openApp()
    }

    private fun openApp() {
        if (ManagerSharedPreferences.isUserAuthorized()) {
            startActivity<ProjectListActivity>()
        } else {
            startActivity<LoginKActivity>()
        }
        // Finishing keeps back from the next screen from returning here.
        finish()
    }
}
