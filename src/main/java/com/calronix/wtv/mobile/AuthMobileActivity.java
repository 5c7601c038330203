/*
 * Lets the user enter an ID and password and hands them back to the calling screen as the activity
 * result. The fields start filled from the values held on the VisionApplication object. The save
 * checkbox decides whether that object keeps the typed values or is reset to empty strings when
 * the screen pauses. The click listener is attached before the edit fields are looked up, which is
 * valid because a click can only arrive after onCreate has returned and both fields are set.
 */
package com.calronix.wtv.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calronix.wtv.R;
import com.calronix.wtv.VisionApplication;
import com.calronix.wtv.customview.HdToast;

public class AuthMobileActivity extends AppCompatActivity {

    private HdToast hdToast;
    private EditText idEdit, passEdit;
    private Button authBtn;
    private CheckBox saveCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_mobile);

        hdToast = new HdToast(this);
        authBtn = (Button)findViewById(R.id.auth_confirm_btn);
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = idEdit.getText().toString();
                String pass = passEdit.getText().toString();

                // If either field is empty, the user sees a toast and the screen stays open with
                // no result set, so the caller receives nothing until both have text.
                if (id.length() == 0 || pass.length() == 0) {
                    hdToast.setToast("Insert ID and Password");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("pass", pass);

                // The caller reads the values from the result intent under the keys "id" and
                // "pass"; finish() then closes this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        idEdit = (EditText)findViewById(R.id.id_edit);
        idEdit.setText(((VisionApplication)getApplication()).getId());

        passEdit = (EditText)findViewById(R.id.pass_edit);
        passEdit.setText(((VisionApplication)getApplication()).getPass());

        saveCheck = (CheckBox)findViewById(R.id.save_check);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs after finish(), so the values saved here are the final text of the
        // fields. When the box is unchecked, both stored values are overwritten with empty
        // strings, so the next visit starts blank.
        if ( saveCheck.isChecked() ) {
            ((VisionApplication)getApplication()).setId(idEdit.getText().toString());
            ((VisionApplication)getApplication()).setPass(passEdit.getText().toString());
        } else {
            ((VisionApplication) getApplication()).setId("");
            ((VisionApplication) getApplication()).setPass("");
        }
    }
}
