/*
 * Drives the SDK's own account login screen, which gates play behind the anti-addiction age check.
 * onCreate wires the views: the consent checkbox enables the login button, the focus listeners
 * warn about empty fields, and the login click builds a JSON body for HttpUtil.post. On success
 * the returned LoginResult is stored through SharePreferenceUtil, and the age decides between a
 * play-limit dialog and the host callback's continuePlay. onBackPressed shares the ActivityManager
 * registry that onCreate fills, so it can tell whether this is the last open screen before calling
 * exit.
 */
package com.velnelia.opalyer.antiaddictionkit.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.BaseActivity;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.BaseResult;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.SecretTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.CgGsonUtil;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil;
import com.velnelia.opalyer.antiaddictionkit.util.NetCallback;
import com.velnelia.opalyer.antiaddictionkit.util.NetPathManager;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.StringUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;

public class AntiAddictionLoginActivity extends BaseActivity {

    /**
     * Created once in onCreate and reused for every login attempt, so each path through the
     * network callbacks must dismiss it or the spinner stays up.
     */
    private ProgressBarDialog progressBarDialog;
    /**
     * Time of the previous back press, on the elapsedRealtime clock; 0 until the first press.
     */
    private long lastBack = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_addiction_login);
        // Registers this screen so onBackPressed can ask isOnlyOneActivity and remove it again
        // when other screens remain.
        ActivityManager.INSTANCE.add(this);
        DateUtil.INSTANCE.getServiceDate();
        progressBarDialog = new ProgressBarDialog(this);
        ImageView imgBg = findViewById(R.id.img_bg);
        // -1 means the host set no custom background, so the layout's default image is kept.
        if (CgAntiAddiction.getInstance().getLoginBgImgId() != -1) {
            imgBg.setImageResource(CgAntiAddiction.getInstance().getLoginBgImgId());
        }
        final EditText editTextId = findViewById(R.id.edit_id);
        final EditText editPassword = findViewById(R.id.edit_password);
        TextView tvSecret = findViewById(R.id.tv_secret);
        final CheckBox checkBox = findViewById(R.id.checkbox);
        final TextView tvLogin = findViewById(R.id.tv_login);
        // The login button is only enabled while consent is ticked; the click handler re-checks
        // the box as well.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvLogin.setEnabled(true);
                } else {
                    tvLogin.setEnabled(false);
                }
            }
        });
        findViewById(R.id.img_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AgeLimitTipDialog(AntiAddictionLoginActivity.this).build().show();
            }
        });
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        // Offsets 7 to 13 cover the bracketed policy title: the text has 13 characters and the
        // opening bracket is at index 7, so only that part is clickable and drawn in the blue
        // colour without underline.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SecretTipDialog secretTipDialog = new SecretTipDialog(AntiAddictionLoginActivity.this);
                secretTipDialog.build().show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan to receive taps; the transparent
        // highlight hides the tap flash.
        tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
        tvSecret.setText(spannableString);
        tvSecret.setHighlightColor(Color.TRANSPARENT);
        // Prefills the account field with the last stored login name; nothing is filled when no
        // user is saved or the name is null or empty.
        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(this);
        if (loginResult != null) {
            String userName = loginResult.getLoginName();
            if (userName != null && !userName.isEmpty()) {
                editTextId.setText(userName);
            }
        }
        // These focus checks only warn when the field loses focus; they block nothing, and the
        // login click validates again on its own.
        editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = editTextId.getText().toString();
                    if (text.isEmpty()) {
                        Toast.makeText(AntiAddictionLoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = editPassword.getText().toString();
                    if (text.isEmpty()) {
                        Toast.makeText(AntiAddictionLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    } else if (!StringUtil.INSTANCE.checkPassword(text)) {
                        // The toast text gives the password rule; the actual check lives in
                        // StringUtil.checkPassword.
                        Toast.makeText(AntiAddictionLoginActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        findViewById(R.id.tv_go_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastClick is shared by the register and login buttons, so a tap on either within
                // 1000 ms of a tap on the other is also ignored.
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                Intent intent = new Intent(AntiAddictionLoginActivity.this, AntiAddictionRegisterActivity.class);
                startActivity(intent);
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();
                // Checks run in this order: consent, then empty account, then password format, and
                // the first failure shows one toast and stops before any request is sent.
                if (!checkBox.isChecked()) {
                    Toast.makeText(AntiAddictionLoginActivity.this, "请阅读并同意隐私政策", Toast.LENGTH_SHORT).show();
                    return;
                }
                String id = editTextId.getText().toString();
                String password = editPassword.getText().toString();
                if (id.isEmpty()) {
                    Toast.makeText(AntiAddictionLoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.INSTANCE.checkPassword(password)) {
                    Toast.makeText(AntiAddictionLoginActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The progress dialog opens before the request; onNext and onError are responsible
                // for closing it.
                progressBarDialog.showProgress();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("loginName", id);
                jsonObject.addProperty("loginPassword", password);
                // Sent as a raw JSON string, e.g. {"loginName":"abc","loginPassword":"pw12"}, and
                // parsed back as BaseResult<LoginResult> using the TypeToken type.
                String queryMsg = jsonObject.toString();
                HttpUtil.post(NetPathManager.PATH_LOGIN, queryMsg,
                        new TypeToken<BaseResult<LoginResult>>() {
                        }.getType(), new NetCallback<BaseResult<LoginResult>>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onNext(BaseResult<LoginResult> result) {
                                // A null result and a result that is not ok are both reported as
                                // login failure; the second also shows the server's message.
                                if (result == null) {
                                    Toast.makeText(AntiAddictionLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    progressBarDialog.dismissProgress();
                                } else if (!result.isOk()) {
                                    Toast.makeText(AntiAddictionLoginActivity.this, "登录失败 " + result.getMsg(), Toast.LENGTH_SHORT).show();
                                    progressBarDialog.dismissProgress();
                                } else {
                                    LoginResult loginResult = result.getData();
                                    if (loginResult != null) {
                                        try {
                                            // Stamps the login with elapsedRealtime, a
                                            // boot-relative clock that is not wall-clock time,
                                            // before the record is serialised.
                                            loginResult.setTime(SystemClock.elapsedRealtime());
                                            String json = CgGsonUtil.toJson(loginResult);
                                            String uid = String.valueOf(loginResult.getUid());
                                            // Storage is keyed by the uid as a string; any
                                            // exception while saving is only printed, and the
                                            // login still proceeds to the age check.
                                            SharePreferenceUtil.INSTANCE.updateUserInfo(AntiAddictionLoginActivity.this, uid, json);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The age decides the outcome: 17 or below shows the
                                        // play-limit dialog and the game does not continue from
                                        // here, while 18 or above hands control back through
                                        // continuePlay.
                                        if (loginResult.getAge() < 18) {
                                            new PlayLimitTipDialog(AntiAddictionLoginActivity.this).build().show();
                                        } else {
                                            CgAntiAddiction.getInstance().getCallback().continuePlay();
                                        }
                                    } else {
                                        progressBarDialog.dismissProgress();
                                        Toast.makeText(AntiAddictionLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                    }
                                    progressBarDialog.dismissProgress();
                                }
                            }

                            @Override
                            public void onError(Exception exception) {
                                // The dialog is closed first, so the generic failure branch leaves
                                // no spinner behind.
                                progressBarDialog.dismissProgress();
                                // The offline branch differs from a server or parse error: it
                                // shows the spinner again and schedules a chain of UI-thread
                                // steps. The 60000 passed to the outer step matches the 60 s in
                                // the toast, and each inner step passes 2000.
                                if (!HttpUtil.checkNetStatus()) {
                                    Toast.makeText(AntiAddictionLoginActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();
                                    progressBarDialog.showProgress();
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            Toast.makeText(AntiAddictionLoginActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                @Override
                                                public void call() {
                                                    final WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(AntiAddictionLoginActivity.this);
                                                    whiteScreenDialog.showProgress();
                                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                        @Override
                                                        public void call() {
                                                            whiteScreenDialog.showProgress();
                                                            // The offline path ends in continuePlay without a
                                                            // successful login.
                                                            CgAntiAddiction.getInstance().getCallback().continuePlay();
                                                        }
                                                    }, 2000);
                                                }
                                            }, 2000);
                                        }
                                    }, 60000);
                                } else {
                                    Toast.makeText(AntiAddictionLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When this is the only registered screen, back needs two presses within 2000 ms to exit.
        // For example, a press at 10000 ms shows the toast, and a press at 11500 ms gives 1500 <
        // 2000, so the screen closes and the host's exit callback runs.
        if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
            if (SystemClock.elapsedRealtime() - lastBack < 2000) {
                super.onBackPressed();
                CgAntiAddiction.getInstance().getCallback().exit();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            // Updated on every press, including the one that exits, so a third press is measured
            // from the second.
            lastBack = SystemClock.elapsedRealtime();
        } else {
            // With other screens open, back just closes this one and unregisters it, without
            // calling exit.
            super.onBackPressed();
            ActivityManager.INSTANCE.remove(this);
        }
    }
}
