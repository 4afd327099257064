/*
 * Robolectric tests for account flows, driven through the real screens: registration, login,
 * password reset, password and phone changes, profile editing, preset avatars and logout. Each
 * test types into fields and taps buttons, then checks the toast, the stored usermodel, the
 * screens started and what the test server holds. The helpers at the top chain these steps. expect
 * fills fields in pairs and waits for one toast, so each later call in a test changes only the
 * fields that differ.
 */
package com.telrazo.asking;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.telrazo.asking.activity.ForgetPwdActivity;
import com.telrazo.asking.activity.LoginActivity;
import com.telrazo.asking.activity.MainActivity;
import com.telrazo.asking.activity.ModifyPhoneActivity;
import com.telrazo.asking.activity.ModifyPwdActivity;
import com.telrazo.asking.activity.RegisterActivity;
import com.telrazo.asking.activity.SelHeadImgActivity;
import com.telrazo.asking.activity.UserEditActivity;
import com.telrazo.asking.activity.WebViewActivity;
import com.telrazo.asking.model.UserModel;
import com.telrazo.asking.utils.SPUtils;
import com.tencent.android.tpush.XGPushManager;
import com.yongchun.library.view.ImageSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends BaseJobTest {

    /** Fills the fields (id, text pairs), taps the button and waits for the toast. */
    private static void expect(Activity a, int button, String toast, Object... fields) {
        // fields alternates view id and text, so its length must be even and every id must be an
        // Integer. Earlier toasts are cleared before the tap so that only this tap's toast can
        // match.
        for (int i = 0; i < fields.length; i += 2) type(a, (Integer) fields[i], (String) fields[i + 1]);
        ShadowToast.reset();
        click(a, button);
        awaitToast(toast);
    }

    /** Shows the password and types "中x" as the keyboard does: the field still takes only the x. */
    private static void showPasswordKeepsTheFilter(Activity a, int toggle, int field) {
        type(a, field, "pass");
        click(a, toggle);
        EditText e = a.findViewById(field);
        // Appends straight to the Editable, which still passes through the field's input filters;
        // the assertion expects the filter to drop 中 and keep x.
        e.getText().append("中x");
        assertEquals("passx", e.getText().toString());
        // After the toggle the password shows as plain text, so the field must no longer use
        // PasswordTransformationMethod.
        assertFalse(e.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static String sms(final String tel) {
        // The code may not have reached the server when the click returns, so the test waits until
        // the server holds one for this number.
        idleUntil("SMS to " + tel, () -> server.smsCode(tel) != null);
        return server.smsCode(tel);
    }

    private static String wrong(String code) {
        // Returns a code sure to differ from the real one: 123456 normally, 654321 when the real
        // code happens to be 123456.
        return code.equals("123456") ? "654321" : "123456";
    }

    private static LoginActivity login(Intent intent, String name, String password, String toast) {
        LoginActivity l = start(LoginActivity.class, intent);
        expect(l, R.id.login_tv_login, toast, R.id.login_edtUname, name, R.id.login_edtPwd, password);
        return l;
    }

    private static String pushToken() {
        // Reads the token the push SDK stored in its own preferences; null when there is none,
        // which the logout test expects.
        return app().getSharedPreferences("xg_push", 0).getString("token", null);
    }

    /** The home screen on its 我的 tab (location already granted, so nothing else is started). */
    private static MainActivity mine() {
        MainActivity main = home().get();
        // Taps the bottom tab and idles briefly, so the tab's rows exist before callers tap them.
        click(main, R.id.tab_bottom_percenter);
        idleFor(10);
        return main;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
        click(from, id);
        // Robolectric does not launch the next screen by itself, so it is started from the intent
        // the tap produced.
        return start(cls, nextStarted(from));
    }

    private static RegisterActivity register() {
        return open(start(LoginActivity.class), R.id.login_tv_reg, RegisterActivity.class);
    }

    @Test
    public void registerWithTheSmsCodeAfterReadingTheTerms() throws Exception {
        RegisterActivity reg = register();
        Intent terms = open(reg, R.id.reg_txtlic, WebViewActivity.class).getIntent();
        // The registration screen opens the terms page with flag 1.
        assertEquals(1, terms.getIntExtra("flag", 0));

        String tel = newTel();
        type(reg, R.id.reg_edtTel, tel);
        // The code is requested right after the number is typed; sms(tel) later waits for it at
        // the server.
        click(reg, R.id.reg_btnSendmsg);
        ((CheckBox) reg.findViewById(R.id.reg_cbLic)).setChecked(true);
        expect(reg, R.id.reg_tv_reg_sub, "注册成功", R.id.reg_edtUname, "newcomer", R.id.reg_edtPwd, "pass1234",
                R.id.reg_edtIdencode, sms(tel));
        // A successful registration closes the screen, and logging in with the typed name then
        // returns the number the code was sent to.
        assertTrue(reg.isFinishing());
        assertEquals(tel, login("newcomer").getTel());
    }

    @Test
    public void registerChecksEachFieldBeforeSending() {
        RegisterActivity reg = register();
        showPasswordKeepsTheFilter(reg, R.id.reg_iv_showpwd, R.id.reg_edtPwd);
        type(reg, R.id.reg_edtPwd, "");
        int sub = R.id.reg_tv_reg_sub;
        // Each expect changes only the fields it names, so the checks come in the screen's order:
        // licence, name, name length, password, password length, number, number format, code.
        expect(reg, sub, "注册需要先同意“问大侠”应用条款。");
        ((CheckBox) reg.findViewById(R.id.reg_cbLic)).setChecked(true);
        expect(reg, sub, "用户名不能为空");
        expect(reg, sub, "用户名长度必须是5-12位", R.id.reg_edtUname, "abcd");
        expect(reg, sub, "密码不能为空", R.id.reg_edtUname, "checker1");
        expect(reg, sub, "密码长度必须是5-12位", R.id.reg_edtPwd, "abcd");
        expect(reg, sub, "手机号码不能为空", R.id.reg_edtPwd, "pass1234");
        // Eleven digits alone do not pass: this number is refused for its format, while newTel
        // gives one that passes.
        expect(reg, sub, "手机号码格式不正确", R.id.reg_edtTel, "12345678901");
        expect(reg, sub, "请输入验证码", R.id.reg_edtTel, newTel());
        // The send-code button checks the format too: a 10-digit number gets the format toast
        // instead of a code.
        expect(reg, R.id.reg_btnSendmsg, "手机号码格式不正确", R.id.reg_edtTel, "1380013800");
        assertFalse(reg.isFinishing());
    }

    @Test
    public void registerShowsEachServerRefusal() {
        RegisterActivity reg = register();
        String tel = newTel();
        type(reg, R.id.reg_edtTel, tel);
        click(reg, R.id.reg_btnSendmsg);
        String code = sms(tel);
        ((CheckBox) reg.findViewById(R.id.reg_cbLic)).setChecked(true);
        int sub = R.id.reg_tv_reg_sub;
        // The server refuses one fault at a time, in this order: wrong code, then bad invite code,
        // then a taken user name.
        expect(reg, sub, "验证码不正确", R.id.reg_edtUname, "refused1", R.id.reg_edtPwd, "pass1234",
                R.id.reg_edtIdencode, wrong(code));
        expect(reg, sub, "邀请码不正确", R.id.reg_edtIdencode, code, R.id.reg_edtInviteCode, "1");
        expect(reg, sub, "该用户已存在", R.id.reg_edtInviteCode, "", R.id.reg_edtUname, "daka_li");
        // the number must be the one the code was requested for
        expect(reg, sub, "手机号码不正确", R.id.reg_edtUname, "refused1", R.id.reg_edtTel, "13900000001");
        // 13900000001 already belongs to an account, so requesting a code for it and submitting
        // with it are both refused, each with its own toast.
        expect(reg, R.id.reg_btnSendmsg, "该手机号已被注册");
        expect(reg, sub, "手机号已被注册");
        // a second code to the same number within a minute, from a fresh screen
        expect(register(), R.id.reg_btnSendmsg, "手机验证频繁,请稍候再试", R.id.reg_edtTel, tel);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void loginSavesTheUserRegistersPushAndGoesHome() throws Exception {
        final UserModel user = registerAndLogin("loginuser");
        // With the stored user removed, only the login below can write usermodel again, so the
        // next assertion proves that login saved it.
        SPUtils.remove(app(), "usermodel");
        // flag 1 makes the login screen start MainActivity after success, unlike the plain intent
        // in loginChecksFieldsAndCredentials.
        LoginActivity l = login(new Intent().putExtra("flag", 1), "loginuser", "pass1234", "登录成功");
        assertEquals(user.getId(), ((UserModel) SPUtils.readObject(app(), "usermodel")).getId());
        final String token = pushToken();
        // The push token reaches the backend after login returns, so the test waits until the
        // server holds the same token for this user.
        idleUntil("push token at the backend", () -> token != null && token.equals(server.pushToken(user.getId())));
        assertStarted(l, MainActivity.class);
        assertTrue(l.isFinishing());
    }

    @Test
    public void loginChecksFieldsAndCredentials() throws Exception {
        registerAndLogin("loginchk1");
        SPUtils.remove(app(), "usermodel");
        LoginActivity l = start(LoginActivity.class);
        showPasswordKeepsTheFilter(l, R.id.login_iv_showpwd, R.id.login_edtPwd);
        type(l, R.id.login_edtPwd, "");
        int sub = R.id.login_tv_login;
        expect(l, sub, "用户名不能为空");
        expect(l, sub, "用户名长度必须是5-12位", R.id.login_edtUname, "abcd");
        expect(l, sub, "密码不能为空", R.id.login_edtUname, "loginchk1");
        expect(l, sub, "密码长度必须是5-12位", R.id.login_edtPwd, "abcd");
        expect(l, sub, "用户名或密码不正确", R.id.login_edtPwd, "wrongpass");
        assertNull(SPUtils.readObject(app(), "usermodel"));
        assertFalse(l.isFinishing());
        // Makes the server fail the login route so that the app shows NET_ERR; failRoutes with no
        // arguments restores normal answers.
        server.failRoutes("user/login");
        expect(l, sub, NET_ERR, R.id.login_edtPwd, "pass1234");
        server.failRoutes();
        // without flag 1 the screen only closes, back to where the user came from
        expect(l, sub, "登录成功", R.id.login_edtPwd, "pass1234");
        assertTrue(l.isFinishing());
        assertNull(nextStarted(l));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        ForgetPwdActivity f = open(start(LoginActivity.class), R.id.login_txtForgotPwd, ForgetPwdActivity.class);
        showPasswordKeepsTheFilter(f, R.id.fgt_iv_showpwd, R.id.fgt_edtPwd);
        // A fixed number of an existing seeded account; its password is reset here and then
        // checked by logging in.
        String tel = "13900000002";
        type(f, R.id.fgt_edtTel, tel);
        click(f, R.id.fgt_btnSendmsg);
        String code = sms(tel);
        expect(f, R.id.fgt_tv_sub, "验证码不正确", R.id.fgt_edtPwd, "newpass99",
                R.id.fgt_edtIdencode, wrong(code));
        expect(f, R.id.fgt_tv_sub, "密码已重置", R.id.fgt_edtIdencode, code);
        assertTrue(f.isFinishing());
        // The old password is refused and the new one accepted, which proves the reset reached the
        // server.
        login(new Intent(), "daka_wang", "daka654321", "用户名或密码不正确");
        login(new Intent(), "daka_wang", "newpass99", "登录成功");
    }

    @Test
    public void passwordIsChangedFromMine() throws Exception {
        registerAndLogin("pwdchanger");
        ModifyPwdActivity m = open(mine(), R.id.per_ll_mpwd, ModifyPwdActivity.class);
        // The screen shows the name of the logged-in user.
        assertEquals("用户名：pwdchanger", text(m.getWindow().getDecorView(), R.id.modifypwd_tv_uname));
        showPasswordKeepsTheFilter(m, R.id.modifypwd_tv_showpwd, R.id.modifypwd_edt_newpwd);
        int sub = R.id.modifypwd_tv_sub;
        // Mismatched new passwords are caught before the old password is checked. The next expect
        // fixes only the confirmation, the one after only the old password.
        expect(m, sub, "新密码不一致", R.id.modifypwd_edt_oldpwd, "wrongold", R.id.modifypwd_edt_newpwd, "newpass1",
                R.id.modifypwd_edt_confirmpwd, "newpass2");
        expect(m, sub, "旧密码不正确", R.id.modifypwd_edt_confirmpwd, "newpass1");
        expect(m, sub, "密码修改成功", R.id.modifypwd_edt_oldpwd, "pass1234");
        assertTrue(m.isFinishing());
        login(new Intent(), "pwdchanger", "newpass1", "登录成功");
    }

    @Test
    public void phoneIsChangedFromMineWithACodeToTheNewNumber() throws Exception {
        UserModel user = registerAndLogin("phonechg1");
        ModifyPhoneActivity m = open(mine(), R.id.per_ll_mphone, ModifyPhoneActivity.class);
        showPasswordKeepsTheFilter(m, R.id.modifyphone_iv_showpwd, R.id.modifyphone_edt_pwd);
        String tel = newTel();
        type(m, R.id.modifyphone_edt_tel, tel);
        click(m, R.id.modifyphone_btn_sendmsg);
        String code = sms(tel);
        int sub = R.id.modifyphone_tv_sub;
        // Each refusal is fixed in turn while the other fields stay correct: wrong old number,
        // then wrong password, then wrong code.
        expect(m, sub, "原手机号不正确", R.id.modifyphone_edt_pretel, "13800138000", R.id.modifyphone_edt_pwd, "pass1234",
                R.id.modifyphone_edt_idencode, code);
        expect(m, sub, "密码不正确", R.id.modifyphone_edt_pretel, user.getTel(), R.id.modifyphone_edt_pwd, "wrongpass");
        expect(m, sub, "验证码不正确", R.id.modifyphone_edt_pwd, "pass1234",
                R.id.modifyphone_edt_idencode, wrong(code));
        expect(m, sub, "修改成功", R.id.modifyphone_edt_idencode, code);
        assertTrue(m.isFinishing());
        assertEquals(tel, login("phonechg1").getTel());
    }

    @Test
    public void profileGetsANewNicknameAndAnUploadedAvatar() throws Exception {
        UserModel user = registerAndLogin("editor01");
        // The PNG is written to the public pictures folder so that the image selector lists it as
        // its first entry.
        byte[] png = read(getClass().getResourceAsStream("/com/telrazo/asking/server/avatar_blue.png"));
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "me.png"))) {
            out.write(png);
        }
        // Both permissions are granted up front, so the head tap opens the picker at once;
        // profileNeedsPickerPermissionsAndAFreeNickname shows the permission request that comes
        // otherwise.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        UserEditActivity edit = open(mine(), R.id.percen_ll_uinfo, UserEditActivity.class);

        click(edit, R.id.edit_rl_head);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(66, pick.requestCode);
        ImageSelectorActivity selector = start(ImageSelectorActivity.class, pick.intent);
        ((ListView) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 0, 0);
        shadowOf(edit).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        expect(edit, R.id.edt_btnReg, "修改成功", R.id.edt_edtNickName, "小编辑");
        UserModel saved = (UserModel) SPUtils.readObject(app(), "usermodel");
        assertEquals("小编辑", saved.getNickname());
        // The upload gives the user a new cover id, and the stored upath serves exactly the
        // uploaded bytes.
        assertNotEquals(user.getCover_id(), saved.getCover_id());
        assertArrayEquals(png, read(new URL(saved.getUpath()).openStream()));
        assertEquals(saved.getUpath(), login("editor01").getUpath());
    }

    @Test
    public void profileNeedsPickerPermissionsAndAFreeNickname() throws Exception {
        registerAndLogin("editor02");
        UserEditActivity edit = open(mine(), R.id.percen_ll_uinfo, UserEditActivity.class);
        click(edit, R.id.edit_rl_head);
        // Without the permissions, the head tap requests camera and storage access instead of
        // opening the picker.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted(edit).getAction());
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(edit).getLastRequestedPermission().requestedPermissions));
        // A nickname made only of spaces is refused as empty.
        expect(edit, R.id.edt_btnReg, "昵称不能为空", R.id.edt_edtNickName, "  ");
        expect(edit, R.id.edt_btnReg, "昵称已存在", R.id.edt_edtNickName, "李律师");
        assertFalse(edit.isFinishing());
        assertEquals("editor02", login("editor02").getNickname());
    }

    @Test
    public void presetAvatarIsReturnedWithItsCoverIdAndPath() {
        SelHeadImgActivity sel = start(SelHeadImgActivity.class);
        final RecyclerView grid = sel.findViewById(R.id.uedt_rec_selhead);
        // Waits until the grid holds the four preset avatars and has laid out the second, so that
        // its view holder exists to be clicked.
        idleUntil("preset avatars", () -> grid.getAdapter().getItemCount() == 4 && grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the second preset returns result code 200, with its cover id and the path of its
        // image on the test server.
        assertEquals(200, shadowOf(sel).getResultCode());
        assertEquals("2", shadowOf(sel).getResultIntent().getStringExtra("coverid"));
        assertEquals(server.baseUrl() + "pic/avatar_green.png", shadowOf(sel).getResultIntent().getStringExtra("upath"));
        assertTrue(sel.isFinishing());
    }

    @Test
    public void logoutForgetsTheUserAndThePushToken() throws Exception {
        registerAndLogin("leaver01");
        XGPushManager.registerPush(app(), null);
        MainActivity main = mine();
        assertEquals("昵称：leaver01", text(main.getWindow().getDecorView(), R.id.percen_tv_uname));
        click(main, R.id.edt_tv_logout);
        assertEquals("即将退出帐号，确认退出吗?", dialogMessage());
        // Confirms the dialog, then idles so that the logout work queued on the main looper runs
        // before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);
        assertNull(SPUtils.readObject(app(), "usermodel"));
        assertNull(pushToken());
        Intent next = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logout opens login with flag 1, so the next login leads back to the home screen.
        assertEquals(1, next.getIntExtra("flag", 0));
        assertTrue(main.isFinishing());
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read reports the end of the stream; the try closes
            // the stream even if a read throws.
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
