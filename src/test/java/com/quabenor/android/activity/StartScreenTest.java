/*
 * These tests cover application start-up and the login and registration screens. The crash
 * handler, the city database, the location start and the cached city are exercised by calling the
 * application object directly. Sign-in is driven through LoginActivity buttons and its auth
 * listener. System properties steer the code under test: fixed coordinates for location, a preset
 * social user id, and a server URL on a closed port.
 */
package com.quabenor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.quabenor.android.AppTest;
import com.quabenor.android.CommonApplication;
import com.quabenor.android.CrashHandler;
import com.quabenor.android.R;
import com.quabenor.android.b.QuabenorApi;
import com.quabenor.android.util.UserUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-3: start (application, splash), sign in with QQ or Sina, register. */
public class StartScreenTest extends AppTest {
	/**
	 * The tests call lifecycle and SDK methods on this instance directly instead of going through
	 * activities.
	 */
	private final CommonApplication app = CommonApplication.getInstance();

	@Test
	public void startWithoutCachedCityHitsRefusedKeyAndKeepsNoCity() throws Exception {
		// The crash handler must already be the default handler when the test begins.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// An exception thrown in a fresh thread reaches the default handler, which must write it
		// to crash.log. join() waits for that before the file is read.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8")
				.contains("IllegalStateException: boom"));
		assertEquals("北京", app.getDbManager().getCities().get(0));
		// These properties give the location client fixed coordinates, and they are cleared in
		// finally so that later tests are not affected.
		System.setProperty("baidu.location.lat", "39.9");
		System.setProperty("baidu.location.lng", "116.4");
		try {
			app.initSdk();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("baidu.location.lat");
			System.clearProperty("baidu.location.lng");
		}
		// A failed lookup ends in a toast with code 300 and leaves the city empty.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("error: 300"));
		assertEquals("", app.getCity());
	}

	@Test
	public void cachedCityIsUsedWithoutLocating() {
		// With a cached city, onCreate must keep the existing locationClient, and assertSame
		// proves that no new client was made.
		LocationClient before = app.locationClient;
		UserUtils.saveCity(app, "上海");
		app.onCreate();
		assertEquals("上海", app.getCity());
		assertSame(before, app.locationClient);
	}

	@Test
	public void mapListenerToastsByState() {
		CommonApplication.GeneralListener listener = new CommonApplication.GeneralListener();
		// States 2 and 3 each have their own toast; no other values are exercised here.
		listener.onGetNetworkState(2);
		assertEquals("您的网络出错啦！", ShadowToast.getTextOfLatestToast());
		listener.onGetNetworkState(3);
		assertEquals("输入正确的检索条件！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedLoginPlaysSplashThenOpensMain() {
		signIn(1);
		LoginActivity login = open(LoginActivity.class, new Intent());
		// A saved login hides btnQQLogin and shows only the splash.
		assertEquals(View.GONE, login.findViewById(R.id.btnQQLogin).getVisibility());
		// The splash delay is a posted runnable, and moving the clock 2000 ms runs it and starts
		// MainActivity.
		pass(2000);
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void qqSignInOfKnownUserOpensMain() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.btnQQLogin);
		// Sign-in runs in the background, and the screen finishes only after the token and uid
		// have been saved.
		await(() -> login.isFinishing());
		assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("token-1", UserUtils.getUserKey(login));
		assertEquals(1, UserUtils.getUid(login));
	}

	@Test
	public void signInStopsOnFailedAuthNoNetworkOrNoServer() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		login.loginType = "qq";
		// An empty Bundle is treated as failed authorization.
		new LoginUmengAuthListener(login).onComplete(new Bundle(), SHARE_MEDIA.QQ);
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		new LoginUmengAuthListener(login).onError(new SocializeException("取消"), SHARE_MEDIA.QQ);
		assertEquals("取消", ShadowToast.getTextOfLatestToast());
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the click is refused before any request, so no wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(login, R.id.btnQQLogin);
		assertEquals(login.getString(R.string.NoSignalException), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// Nothing listens on port 1, so the request fails, nothing is saved, and the next @Before
		// resets the property.
		System.setProperty("quabenor.server", "http://localhost:1/");
		click(login, R.id.btnQQLogin);
		awaitToast(login.getString(R.string.connect_server_exception));
		assertFalse(login.isFinishing());
		assertEquals("", UserUtils.getUserKey(login));
	}

	@Test
	public void unknownSinaUserRegistersAndOpensMain() throws Exception {
		System.setProperty("umeng.user.SINA", "2009");
		LoginActivity login = open(LoginActivity.class, new Intent());
		try {
			click(login, R.id.btnSinaLogin);
		} finally {
			// The property is cleared right after the click, so it must be read during that click.
			System.clearProperty("umeng.user.SINA");
		}
		Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent it found, because next() consumes intents and
		// cannot be called again for the same one.
		await(() -> (started[0] = next(login)) != null);
		assertEquals("sina", started[0].getStringExtra("loginType"));
		assertEquals("sina-2009", started[0].getStringExtra("openId"));
		// For an unknown user the login screen stays open and passes the login type and an openId
		// of "sina-" plus the id.
		assertFalse(login.isFinishing());
		RegisterInfoActivity register = open(RegisterInfoActivity.class, started[0]);
		ImageView photo = (ImageView) register.findViewById(R.id.ivUserPhoto);
		// The default avatar is replaced once the profile picture loads.
		await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.default_avatar);
		fill(register, "王五", "wangwu@example.com", "五年Java经验");
		click(register, R.id.btnSave);
		await(() -> register.isFinishing());
		assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
		// The new account gets uid 31 and the same token that a later login with this openId
		// returns.
		assertEquals(31, UserUtils.getUid(register));
		assertEquals(new QuabenorApi().login("sina", "sina-2009").getString("token"), UserUtils.getUserKey(register));
	}

	@Test
	public void registerRefusesEmptyNameBadEmailAndTakenAccount() throws Exception {
		Intent intent = new Intent().putExtra("loginType", "qq").putExtra("openId", "qq-1001");
		RegisterInfoActivity register = open(RegisterInfoActivity.class, intent);
		// An empty name is refused on the device before any request.
		fill(register, "", "a@b.com", "");
		click(register, R.id.btnSave);
		assertEquals("请输入用户名和邮箱", ShadowToast.getTextOfLatestToast());
		// An address with no suffix after the domain fails the email check.
		fill(register, "王五", "wangwu@example", "");
		click(register, R.id.btnSave);
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		fill(register, "王五", "wangwu@example.com", "");
		click(register, R.id.btnSave);
		// The account for this openId already exists on the server, so only the server's refusal
		// appears and the uid stays 0.
		awaitToast("该帐号已注册");
		assertFalse(register.isFinishing());
		assertEquals(0, UserUtils.getUid(register));
	}

	/**
	 * All three fields are set on each call so that nothing from an earlier fill carries over.
	 */
	private static void fill(RegisterInfoActivity register, String name, String email, String intro) {
		((EditText) register.findViewById(R.id.edName)).setText(name);
		((EditText) register.findViewById(R.id.edEmail)).setText(email);
		((EditText) register.findViewById(R.id.edIntro)).setText(intro);
	}
}
