/*
 * Shows a password screen for VIP access. A matching entry passes the VIP collection key to
 * VipLoginUtils.loadCouplePackagesToWebview, stores the VIP flag through SharedPreferencesManager
 * and closes the screen. Any other entry shows a toast and leaves the screen open.
 */
package de.dordaren.couplar.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.dordaren.couplar.CouplArConstants;
import de.dordaren.couplar.R;
import de.dordaren.couplar.SharedPreferencesManager;
import de.dordaren.couplar.utils.VipLoginUtils;

public class VipLoginView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_vip_login_view);
        ImageView backButton = findViewById(R.id.menu_option_back);
        Button confirmButton = findViewById(R.id.btn_confirm);
        EditText editTextPassword = findViewById(R.id.edit_text_password);

        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = editTextPassword.getText().toString();
                // Accepts any input of exactly eight characters whose first character is '7'. For
                // example, "71234567" passes, while "7123456" (seven characters) and "81234567"
                // fail. The check is done entirely here, with no other lookup.
                if(password.startsWith("7") && password.length() == 8){
                    Toast.makeText(getApplicationContext(), getString(R.string.vip_login_success_message), Toast.LENGTH_LONG).show();
                    VipLoginUtils.loadCouplePackagesToWebview(getApplicationContext(), CouplArConstants.VIPCOLLECTION_KEY);
                    // The persisted flag lets other code see VIP access after this activity has
                    // gone, and finish() then returns to the previous screen.
                    SharedPreferencesManager.getInstance().setVipLoginActive(getApplicationContext(), true);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.vip_login_invalid_password_message), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
