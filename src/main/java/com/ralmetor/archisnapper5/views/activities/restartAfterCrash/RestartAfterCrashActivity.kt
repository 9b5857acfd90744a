/*
 * Shows a screen after a crash that offers two paths: going on to the splash screen, or opening a
 * backup menu that can upload the database, save photos or export the database file. Users who are
 * not authorized never see a choice, because onCreate sends them down the continue path at once.
 * The file export needs both storage permissions. When either is missing, a permission request is
 * made and the export may then start from onRequestPermissionsResult, matched by the private
 * request code.
 */
package com.ralmetor.archisnapper5.views.activities.restartAfterCrash

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences
import com.ralmetor.archisnapper5.data.models.Backup
import com.ralmetor.archisnapper5.views.activities.SplashScreenKActivity
import kotlinx.android.synthetic.main.activity_restart_after_crash.*
import org.jetbrains.anko.startActivity

class RestartAfterCrashActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_restart_after_crash)

        btnContinue.setOnClickListener {
            onContinueClick()
        }

        btnBackupMenu.setOnClickListener {
            onBackupClick()
        }

        // This runs after both listeners are attached. An unauthorized user is sent straight to
        // the splash screen, and this activity finishes inside onCreate.
        if (!ManagerSharedPreferences.isUserAuthorized())
            onContinueClick()
    }

    private fun onContinueClick(){
        startActivity<SplashScreenKActivity>()
        // Finishing removes this screen from the back stack, so pressing back on the splash screen
        // does not return here.
        finish()
    }

    private fun onBackupClick() {
        showBackupDialog()
        // The continue button's label changes as soon as the menu opens, whether or not any backup
        // option is then picked.
        btnContinue.text = getString(R.string.continue_)
    }

    private fun showBackupDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.backup_menu)
            .setPositiveButton(R.string.upload_db) { _, _ ->
                backupRealmDBToServer()
            }
            .setNegativeButton(R.string.backup_photos) { _, _ ->
                backupPhotos()
            }
            .setNeutralButton(R.string.email_db) { _, _ ->
                backupRealmDBToEmail()
            }
            .create()
            .show()
    }

    private fun backupRealmDBToServer() {
        // The dialog is indeterminate and its number and percent labels are set to null, so only
        // the title, message and moving bar show. It is handed to Backup.uploadDBNew, and nothing
        // in this class dismisses it.
        val mProgressDialog = ProgressDialog(this)
        mProgressDialog.setTitle(getString(R.string.db_backup))
        mProgressDialog.setMessage(getString(R.string.backing_up_database))
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        mProgressDialog.isIndeterminate = true
        mProgressDialog.setProgressNumberFormat(null)
        mProgressDialog.setProgressPercentFormat(null)
        mProgressDialog.setCancelable(true)

        mProgressDialog.show()

        Backup.uploadDBNew(mProgressDialog)
    }

    private fun backupPhotos() {
        Backup.saveAllPictures()
    }

    private fun backupRealmDBToEmail() {
        checkPermissionExportRealm()
    }

    private fun checkPermissionExportRealm(): Boolean {
        // The export runs right away only when both storage permissions are granted. Otherwise a
        // request is made and false is returned without exporting.
        val result = ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
        val result1 = ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)

        return when {
            result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED -> {
                Backup.backupRealmFile(this)
                return true
            }
            else -> {
                requestPermissionExportRealm()
                return false
            }
        }
    }

    private fun requestPermissionExportRealm() {
        ActivityCompat
            .requestPermissions(
                this,
                arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE_EXPORT_REALM
            )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_CODE_EXPORT_REALM -> {
                // The export is attempted here only for the export request code and only when at
                // least two grant results came back. The base class is called in every branch.
                if (grantResults.size > 1
                    && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {

                    Backup.backupRealmFile(this)
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {
        /**
         * Ties the permission result in onRequestPermissionsResult back to the database export.
         */
        private const val PERMISSION_REQUEST_CODE_EXPORT_REALM = 2
    }
}
