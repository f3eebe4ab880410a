/*
 * A one-button full-screen notice that shows a title and a message, then runs a listener when the
 * user confirms. As in ChoiceDialog, start stores its arguments in static fields that onCreate
 * reads, so start must run first. PermissionHelper.getPermissions uses it to show an explanation
 * before the system permission request.
 */
package com.obvifen.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvifen.platinfo.api.JHqdazzleActivity;
import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

/**
 * 确认对话框 统一接口
 **/
public class ConfirmDialog extends JHqdazzleActivity implements View.OnClickListener {


    private static String TAG = "ConfirmDialog";
    private static Context mContext;
    /**
     * Public and static, so it stays set until the next start; onClick checks it for null before
     * calling it.
     */
    public static X3DListener mListener;

    private static String TITLE;
    private static String CONTENT;
    private LinearLayout btnConfirm;
    private TextView textTITLE;
    private TextView textContent;

    public ConfirmDialog() {
        super(0);
    }

    static void start(Context context, X3DListener listener, String title, String content) {

        mContext = context;
        TITLE = title;
        CONTENT = content;
        mListener = listener;

        Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(mContext, ConfirmDialog.class);
        mContext.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(X3DResUtil.getLayoutId(this, "x3dgame_confirm_dialog"));

        btnConfirm = findViewById(X3DResUtil.getId(this, "x3d_confirm_btn"));
        btnConfirm.setOnClickListener(this);

        textTITLE = findViewById(X3DResUtil.getId(this, "x3d_textbox_title"));
        textTITLE.setText(TITLE);
        // The title and content also get this click listener, but onClick acts only on the confirm
        // id, so taps on them do nothing.
        textTITLE.setOnClickListener(this);

        textContent = findViewById(X3DResUtil.getId(this, "x3d_textbox_content"));
        textContent.setText(CONTENT);
        textContent.setOnClickListener(this);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses, including back, are not passed on to the activity.
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == X3DResUtil.getId(this, "x3d_confirm_btn")) {
            if (null != mListener) {
                // The listener runs before finish is requested, so any permission request it
                // issues starts while this notice is still in front.
                mListener.x3dCallback();
            }
            finish();
        }

    }
}
