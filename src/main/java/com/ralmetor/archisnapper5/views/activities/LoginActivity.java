/*
 * Login screen that checks both fields are non-empty, shows a progress dialog and sends the
 * credentials through ApiHelperImpl.login. On success it opens the project list and finishes, so
 * login leaves the back stack; on failure it shows the server message in an error dialog. Tapping
 * the header three times switches the stored server mode between production and staging, and every
 * onCreate resets it to production.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.data.network.Sync;
import com.ralmetor.archisnapper5.data.network.models.req.LoginRequest;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;

@Deprecated
public class LoginActivity extends AppCompatActivity {

    private TextView header;

    private EditText editTextUsername;
    private EditText editTextPassword;

    private Button buttonLogin;

    private String email, password;
    private ProgressDialog dialog;

    /**
     * Counts header taps; it goes back to zero on each third tap.
     */
    private int mCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        createUI();

        // Runs on every creation, so a staging choice from an earlier session does not carry over.
        selectProductMode();

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode();
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = editTextUsername.getText().toString();
                password = editTextPassword.getText().toString();
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this, R.string.all_fields_must_be_filled,
                            Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog();
                    ApiHelperImpl.login(new LoginRequest(email, password), new User.OnLoginDone() {
                        @Override
                        public void onLoginDone() {
                            openActivityProjectList();
                        }

                        @Override
                        public void onLoginFail(String msg) {
                            // Showing a dialog on a finishing or destroyed activity would throw,
                            // so a late failure callback is dropped.
                            if (LoginActivity.this.isFinishing() || LoginActivity.this.isDestroyed()) {
                                return;
                            }
                            showErrorDialog(String.valueOf(msg));
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it on later attempts.
     */
    private void showProgressDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.log_in));
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    private void createUI() {
        header = findViewById(com.ralmetor.safetysnapper5.R.id.text_view_header);
        buttonLogin = findViewById(com.ralmetor.safetysnapper5.R.id.button_login);
        editTextUsername = findViewById(R.id.edit_text_username);
        editTextPassword = findViewById(R.id.edit_text_password);
    }

    private void selectStagingMode() {
        buttonLogin.setBackgroundResource(R.drawable.button_login_staging);
        buttonLogin.setText(R.string.login_staging);
        ManagerSharedPreferences.setServerMode("staging");
    }

    private void selectProductMode() {
        buttonLogin.setBackgroundResource(R.drawable.button_login_production);
        buttonLogin.setText(R.string.login_production);
        buttonLogin.setTextColor(getResources().getColor(R.color.color_white));
        ManagerSharedPreferences.setServerMode("production");
    }

    /**
     * Each third tap toggles the mode: if Sync reports staging active it picks production,
     * otherwise staging. Taps one and two only log the count.
     */
    private void switchMode() {
        Log.d("COUNTER", String.valueOf(++mCount));
        if (mCount == 3) {
            mCount = 0;
            if (Sync.isStagingActive()) {
                selectProductMode();
            } else {
                selectStagingMode();
            }
        }
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error)
                .setMessage(errorMessage)
                .setCancelable(true);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void openActivityProjectList() {
        Intent intent = new Intent(this, ProjectListActivity.class);
        startActivity(intent);
        // Dismissed before finish so the dialog does not outlive its window.
        if (dialog != null) {
            dialog.dismiss();
        }
        finish();
    }
}
