/*
 * Shows the signed-in account's id, login type, server, role name and service mailbox, and lets
 * the user bind the account or switch to another one. Text fields are filled once in initViews
 * from the shared SessionManager instance. Switching clears the session, then runs LoadingTask;
 * when that task finishes, its runnable closes the dialog and calls the caller's onFinish. Binding
 * opens BindAccountDialog over this dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseDialog;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.account.LoadingTask;
import com.weldeno.moduel.bind.BindAccountDialog;
import com.weldeno.moduel.logout.LogoutRequest;
import com.weldeno.moduel.game.RoleInfo;

public class LoginSuccessDialog extends BaseDialog {
    private TextView roleNameText;
    private TextView serverNameText;
    private TextView emailText;
    private TextView idText;
    private Button switchButton;
    private Button bindButton;
    private SessionManager session = SessionManager.getInstance();
    Runnable onFinish;

    public LoginSuccessDialog(Activity activity, Runnable run) {
        super(activity, "ch_dialog_new_login_success_selecter");
        this.onFinish = run;
    }

    @Override
    protected void initViews() {
        titleView.setText("ACCOUNT");
        headerLayout.setVisibility(View.VISIBLE);
        bindButton = findViewByName("ch_dialog_login_success_bind");
        switchButton = findViewByName("ch_dialog_login_success_switch");
        idText = findViewByName("ch_dialog_success_selecter_id");
        serverNameText = findViewByName("ch_dialog_success_selecter_server_name");
        roleNameText = findViewByName("ch_dialog_success_selecter_role_name");
        emailText = findViewByName("ch_dialog_login_success_kf_email");
        refreshAccountInfo();

        bindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showBindDialog();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchAccount();
            }
        });

        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void refreshAccountInfo() {
        RoleInfo info = session.getRoleInfo();
        int type = session.getLoginType();
        // Label shown after the account id for the known login types
        String typeStr = "";
        // Login types 1, 4 and 3 get a label; any other type leaves typeStr empty, so the id is
        // shown bare.
        if(type==1){
        	typeStr="Acmeplay";
        }else if(type==4){
        	typeStr="Guest";
        }else if(type==3){
        	typeStr="Facebook";
        }
        // When there is no role info, the id, server and role fields keep their layout text, and
        // only the mailbox line below can still change.
        if (info != null) {
        	if(TextUtils.isEmpty(typeStr)){
        		idText.setText(TextUtils.isEmpty(session.getUserId())?"None":session.getUserId());
        	}else{
        		// For id 12345 with type 4 this shows 12345(Guest); an empty id shows None with no
        		// label.
        		idText.setText(TextUtils.isEmpty(session.getUserId())?"None":session.getUserId()+"("+typeStr+")");
        	}
            serverNameText.setText(TextUtils.isEmpty(info.serverName)?"None":info.serverName);
            roleNameText.setText(TextUtils.isEmpty(info.roleName)?"None":info.roleName);
        }
        // The mailbox line is only set when a service address is present; otherwise it keeps its
        // layout text.
        String serviceEmail = session.getServiceEmail();
        if (!TextUtils.isEmpty(serviceEmail)) {
            emailText.setText("Service MailBox: " + serviceEmail);
        }
    }

    final void showBindDialog() {
        new BindAccountDialog(LoginSuccessDialog.this,null).show();
    }

    /**
     * The session is cleared before LoadingTask starts; dismissing and calling onFinish both wait
     * for the task's completion runnable.
     */
    final void switchAccount() {
        LogoutRequest.clearSession();
        LoadingTask.start(activity, new Runnable() {
            public void run() {
                dismiss();
                if (onFinish != null) onFinish.run();
            }
        });
    }

    /**
     * run may be null, in which case a finished switch only dismisses the dialog.
     */
    public static void open(Activity activity, Runnable run) {
        new LoginSuccessDialog(activity,run).show();
    }


}
