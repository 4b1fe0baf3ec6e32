/*
 * Shows a modal dialog that asks for a six-digit code. When the code's last digit equals the sum
 * of the other five modulo 10, it stores an "unlock" flag through SettingUtils and posts Event(5)
 * on EventBus. Each attempt and outcome is also sent as a MobclickAgent event. A second button
 * copies a fixed text to the clipboard and calls openWXApp on an IWXAPI from WXAPIFactory, and a
 * close image dismisses the dialog. Outside taps do not cancel it, and tapping its background
 * hides the keyboard.
 */
package com.prinetix.www.widget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetix.lib.utils.ClipBoardUtils;
import com.prinetix.lib.utils.ToastUtils;
import com.prinetix.www.R;
import com.prinetix.www.bean.Event;
import com.prinetix.www.utils.KeyBoardUtils;
import com.prinetix.www.utils.SettingUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class UnlockDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity mcontext;

    public UnlockDialog(Activity activity) {
        mcontext = activity;
        dialog = new Dialog(activity, R.style.MyDialogStyle);
        initView();
    }

    /**
     * These are assigned in initView, which the constructor runs, so onClick reads them without
     * null checks.
     */
    EditText unlockPassWord;
    TextView commitButton;
    ImageView closeImage;
    TextView goWeiXin;

    private void initView() {
        View rootView = LayoutInflater.from(mcontext).inflate(R.layout.dialog_unlock, null);
        unlockPassWord = (EditText) rootView.findViewById(R.id.edit_unlock_password);
        // The edit field also routes to onClick, where its id has no case and nothing happens.
        unlockPassWord.setOnClickListener(this);
        commitButton = (TextView) rootView.findViewById(R.id.btn_unlock);
        commitButton.setOnClickListener(this);
        goWeiXin = (TextView) rootView.findViewById(R.id.btn_weinxin);
        goWeiXin.setOnClickListener(this);
        closeImage = (ImageView) rootView.findViewById(R.id.img_close_unlock);
        closeImage.setOnClickListener(this);

        dialog.setContentView(rootView);
        dialog.setCanceledOnTouchOutside(false);

        // Taps on the root view that no child consumes hide the soft keyboard for the password
        // field.
        rootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(unlockPassWord, mcontext);
            }
        });
    }

    public void show() {
        if (mcontext != null && !mcontext.isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unlock:

                MobclickAgent.onEvent(mcontext, "click_unlock");

                // trim() strips surrounding spaces, so they do not count toward the six-character
                // length check.
                String pwd = unlockPassWord.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showLongToast(mcontext, "请输入解锁密码");
                    MobclickAgent.onEvent(mcontext,"empty_password");
                    // Both validation failures return without dismissing, leaving the typed text
                    // in place for another try.
                    return;
                }
                if (pwd.length() != 6) {
                    ToastUtils.showLongToast(mcontext, "密码长度不正确,请输入6位数字密码");
                    MobclickAgent.onEvent(mcontext,"wrong_password");
                    return;
                }
                // lastNum is the check digit that is compared with validNum below.
                int lastNum = Integer.parseInt(pwd.substring(pwd.length() - 1));
                Log.d("lock", "-lastnum:" + lastNum);

                int total = Integer.parseInt(pwd);
                // the last digit must equal the sum of the first five digits modulo 10
                int array[] = new int[5];
                // After the length check, pwd.length() - 1 is 5, so this loop fills exactly the
                // five slots of array from the first five characters.
                for (int i = 0; i < pwd.length() - 1; i++) {
                    array[i] = Integer.parseInt(String.valueOf(pwd.charAt(i)));
                }
                int sum = 0;
                for (int i = 0; i < array.length; i++) {
                    sum += array[i];
                }
                // For 123457 the first five digits sum to 15, so validNum is 5 while lastNum is 7.
                // The else branch then shows an error toast and the dialog stays open.
                int validNum = sum % 10;
                if (validNum == lastNum) {
                    Log.d("lock", "-valid:" + validNum + "," + sum + "," + lastNum);
                    SettingUtils.setEditor(mcontext, "unlock", true);
                    EventBus.getDefault().post(new Event(5));
                    MobclickAgent.onEvent(mcontext,"click_unlock_success");
                    dismiss();
                } else {
                    ToastUtils.showLongToast(mcontext, "解锁密码错误，请重新输入");
                    MobclickAgent.onEvent(mcontext,"click_unlock_failed");
                    Log.d("lock", "-valid:" + validNum + "," + sum + "," + lastNum);
                }
                break;
            case R.id.btn_weinxin:
                // The fixed text is copied before the app is opened, and this case leaves the
                // dialog showing.
                ClipBoardUtils.copy("爆笑gif图",mcontext);

                IWXAPI api = WXAPIFactory.createWXAPI(mcontext, "YOUR_WECHAT_APP_ID", false);
                api.openWXApp();
                break;
            case R.id.img_close_unlock:
                dismiss();
                break;
            default:
                break;
        }
    }

}
