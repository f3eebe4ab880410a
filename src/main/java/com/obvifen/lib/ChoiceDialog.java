/*
 * A full-screen activity that asks the user to agree or cancel, with an optional tick box whose
 * state is saved through PermissionHelper under the title as key. start must run before the
 * activity is created, because onCreate reads the content, listener and tick-box flag from static
 * fields that start sets. Agree finishes the dialog, sets resumeFromChoiceDialog and runs the
 * listener. Cancel finishes both this activity and the calling one, then exits the process.
 */
package com.obvifen.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.platinfo.api.JHqdazzleActivity;
import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

public class ChoiceDialog extends JHqdazzleActivity implements View.OnClickListener {

    /**
     * Static so the activity instance the system creates can reach what start received; the
     * caller's context is held until the next start.
     */
    private static Context mContext;
    private static X3DListener mListener;

    private static String TITLE;
    private static String CONTENT;
    private static boolean mShowSign;
    private Button btnConfirm;
    private Button btnCancel;
    private Button btnSign;
    private LinearLayout signLayout;

    private TextView textTitle;
    private TextView textContent;

    private boolean signFlag = false;

    /**
     * Read and cleared by PermissionHelper.permissionResumeInit, which reruns permission setup
     * after the user comes back.
     */
    public static boolean resumeFromChoiceDialog = false;

    public ChoiceDialog() {
        super(0);
    }

    static void start(Context context,
                      X3DListener listener,
                      String title,
                      String content,
                      boolean showSign) {
        mContext = context;
        TITLE = title;
        CONTENT = content;
        mListener = listener;
        mShowSign = showSign;

        Intent i = new Intent();
        // NEW_TASK allows start to launch the dialog from any Context, not only an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(mContext, ChoiceDialog.class);
        mContext.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(X3DResUtil.getLayoutId(this, "x3dgame_choice_dialog"));

        btnSign = findViewById(X3DResUtil.getId(this, "x3d_choice_sign"));
        btnSign.setOnClickListener(this);

        btnConfirm = findViewById(X3DResUtil.getId(this, "x3d_agree_btn"));
        btnConfirm.setOnClickListener(this);

        btnCancel = findViewById(X3DResUtil.getId(this, "x3d_cancel_btn"));
        btnCancel.setOnClickListener(this);

        // TITLE is not shown here; it serves as the preference key in onBackPressed and onClick.
        textTitle = findViewById(X3DResUtil.getId(this, "x3d_single_textbox_title"));

        textContent = findViewById(X3DResUtil.getId(this, "x3d_single_textbox"));
        textContent.setText(CONTENT);

        signLayout = findViewById(X3DResUtil.getId(this, "x3d_sign_layout"));

        // With the tick box hidden, signFlag stays false, so closing always stores YES.
        if(mShowSign == false){
            signLayout.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back stores the same YES or NO as a button press, but it does not run the listener.
        if(signFlag == true) {
            PermissionHelper.setPreferenceStatus(mContext, TITLE, false);
        }else{
            PermissionHelper.setPreferenceStatus(mContext, TITLE, true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == X3DResUtil.getId(this, "x3d_choice_sign")){
            // Each tap flips the flag and swaps the box drawable. The return skips the preference
            // write, so toggling alone stores nothing.
            signFlag = !signFlag;
            if(signFlag == true){
                btnSign.setBackgroundResource(X3DResUtil.getDrawableId(mContext, "x3d_sign_selected"));
            }else{
                btnSign.setBackgroundResource(X3DResUtil.getDrawableId(mContext, "x3d_sign_normal"));
            }
            return;
        }
        //A ticked sign box stores "NO" for this dialog's title, otherwise "YES".
        if(signFlag == true) {
            PermissionHelper.setPreferenceStatus(mContext, TITLE, false);
        }else {
            PermissionHelper.setPreferenceStatus(mContext, TITLE, true);
        }
        if(v.getId() == X3DResUtil.getId(this, "x3d_agree_btn")){
            finish();
            // The flag is set before the listener runs, so when the user returns from whatever the
            // listener opens, permissionResumeInit sees it.
            resumeFromChoiceDialog = true;
            mListener.x3dCallback();
        } else if(v.getId() == X3DResUtil.getId(this, "x3d_cancel_btn")){
            finish();
            ((Activity)mContext).finish();
            System.exit(0);
        }

    }
}
