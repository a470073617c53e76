/*
 * Drives the registration screen of the anti-addiction kit. It fetches a suggested account and
 * password from the server to prefill the form, checks each field when focus leaves it and again
 * on submit, then posts the registration. On success it logs in with the same credentials, caches
 * the login response under its uid, and uses the returned age to choose between the play-limit
 * dialog and letting the game continue through the kit callback. One progress dialog is shared by
 * all three requests. ActivityManager tracking lets the back key and the login link tell whether
 * another screen lies beneath this one.
 */
package com.velnelia.opalyer.antiaddictionkit.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import android.widget.ScrollView;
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

import java.lang.ref.WeakReference;

/**
 * Back navigation and the login link depend on ActivityManager's count. When this is the only
 * tracked activity, back needs a double press to exit and the link opens the login screen on top.
 * Otherwise both simply close this screen and untrack it.
 */
public class AntiAddictionRegisterActivity extends BaseActivity {
    /**
     * Time of the previous back press, from SystemClock.elapsedRealtime. It starts at 0, so the
     * first press normally falls outside the 2000 ms window and only shows the hint.
     */
    private long lastBack=0L;
    /**
     * Single progress dialog shared by the random-user fetch, the registration and the follow-up
     * login. A successful registration leaves it showing until login() dismisses it.
     */
    private ProgressBarDialog progressBarDialog;
    /**
     * Intent extra key. When the extra is true, the form appears after an 800 ms delay instead of
     * at once; a missing extra reads as false.
     */
    public static String KEY_OF_IS_FIRST_IN = "KEY_OF_IS_FIRST_IN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_addiction_register);
        // Registered here so isOnlyOneActivity can tell whether this is the bottom screen. The
        // back and go-login paths that close this screen call remove to keep the count in step.
        ActivityManager.INSTANCE.add(this);
        //获取服务器时间
        DateUtil.INSTANCE.getServiceDate();
        // Created before getRandomUser runs at the end of onCreate, because that request's onStart
        // shows this dialog.
        progressBarDialog = new ProgressBarDialog(this);

        ImageView imgBg = findViewById(R.id.img_bg);
        // A value of -1 means no custom background was configured, so the layout's own image
        // stays.
        if (CgAntiAddiction.getInstance().getRegisterBgImgId() != -1) {
            imgBg.setImageResource(CgAntiAddiction.getInstance().getRegisterBgImgId());
        }

        EditText editTextId = findViewById(R.id.edit_id);
        EditText editPassword = findViewById(R.id.edit_password);
        EditText editName = findViewById(R.id.edit_name);
        EditText editIdCard = findViewById(R.id.edit_id_card);

        TextView tvTipsId = findViewById(R.id.tv_tips_id);
        TextView tvTipsPassword = findViewById(R.id.tv_tips_password);
        TextView tvTipsName = findViewById(R.id.tv_tips_name);
        TextView tvTipsIdCard = findViewById(R.id.tv_tips_id_card);

        TextView tvSecret = findViewById(R.id.tv_secret);
        CheckBox checkBox = findViewById(R.id.checkbox);
        TextView tvRegister = findViewById(R.id.tv_register);
        TextView tvGoLogin=findViewById(R.id.tv_go_login);

        ScrollView scrollView=findViewById(R.id.view_main_scrollview);
        final boolean isFirstIn = getIntent().getBooleanExtra(KEY_OF_IS_FIRST_IN, false);
        // On first entry the form's scroll view is made visible 800 ms later on the main looper;
        // on any other entry it is made visible at once.
        if(isFirstIn) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setVisibility(View.VISIBLE);
                }
            }, 800);
        }else{
            scrollView.setVisibility(View.VISIBLE);
        }

        tvGoLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // lastClick is shared with the register button, so any tap within 1000 ms of the
                // last accepted tap on either button is ignored. For example, a tap at 5000 ms is
                // accepted and one at 5600 ms is dropped.
                if (SystemClock.elapsedRealtime()-(lastClick)<1000)
                    return;
                lastClick = SystemClock.elapsedRealtime();
                // As the only tracked screen there is nothing beneath to return to, so the login
                // screen is started on top and this one stays open. Otherwise this screen finishes
                // and is untracked.
                if(ActivityManager.INSTANCE.isOnlyOneActivity()) {
                    Intent intent = new Intent(AntiAddictionRegisterActivity.this, AntiAddictionLoginActivity.class);
                    AntiAddictionRegisterActivity.this.startActivity(intent);
                }else{
                    finish();
                    //移除页面
                    ActivityManager.INSTANCE.remove(AntiAddictionRegisterActivity.this);
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Follows the privacy checkbox: ticking enables the register button and unticking
                // disables it.
                if (isChecked) {
                    tvRegister.setEnabled(true);
                } else {
                    tvRegister.setEnabled(false);
                }
            }
        });
        //点击年龄提示的问号
        findViewById(R.id.img_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AgeLimitTipDialog(AntiAddictionRegisterActivity.this).build().show();
            }
        });
        // The span covers indices 7 to 13, which are the last six characters 《隐私政策》. Only the
        // bracketed title is clickable, and tapping it opens the privacy dialog.
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SecretTipDialog secretTipDialog = new SecretTipDialog(AntiAddictionRegisterActivity.this);
                secretTipDialog.build().show();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in blue without an underline. The transparent highlight set below
                // keeps a tap from flashing a background.
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is required for the ClickableSpan to receive taps at all.
        tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
        tvSecret.setText(spannableString);
        tvSecret.setHighlightColor(Color.TRANSPARENT);
        //账号框焦点变换监听
        editTextId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validation runs only when focus leaves the field. Regaining focus passes false
                // to reset the tip while the user edits.
                if (!hasFocus) {
                    String id = editTextId.getText().toString();
                    if (id.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsId, true);
                    } else {
                        changeTipsColor(tvTipsId, false);
                    }
                } else {
                    changeTipsColor(tvTipsId, false);
                }
            }
        });
        //密码框焦点变换监听
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String pwd = editPassword.getText().toString();
                    if (pwd.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsPassword, true);
                    } else {
                        // A non-empty password is also run through StringUtil.checkPassword. The
                        // toast text is the rule shown to the user when that check fails.
                        if (!StringUtil.INSTANCE.checkPassword(pwd)) {
                            Toast.makeText(AntiAddictionRegisterActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                            changeTipsColor(tvTipsPassword, true);
                        } else {
                            changeTipsColor(tvTipsPassword, false);
                        }
                    }
                } else {
                    changeTipsColor(tvTipsPassword, false);
                }
            }
        });
        //姓名框焦点变换监听
        editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String name = editName.getText().toString();
                    if (name.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsName, true);
                    } else {
                        changeTipsColor(tvTipsName, false);
                    }
                } else {
                    changeTipsColor(tvTipsName, false);
                }
            }
        });
        //身份证框焦点监听
        editIdCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String idCard = editIdCard.getText().toString();
                    if (idCard.isEmpty()) {
                        Toast.makeText(AntiAddictionRegisterActivity.this, "身份证不能为空", Toast.LENGTH_SHORT).show();
                        changeTipsColor(tvTipsIdCard, true);
                    } else {
                        // Only the length is checked here, so any 18 characters pass. The server
                        // can still reject the number, and onNext maps that case to the id card
                        // tip.
                        if (idCard.length() != 18) {
                            Toast.makeText(AntiAddictionRegisterActivity.this, "请输入18位身份证号", Toast.LENGTH_SHORT).show();
                            changeTipsColor(tvTipsIdCard, true);
                        } else {
                            changeTipsColor(tvTipsIdCard, false);
                        }
                    }
                } else {
                    changeTipsColor(tvTipsIdCard, false);
                }
            }
        });
        //注册按钮
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same shared 1000 ms throttle as the login link, so a quick double tap
                // cannot send two registrations.
                if (SystemClock.elapsedRealtime()-(lastClick)<1000)
                    return;
                lastClick = SystemClock.elapsedRealtime();
                final String phone = editTextId.getText().toString();
                final String password = editPassword.getText().toString();
                final String name = editName.getText().toString();
                final String idCard = editIdCard.getText().toString();
                // Fields are checked in form order. The first failure shows a toast and returns
                // before the progress dialog appears, so no request is sent. The focus rules are
                // applied again here because a field may never have gained or lost focus.
                if (phone.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (password.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!StringUtil.INSTANCE.checkPassword(password)) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "请输入4-16位密码，首位必须为字母或数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "姓名不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCard.isEmpty()) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "身份证不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCard.length() != 18) {
                    Toast.makeText(AntiAddictionRegisterActivity.this, "请输入18位身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Shown only after all checks pass. Each failure path below dismisses it; after
                // success, login() does.
                progressBarDialog.showProgress();
                // Request body for the register endpoint; note that the account field is sent as
                // loginName.
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("idCard", idCard);
                jsonObject.addProperty("loginName", phone);
                jsonObject.addProperty("loginPassword", password);
                jsonObject.addProperty("userName", name);
                String queryMsg = jsonObject.toString();
                HttpUtil.post(NetPathManager.PATH_REGISTER
                        , queryMsg
                        , new TypeToken<BaseResult<String>>() {
                        }.getType()
                        , new NetCallback<BaseResult<String>>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onNext(BaseResult<String> result) {
                                // On success the progress dialog stays up, and the same account
                                // and password are used to log in immediately.
                                if (result.isOk()) {//注册成功
                                    login(phone, password);
                                } else {
                                    // Codes 500100 and 500102 mark the account field as wrong, and
                                    // 500107 marks the id card field. Any other code only shows
                                    // the server message in the toast.
                                    if (result.getCode() == 500100 || result.getCode() == 500102) {
                                        changeTipsColor(tvTipsId, true);
                                    }
                                    if (result.getCode() == 500107) {
                                        changeTipsColor(tvTipsIdCard, true);
                                    }
                                    progressBarDialog.dismissProgress();
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "注册失败 " + result.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Exception exception) {
                                progressBarDialog.dismissProgress();
                                // When HttpUtil reports no network, the progress dialog is shown
                                // again and a nested chain starts. Each Func0 is handed to
                                // doOnUiThread with a delay of 60000, then 2000, then 2000 ms. The
                                // chain shows the retry-failed toast, then a WhiteScreenDialog,
                                // then continues the game through the kit callback.
                                if(!HttpUtil.checkNetStatus()){//网络异常
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();
                                    progressBarDialog.showProgress();
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                @Override
                                                public void call() {
                                                    final WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(AntiAddictionRegisterActivity.this);
                                                    whiteScreenDialog.showProgress();
                                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                        @Override
                                                        public void call() {
                                                            whiteScreenDialog.showProgress();
                                                            CgAntiAddiction.getInstance().getCallback().continuePlay();
                                                        }
                                                    },2000L);
                                                }
                                            },2000L);
                                        }
                                    },60*1000L);
                                }else{
                                    // The network is available, so the failure is reported without
                                    // starting the delayed chain.
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
        // Runs last, once the fields exist. Weak references let the response fill the fields
        // without the network callback holding the views strongly.
        getRandomUser(new WeakReference<>(editTextId), new WeakReference<>(editPassword));
    }

    //注册成功之后登陆
    private void login(String id, String password) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("loginName", id);
        jsonObject.addProperty("loginPassword", password);
        String queryMsg = jsonObject.toString();
        HttpUtil.post(NetPathManager.PATH_LOGIN, queryMsg, new TypeToken<BaseResult<LoginResult>>() {
                }.getType()
                , new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> result) {//登陆并缓存用户信息
                        // A null result is treated as a login failure.
                        if (result == null) {
                            progressBarDialog.dismissProgress();
                            Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        } else {
                            if (result.isOk()) {
                                LoginResult loginResult = result.getData();
                                if (loginResult != null) {
                                    try {
                                        // Stamps the cached record with elapsedRealtime, which
                                        // counts time since boot, not wall-clock time.
                                        loginResult.setTime(SystemClock.elapsedRealtime());
                                        String userStr = CgGsonUtil.toJson(loginResult);
                                        String uid = String.valueOf(loginResult.getUid());
                                        // The user record is stored as JSON under its uid. A
                                        // failure to serialize or store is only logged, so the age
                                        // check below still runs.
                                        SharePreferenceUtil.INSTANCE.updateUserInfo(AntiAddictionRegisterActivity.this, uid, userStr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    //判断年龄
                                    if (loginResult.getAge() < 18) {
                                        new PlayLimitTipDialog(AntiAddictionRegisterActivity.this).build().show();
                                    } else {//登陆完继续玩游戏
                                        CgAntiAddiction.getInstance().getCallback().continuePlay();
                                    }
                                } else {
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                                }
                                // Reached for both a present and a missing LoginResult, so the
                                // dialog closes in either case.
                                progressBarDialog.dismissProgress();
                            } else {
                                progressBarDialog.dismissProgress();
                                Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败 " + result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        progressBarDialog.dismissProgress();
                        // Without network, the same delayed chain as the registration error path
                        // runs, ending in continuePlay.
                        if(!HttpUtil.checkNetStatus()){
                            Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();
                            progressBarDialog.showProgress();
                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                @Override
                                public void call() {
                                    Toast.makeText(AntiAddictionRegisterActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                                    ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                        @Override
                                        public void call() {
                                            final WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(AntiAddictionRegisterActivity.this);
                                            whiteScreenDialog.showProgress();
                                            ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                                @Override
                                                public void call() {
                                                    whiteScreenDialog.showProgress();
                                                    CgAntiAddiction.getInstance().getCallback().continuePlay();
                                                }
                                            },2000L);
                                        }
                                    },2000L);
                                }
                            },60*1000L);
                        }else{
                            Toast.makeText(AntiAddictionRegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // With no screen beneath, back needs two presses within 2000 ms. A press at 10000 ms shows
        // the hint, and one at 11500 ms exits and calls the exit callback. lastBack is updated on
        // every press, so presses at 10000 and 12500 ms both only show the hint.
        if(ActivityManager.INSTANCE.isOnlyOneActivity()) {
            if (SystemClock.elapsedRealtime() - (lastBack) < 2000) {
                super.onBackPressed();
                CgAntiAddiction.getInstance().getCallback().exit();
            } else {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }
            lastBack=SystemClock.elapsedRealtime();
        }else{
            // With another screen beneath, back closes this one at once and removes it from
            // tracking.
            super.onBackPressed();
            //移除页面
            ActivityManager.INSTANCE.remove(this);
        }

    }

    //获取随机产生的账号
    private void getRandomUser(final WeakReference<EditText> editTextId, final WeakReference<EditText> editTextPwd) {
        // Fetches a generated account and password from the server and writes them into the
        // account and password fields. The user may keep or edit them. onStart shows the shared
        // progress dialog, and each response or error path dismisses it.
        HttpUtil.get(NetPathManager.PATH_GET_RANDOM_USER, "", new TypeToken<BaseResult<LoginResult>>() {
                }.getType()
                , new NetCallback<BaseResult<LoginResult>>() {
                    @Override
                    public void onStart() {
                        progressBarDialog.showProgress();
                    }

                    @Override
                    public void onNext(BaseResult<LoginResult> result) {
                        if (result == null) {
                            progressBarDialog.dismissProgress();
                        } else {
                            if (result.isOk()) {
                                LoginResult loginResult = result.getData();
                                if (loginResult != null) {
                                    // get() is checked because a weak reference may be cleared
                                    // once the views are no longer strongly held.
                                    if (editTextId.get() != null) {
                                        editTextId.get().setText(loginResult.getLoginName());
                                    }
                                    if (editTextPwd.get() != null) {
                                        editTextPwd.get().setText(loginResult.getLoginPassword());
                                    }
                                } else {
                                    progressBarDialog.dismissProgress();
                                }
                                progressBarDialog.dismissProgress();
                            } else {
                                // A non-OK result leaves the fields as they were and only closes
                                // the dialog, with no message to the user.
                                progressBarDialog.dismissProgress();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // A failed fetch is silent; the form simply stays as it was for manual
                        // entry.
                        progressBarDialog.dismissProgress();
                    }
                });
    }
}
