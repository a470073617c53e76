/*
 * Screen for a returning user. It shows the stored login name, a privacy-consent checkbox that
 * gates the entry button, and links to the age tips and to the login screen for switching
 * accounts. When the network is up, pressing entry lets adults continue through CgAntiAddiction's
 * callback and shows a play-limit dialog to users under 18. When the network is down, it waits and
 * then continues anyway after a white-screen pause. The activity registers with ActivityManager so
 * that back handling and the callback's clear step can see it.
 */
package com.velnelia.opalyer.antiaddictionkit.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hhcoco.wangliang.mylibrary.R;
import com.velnelia.opalyer.antiaddictionkit.BaseActivity;
import com.velnelia.opalyer.antiaddictionkit.CgAntiAddiction;
import com.velnelia.opalyer.antiaddictionkit.bean.LoginResult;
import com.velnelia.opalyer.antiaddictionkit.dialog.AgeLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.PlayLimitTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.ProgressBarDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.SecretTipDialog;
import com.velnelia.opalyer.antiaddictionkit.dialog.WhiteScreenDialog;
import com.velnelia.opalyer.antiaddictionkit.util.ActivityManager;
import com.velnelia.opalyer.antiaddictionkit.util.DateUtil;
import com.velnelia.opalyer.antiaddictionkit.util.Func0;
import com.velnelia.opalyer.antiaddictionkit.util.HttpUtil;
import com.velnelia.opalyer.antiaddictionkit.util.SharePreferenceUtil;
import com.velnelia.opalyer.antiaddictionkit.util.ThreadSwitchHelper;

public class AntiAddictionHadLoginActivity extends BaseActivity {

    private ProgressBarDialog progressBarDialog;

    /**
     * Time of the last back press on this screen, used for the two-second double-press exit.
     */
    private long lastBack = 0;

    /**
     * Debounce stamp for the entry button, which ignores presses within 3000 ms of the last
     * accepted one.
     */
    private long lastEntryClick = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_addiction_had_login);

        // Registering here lets isOnlyOneActivity count this screen and lets the callback's clear
        // step remove it.
        ActivityManager.INSTANCE.add(this);

        DateUtil.INSTANCE.getServiceDate();

        // Created once and reused by the offline path of the entry button.
        progressBarDialog = new ProgressBarDialog(this);

        TextView tvSecret = findViewById(R.id.tv_secret);
        CheckBox checkBox = findViewById(R.id.checkbox);
        TextView tvEntry = findViewById(R.id.tv_entry);
        // The entry button is clickable only while the consent box is checked.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvEntry.setEnabled(true);
                } else {
                    tvEntry.setEnabled(false);
                }
            }
        });


        // The span from 7 to 13 covers 《隐私政策》, the last six of the 13 characters. Tapping it opens
        // the privacy dialog, and it is drawn in blue without an underline.
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SecretTipDialog secretTipDialog = new SecretTipDialog(AntiAddictionHadLoginActivity.this);
                secretTipDialog.build().show();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.blue));
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        // LinkMovementMethod makes the span clickable, and the transparent highlight hides the
        // press flash.
        tvSecret.setMovementMethod(LinkMovementMethod.getInstance());
        tvSecret.setText(spannableString);
        tvSecret.setHighlightColor(Color.TRANSPARENT);


        // May be null; in that case the name is not shown and entry with the network up does
        // nothing.
        LoginResult loginResult = SharePreferenceUtil.INSTANCE.getUserInfo(this);

        // Uses the host's image only when one was set; -1 keeps the layout default.
        if(CgAntiAddiction.getInstance().getHadLoginBgImgId() != -1){
            ImageView bgImg = findViewById(R.id.img_bg);
            bgImg.setImageResource(CgAntiAddiction.getInstance().getHadLoginBgImgId());
        }

        findViewById(R.id.img_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AgeLimitTipDialog(AntiAddictionHadLoginActivity.this).build()
                        .show();
            }
        });

        findViewById(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1000 ms of the previous accepted one, so a quick double tap
                // opens only one login screen.
                if (SystemClock.elapsedRealtime() - lastClick >= 1000) {
                    lastClick = SystemClock.elapsedRealtime();

                    // Opens login on top of this screen, which stays in the back stack.
                    Intent intent = new Intent(AntiAddictionHadLoginActivity.this, AntiAddictionLoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastEntryClick >= 3000) {
                    lastEntryClick = SystemClock.elapsedRealtime();

                    // Offline path: a toast appears at once and progress is shown. After 60 s a
                    // second toast appears, 2 s later a white screen, and 2 s after that
                    // continuePlay runs, about 64 s in total.
                    if (!HttpUtil.checkNetStatus()) {
                        Toast.makeText(AntiAddictionHadLoginActivity.this, "网络异常, 60s后重试", Toast.LENGTH_SHORT).show();

                        progressBarDialog.showProgress();

                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                            @Override
                            public void call() {
                                Toast.makeText(AntiAddictionHadLoginActivity.this, "网络异常,重试失败", Toast.LENGTH_SHORT).show();
                                //验证失败
                                ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                    @Override
                                    public void call() {
                                        WhiteScreenDialog whiteScreenDialog = new WhiteScreenDialog(AntiAddictionHadLoginActivity.this);
                                        whiteScreenDialog.showProgress();

                                        ThreadSwitchHelper.getInstance().doOnUiThread(new Func0() {
                                            @Override
                                            public void call() {
                                                whiteScreenDialog.showProgress();
                                                //继续游戏
                                                CgAntiAddiction.getInstance().getCallback().continuePlay();
                                            }
                                        }, 2000);
                                    }
                                }, 2000);
                            }
                        }, 60 * 1000);

                    } else {
                        // Users under 18 get the limit dialog and stay on this screen; users 18 or
                        // older continue through the shared callback.
                        if (loginResult != null) {
                            if (loginResult.getAge() < 18) {
                                //18岁禁止游戏提示
                                new PlayLimitTipDialog(AntiAddictionHadLoginActivity.this)
                                        .build()
                                        .show();
                            } else {
                                //继续游戏
                                CgAntiAddiction.getInstance().getCallback().continuePlay();
                            }
                        }
                    }

                }
            }
        });

        if (loginResult != null) {
            TextView tvCurrentUser = findViewById(R.id.tv_current_user);
            tvCurrentUser.setText("当前用户: " + loginResult.getLoginName());
        }
    }


    @Override
    public void onBackPressed() {
        // When this is the only tracked activity, exit needs two presses less than 2000 ms apart.
        // Each press resets lastBack, so a slow press only shows the toast again.
        if (ActivityManager.INSTANCE.isOnlyOneActivity()) {
            if (SystemClock.elapsedRealtime() - lastBack < 2 * 1000) {
                super.onBackPressed();
                // Exit is reported to the host after the system back handling.
                CgAntiAddiction.getInstance().getCallback().exit();
            } else {
                Toast.makeText(AntiAddictionHadLoginActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
            }

            lastBack = SystemClock.elapsedRealtime();
        } else {
            // Otherwise goes back to the earlier screen and stops tracking this one.
            super.onBackPressed();
            ActivityManager.INSTANCE.remove(this);
        }
    }
}
