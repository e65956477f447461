/*
 * Drives the account screens end to end under Robolectric against a ShopServer started fresh for
 * each test: register, log in, recover and change a password, edit the profile and log out, then
 * the message each screen gives for bad input. Each test builds activities directly or follows the
 * intent a click started, fills EditTexts, and reads back toasts, SharedPrefs values and the
 * server's State. Results between screens are handed back by hand with receiveResult, because
 * Robolectric does not pass them between separately built activities. setUp starts the server;
 * tearDown stops it and destroys any MainActivity that mineTab built.
 */
package com.landedex.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.landedex.group.fragment.factory.FragmentFactory;
import com.landedex.group.ui.FindPasswordActivity;
import com.landedex.group.ui.FixPwdActivity;
import com.landedex.group.ui.LoginActivity;
import com.landedex.group.ui.MainActivity;
import com.landedex.group.ui.RegisterActivity;
import com.landedex.group.ui.activity.NicknameActivity;
import com.landedex.group.ui.activity.UserInfoActivity;
import com.landedex.group.ui.place.FindPlaceActivity;
import com.landedex.group.ui.place.SearchComPlace;
import com.landedex.group.ui.timepicker.WheelViewDialog;
import com.landedex.group.util.SharedPrefs;
import com.landedex.server.ShopServer;
import com.landedex.server.State;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register, login, find and change the password, the profile, log out; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * An account the server holds from the start, user id 1 as the login test shows. Other tests
     * use PHONE as an already registered number and as a referrer.
     */
    private static final String PHONE = "13800138000", PWD = "123456";
    private ShopServer server;
    /**
     * Set only by mineTab and kept so tearDown can destroy the main screen and its tab fragments
     * between tests.
     */
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so changes to State such as new users, issued SMS codes and
        // passwords do not carry over into the next test.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // Tests that never opened the main screen leave this null.
        if (mainController != null) {
            mainController.destroy();
        }
        server.stop();
    }

    @Test
    public void registerFromLoginFillsThePhoneBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = next(login, R.id.tv_register_account, RegisterActivity.class);
        String phone = "15912345678";
        type(register, R.id.ed_phone_number, phone);
        // The SMS countdown is timed from the click, so the clock is read before clicking to know
        // later how far to advance it.
        long clicked = SystemClock.uptimeMillis();
        assertEquals("验证码已发送，请注意查收", clickForToast(register, R.id.register_get_code));
        TextView getCode = (TextView) register.findViewById(R.id.register_get_code);
        // Advances the main looper to 1.5 s after the click, minus the time clickForToast already
        // let pass; Math.max keeps the duration non-negative if that wait already went past 1.5 s.
        // At that point the label is expected to read 59 seconds and the button to stay disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, clicked + 1500 - SystemClock.uptimeMillis())));
        assertEquals("59秒", getCode.getText().toString());
        assertFalse(getCode.isEnabled());

        type(register, R.id.ed_user_name, "小红");
        // The code is read from the server's State under this phone number, as a user would read
        // it from the SMS.
        type(register, R.id.register_code, String.valueOf(server.state().smsCodes.get(phone)));
        type(register, R.id.ed_new_pwd, "abc123");
        type(register, R.id.ed_again_pwd, "abc123");
        // PHONE belongs to user 1, so the new user's tuijian is expected to be 1, as checked
        // below.
        type(register, R.id.ed_tui_jian, PHONE);
        assertEquals("注册成功", clickForToast(register, R.id.btn_login));
        // isFinishing shows that the screen closed itself after the success toast.
        assertTrue(register.isFinishing());
        State.User user = server.state().byMobile(phone);
        assertEquals("小红", user.username);
        assertEquals("abc123", user.password);
        assertEquals(1, user.tuijian);

        // The result is passed with null data, so the login screen must fill in the new phone
        // without any result extra.
        shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), shadowOf(register).getResultCode(), null);
        assertEquals(phone, text(login, R.id.ed_phone_number));
    }

    @Test
    public void loginFromMineTabShowsTheUser() {
        MainActivity main = mineTab();
        // While logged out, the mine tab shows the login/register entry instead of a name.
        assertTrue(TestSupport.texts(mineView()).contains("登录/注册"));
        // Clicking the user row while logged out must start LoginActivity; nextForResult fails the
        // test on any other class.
        LoginActivity login = nextForResult(main, mineView().findViewById(R.id.rela_mine_user), LoginActivity.class);
        type(login, R.id.ed_phone_number, PHONE);
        type(login, R.id.ed_passward, PWD);
        assertEquals("登录成功", clickForToast(login, R.id.btn_login));
        // A successful login stores the user name, phone and uid in SharedPrefs, and the uid is
        // "1" for the preset account.
        SharedPrefs prefs = new SharedPrefs(login);
        assertEquals("xiaoming", prefs.getString("user_name", ""));
        assertEquals(PHONE, prefs.getString("user_phone", ""));
        assertEquals("1", prefs.getString("user_uid", ""));
        assertTrue(login.isFinishing());

        // Delivering the login result back to the main screen lets the mine tab redraw with the
        // stored name.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), null);
        assertTrue(TestSupport.texts(mineView()).contains("xiaoming"));
    }

    @Test
    public void findPasswordThenOnlyTheNewOneLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FindPasswordActivity find = next(login, R.id.tv_find_pwd, FindPasswordActivity.class);
        type(find, R.id.ed_phone_number, PHONE);
        // The toast is not checked here; the click only makes the server issue a code for PHONE.
        clickForToast(find, R.id.register_get_code);
        type(find, R.id.ed_sms_code, String.valueOf(server.state().smsCodes.get(PHONE)));
        type(find, R.id.ed_new_pwd, "newpw88");
        type(find, R.id.ed_again_pwd, "newpw88");
        assertEquals("重设密码成功", clickForToast(find, R.id.btn_confirm));
        assertTrue(find.isFinishing());

        type(login, R.id.ed_phone_number, PHONE);
        type(login, R.id.ed_passward, PWD);
        // The old password now fails and the new one passes, which shows that the server's record
        // changed and not just the screen.
        assertEquals("密码错误", clickForToast(login, R.id.btn_login));
        type(login, R.id.ed_passward, "newpw88");
        assertEquals("登录成功", clickForToast(login, R.id.btn_login));
    }

    @Test
    public void changePasswordFromUserInfo() {
        // Stores a login for user 1 before the screen is built, so the password change runs as
        // that user.
        TestSupport.login("1", "xiaoming", PHONE);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        FixPwdActivity fix = next(info, R.id.user_info_login_pwd, FixPwdActivity.class);
        type(fix, R.id.ed_old_pwd, PWD);
        type(fix, R.id.ed_new_pwd, "fresh99");
        type(fix, R.id.ed_again_pwd, "fresh99");
        assertEquals("修改密码成功", clickForToast(fix, R.id.btn_confirm));
        assertTrue(fix.isFinishing());
        // The new password is checked in the server's State, not only through the success toast.
        assertEquals("fresh99", server.state().user(1).password);
    }

    @Test
    public void editProfileAndSave() {
        TestSupport.login("1", "xiaoming", PHONE);
        MainActivity main = mineTab();
        // Built from the intent that the mine tab's click started, so UserInfoActivity gets the
        // same extras as in the app; the controller is kept so its lifecycle can be cycled later.
        ActivityController<UserInfoActivity> infoController = Robolectric.buildActivity(UserInfoActivity.class,
                nextForResult(main, mineView().findViewById(R.id.rela_mine_user)));
        UserInfoActivity info = infoController.setup().get();
        // The profile arrives from the server after setup; the birthday label showing the server's
        // value signals that all fields are filled.
        TestSupport.idleUntil(() -> "1990-05-01".equals(text(info, R.id.tv_user_birthday)));
        assertEquals("xiaoming", text(info, R.id.tv_user_nickname));
        assertEquals("男", text(info, R.id.tv_user_sex));
        assertEquals("陕西省 西安市 雁塔区", text(info, R.id.tv_user_area));
        assertEquals(PHONE, text(info, R.id.tv_user_phone));

        NicknameActivity nickname = next(info, R.id.user_info_nickname, NicknameActivity.class);
        type(nickname, R.id.edit_nickname, "阿明");
        // The nickname screen only closes here; the new name shows on UserInfoActivity after the
        // lifecycle cycle below.
        click(nickname.findViewById(R.id.btn_nickname));
        assertTrue(nickname.isFinishing());

        click(info.findViewById(R.id.user_info_sex));
        AlertDialog sex = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second item (index 1) in the sex dialog's list, then confirms it with the
        // positive button.
        sex.getListView().performItemClick(null, 1, 1);
        click(sex.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("女", text(info, R.id.tv_user_sex));

        // The birthday row starts WheelViewDialog as an activity, so it is followed like any other
        // screen.
        WheelViewDialog wheel = next(info, R.id.user_info_birthday, WheelViewDialog.class);
        DatePicker picker = (DatePicker) wheel.findViewById(R.id.date_picker);
        assertEquals(1990, picker.getYear());
        // DatePicker months are zero-based, so 4 is the fifth month, matching the month of the
        // loaded birthday.
        assertEquals(4, picker.getMonth());
        // Month 6 is the seventh month, which is why the label below reads 07.
        picker.updateDate(1991, 6, 15);
        click(wheel.findViewById(R.id.btn_wheel_ok));
        // The wheel's result intent carries the picked date back to the info screen, which shows
        // it at once.
        shadowOf(info).receiveResult(new Intent(info, WheelViewDialog.class), shadowOf(wheel).getResultCode(),
                shadowOf(wheel).getResultIntent());
        assertEquals("1991-07-15", text(info, R.id.tv_user_birthday));

        FindPlaceActivity place = next(info, R.id.user_info_area, FindPlaceActivity.class);
        // Each pick taps a name on whichever pager page lists it: province, then city, then
        // district.
        pick(place, "广东省");
        pick(place, "深圳市");
        pick(place, "南山区");
        assertEquals("广东省 深圳市 南山区", text(place, R.id.sg_tv_findplace));
        click(place.findViewById(R.id.base_rigth_text));
        assertTrue(place.isFinishing());

        // Pause, stop, restart and resume: the nickname and area chosen on other screens show only
        // after this cycle, and without it the assertions below would fail.
        infoController.pause().stop().restart().resume();
        assertEquals("阿明", text(info, R.id.tv_user_nickname));
        assertEquals("广东省 深圳市 南山区", text(info, R.id.tv_user_area));
        // Saving sends every field to the server; the State checks below confirm each one, with
        // the second sex choice stored as F.
        assertEquals("修改账户信息成功", clickForToast(info, R.id.base_rigth_text));
        State.User user = server.state().user(1);
        assertEquals("阿明", user.username);
        assertEquals("F", user.gender);
        assertEquals("1991-07-15", user.birthday);
        assertEquals("广东省 深圳市 南山区", user.region);
    }

    @Test
    public void logoutShowsTheLoginEntryAgain() {
        TestSupport.login("1", "xiaoming", PHONE);
        MainActivity main = mineTab();
        assertTrue(TestSupport.texts(mineView()).contains("xiaoming"));
        UserInfoActivity info = nextForResult(main, mineView().findViewById(R.id.rela_mine_user), UserInfoActivity.class);
        // Logging out closes the info screen and clears the stored uid to an empty string.
        click(info.findViewById(R.id.btn_exit_login));
        assertTrue(info.isFinishing());
        assertEquals("", new SharedPrefs(info).getString("user_uid", ""));

        shadowOf(main).receiveResult(new Intent(main, UserInfoActivity.class), shadowOf(info).getResultCode(), null);
        assertTrue(TestSupport.texts(mineView()).contains("登录/注册"));
        // With no login, the order entry on the mine tab starts LoginActivity instead of the
        // orders.
        click(mineView().findViewById(R.id.tv_mine_order));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerChecksEachFieldWithItsOwnMessage() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A five-digit number is refused before any SMS is requested, so State holds no code at
        // all.
        type(register, R.id.ed_phone_number, "12345");
        assertEquals("手机号码输入有误", clickForToast(register, R.id.register_get_code));
        assertTrue(server.state().smsCodes.isEmpty());
        // The fields are checked in a fixed order (user name, phone, code, password, repeated
        // password, match, then whether the number is taken), and each message appears only once
        // the fields before it pass.
        assertEquals("用户名不能为空", clickForToast(register, R.id.btn_login));
        type(register, R.id.ed_user_name, "小红");
        assertEquals("手机号码输入有误", clickForToast(register, R.id.btn_login));

        type(register, R.id.ed_phone_number, PHONE);
        clickForToast(register, R.id.register_get_code);
        String code = String.valueOf(server.state().smsCodes.get(PHONE));
        // The code was sent but not entered, so the code check fails.
        assertEquals("验证码错误", clickForToast(register, R.id.btn_login));
        type(register, R.id.register_code, code);
        // Three characters fail the password format check.
        type(register, R.id.ed_new_pwd, "ab1");
        assertEquals("密码输入有误", clickForToast(register, R.id.btn_login));
        type(register, R.id.ed_new_pwd, "abc123");
        // The '!' makes the repeated password fail its own format check before the two are
        // compared.
        type(register, R.id.ed_again_pwd, "abc12!");
        assertEquals("再次输入密码有误", clickForToast(register, R.id.btn_login));
        type(register, R.id.ed_again_pwd, "abc124");
        // Both passwords are well formed but differ in the last character.
        assertEquals("两次密码不一致", clickForToast(register, R.id.btn_login));
        type(register, R.id.ed_again_pwd, "abc123");
        // The form is valid now, but PHONE already belongs to user 1.
        assertEquals("该手机号已注册", clickForToast(register, R.id.btn_login));
        // PHONE's code doesn't register another number, though that number's owner asked for a code
        RegisterActivity owner = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(owner, R.id.ed_phone_number, "15912345678");
        clickForToast(owner, R.id.register_get_code);
        // The register screen still holds PHONE's code, so switching it to the other number must
        // fail: the server ties each code to the number it was sent to.
        type(register, R.id.ed_phone_number, "15912345678");
        assertEquals("验证码错误", clickForToast(register, R.id.btn_login));
        assertFalse(register.isFinishing());
        // The user count is still what the server started with; none of the refused attempts added
        // a user.
        assertEquals(4, server.state().users.size());
    }

    @Test
    public void smsCountdownEndsWithRetry() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.ed_phone_number, "15912345678");
        clickForToast(register, R.id.register_get_code);
        // 62 seconds covers the whole countdown with some margin; after that the button reads
        // retry and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        TextView getCode = (TextView) register.findViewById(R.id.register_get_code);
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
        assertEquals("验证码已发送，请注意查收", clickForToast(register, R.id.register_get_code));
        // A second request restarts the countdown and disables the button again.
        assertFalse(getCode.isEnabled());
    }

    @Test
    public void loginRefusesBadInputAndWrongPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits fail the phone format check before the password is looked at.
        type(login, R.id.ed_phone_number, "1380013800");
        type(login, R.id.ed_passward, PWD);
        assertEquals("手机号码输入有误", clickForToast(login, R.id.btn_login));
        type(login, R.id.ed_phone_number, PHONE);
        // Five characters fail the password format check.
        type(login, R.id.ed_passward, "12345");
        assertEquals("密码输入有误", clickForToast(login, R.id.btn_login));
        type(login, R.id.ed_passward, "1234567");
        // Both are well formed, but the password is not PHONE's.
        assertEquals("密码错误", clickForToast(login, R.id.btn_login));
        type(login, R.id.ed_phone_number, "13812345678");
        // A well-formed but unregistered number gets the user-not-found message.
        assertEquals("该用户不存在，请先注册", clickForToast(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        // No refused attempt stores a uid.
        assertEquals("", new SharedPrefs(login).getString("user_uid", ""));
    }

    @Test
    public void findPasswordRefusesWrongCodeAndUnknownPhone() {
        FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(find, R.id.ed_phone_number, "1381234567");
        // This screen words the format error differently from the register and login screens.
        assertEquals("手机号码有误", clickForToast(find, R.id.register_get_code));
        type(find, R.id.ed_phone_number, "13812345678");
        clickForToast(find, R.id.register_get_code);
        // The number is not registered, yet the server still issues a code for it.
        String code = String.valueOf(server.state().smsCodes.get("13812345678"));
        type(find, R.id.ed_new_pwd, "newpw88");
        type(find, R.id.ed_again_pwd, "newpw88");
        // The SMS code field is still empty, so the code check fails first.
        assertEquals("验证码错误", clickForToast(find, R.id.btn_confirm));
        type(find, R.id.ed_sms_code, code);
        // With its correct code, the unregistered number is now reported as such.
        assertEquals("该手机号未注册", clickForToast(find, R.id.btn_confirm));
        // the other number's code doesn't reset PHONE's password, though PHONE's owner asked for a code
        FindPasswordActivity owner = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        type(owner, R.id.ed_phone_number, PHONE);
        clickForToast(owner, R.id.register_get_code);
        // PHONE now has a code of its own, but this screen still holds the other number's code, so
        // the reset is refused.
        type(find, R.id.ed_phone_number, PHONE);
        assertEquals("验证码错误", clickForToast(find, R.id.btn_confirm));
        assertFalse(find.isFinishing());
        // The password of user 1 is unchanged after all the refused resets.
        assertEquals(PWD, server.state().user(1).password);
    }

    @Test
    public void changePasswordRefusesWrongOldAndUnlikeNew() {
        TestSupport.login("1", "xiaoming", PHONE);
        FixPwdActivity fix = Robolectric.buildActivity(FixPwdActivity.class).setup().get();
        type(fix, R.id.ed_old_pwd, PWD);
        type(fix, R.id.ed_new_pwd, "fresh99");
        type(fix, R.id.ed_again_pwd, "fresh98");
        // The two new passwords differ, so the change is refused even though the old password is
        // right.
        assertEquals("两次密码不一致", clickForToast(fix, R.id.btn_confirm));
        type(fix, R.id.ed_old_pwd, "654321");
        type(fix, R.id.ed_again_pwd, "fresh99");
        // The new passwords match now, but the old one is wrong.
        assertEquals("原密码错误", clickForToast(fix, R.id.btn_confirm));
        assertFalse(fix.isFinishing());
        // The server's record keeps PWD after both refusals.
        assertEquals(PWD, server.state().user(1).password);
    }

    @Test
    public void placeTreatsMunicipalitiesAndHongKongMacaoTaiwanApart() {
        mineTab();
        FindPlaceActivity place = Robolectric.buildActivity(FindPlaceActivity.class).setup().get();
        TextView label = (TextView) place.findViewById(R.id.sg_tv_findplace);
        View save = place.findViewById(R.id.base_rigth_text);
        // Saving with nothing chosen asks for a province and keeps the screen open.
        click(save);
        assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
        assertFalse(place.isFinishing());

        // Hong Kong has no city page to go to: the label holds just its name and the pager stays
        // on page 0.
        pick(place, "香港特别行政区");
        assertEquals("香港特别行政区", label.getText().toString());
        assertEquals(0, ((android.support.v4.view.ViewPager) place.findViewById(R.id.place_viewpager)).getCurrentItem());

        pick(place, "北京市");
        // Beijing's city-level entry is not added to the label, so picking its district gives a
        // two-part area instead of three.
        pick(place, "市辖区");
        assertEquals("北京市", label.getText().toString());
        pick(place, "海淀区");
        assertEquals("北京市 海淀区", label.getText().toString());
        click(save);
        // Saving stores the chosen area under user_area in SharedPrefs.
        assertEquals("北京市 海淀区", new SharedPrefs(place).getString("user_area", ""));
    }

    @Test
    public void emptyNicknameIsRefused() {
        NicknameActivity nickname = Robolectric.buildActivity(NicknameActivity.class).setup().get();
        // Whitespace alone counts as empty, so the nickname is refused, the screen stays open and
        // nothing is stored.
        type(nickname, R.id.edit_nickname, "  ");
        assertEquals("昵称不能为空", clickForToast(nickname, R.id.btn_nickname));
        assertFalse(nickname.isFinishing());
        assertEquals("", new SharedPrefs(nickname).getString("user_nickname", ""));
    }

    /** A failed profile load or save hides the loading and says so. */
    @Test
    public void failedProfileLoadOrSaveIsReported() {
        TestSupport.login("1", "xiaoming", PHONE);
        // The server is stopped before UserInfoActivity is built, so both the profile fetch and
        // the later save fail.
        server.stop();
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestSupport.idleUntil(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        // The loading dialog must be dismissed on failure and not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("修改失败", clickForToast(info, R.id.base_rigth_text));
        // The failed save likewise dismisses its loading dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- helpers ----

    private MainActivity mineTab() {
        // Kept in mainController so tearDown destroys it.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((RadioButton) main.findViewById(R.id.rb_mine)).setChecked(true);
        // Idling runs the tab switch's posted work, so the mine fragment has a view by the time
        // mineView reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View mineView() {
        // Tab fragments are kept in FragmentFactory by index; 2 is the one rb_mine shows.
        return FragmentFactory.getFragment(2).getView();
    }

    /** Clicks a view of the screen and returns the screen that click started, set up. */
    private static <T extends Activity> T next(Activity from, int id, Class<T> type) {
        return nextForResult(from, from.findViewById(id), type);
    }

    private static <T extends Activity> T nextForResult(Activity from, View clicked, Class<T> type) {
        Intent intent = nextForResult(from, clicked);
        // Fails the test at once if the click started a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is ready for input.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks and returns the intent that click started. */
    private static Intent nextForResult(Activity from, View clicked) {
        click(clicked);
        // peek leaves the intent in the queue, while getNextStartedActivity would remove it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        // A click that started nothing fails here instead of with a NullPointerException later.
        assertTrue(intent != null);
        return intent;
    }

    /** Clicks and runs what the click posted (ButterKnife's click listeners re-arm in a post). */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Reads a TextView's current text as a String for comparison.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for the toast it leads to (at once, or once the server has answered). */
    private static String clickForToast(Activity activity, int id) {
        // Reset first, so a toast left by an earlier step is not taken as this click's answer; the
        // wait below stops at the first new toast.
        ShadowToast.reset();
        // No idle right after the click: the wait below runs posted work and also covers an answer
        // that only comes back from the server.
        activity.findViewById(id).performClick();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the place of that name on whichever page of the area picker lists it. */
    private static void pick(FindPlaceActivity place, String name) {
        // Idling first lets the page opened by the previous pick be laid out before its grids are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Every GridView in the window is searched, so the caller needn't know which pager page
        // lists the name.
        for (GridView grid : grids(place.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((SearchComPlace) grid.getAdapter().getItem(i)).getName())) {
                    // The first match is clicked, with its position also passed as the id.
                    grid.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // No grid lists the name, so the test fails, naming the place it looked for.
        throw new AssertionError("no place " + name);
    }

    /**
     * Depth-first walk that appends to out; a GridView's own children are not searched.
     */
    private static java.util.List<GridView> grids(View view, java.util.List<GridView> out) {
        if (view instanceof GridView) {
            out.add((GridView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                grids(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
