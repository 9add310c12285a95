package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvofen.controller.fragment.FragmentAccount;
import com.dalvofen.controller.fragment.FragmentCloudBackup;
import com.dalvofen.controller.weight.Code;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Vendor;

/**
 * Account, register and cloud backup, shown in the main screen's account container as the start's
 * "fragment" verb shows them, against the vendor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Start s = new Start();
	private Vendor vendor;

	@Before
	public void open() throws Exception {
		vendor = Vendor.start("127.0.0.5", tmp.newFolder());
	}

	@After
	public void close() {
		s.close();
		vendor.stop();
	}

	private void until(String what, BooleanSupplier done) {
		for (int k = 0; k < 300; k++) {
			if (done.getAsBoolean()) return;
			s.step();
		}
		fail("no " + what + " in\n" + s.texts());
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private Object shown() {
		return s.top().getFragmentManager().findFragmentById(R.id.linearLayout_account);
	}

	private boolean toast(int id) {
		return text(id).equals(ShadowToast.getTextOfLatestToast());
	}

	/** A user made on the stand-in, as the register screen makes one. */
	private void user(String name, String password) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.signboard-service.example/Dalvofen/DalvofenUserAdd_api.aspx?Name="
				+ name + "&Password=" + password).openConnection();
		c.setRequestMethod("POST");
		assertEquals(200, c.getResponseCode());
		c.getInputStream().readAllBytes();
	}

	private void logIn(String name, String password) {
		s.run("type et_username " + name);
		s.run("type et_passward " + password);
		s.run("type editText_confirmCode " + Code.getInstance().getCode());
		s.run("click bt_login");
	}

	@Test
	public void registerThenLogIn() {
		s.launch();
		s.run("fragment fragment.FragmentAccount");
		s.run("click textView_regist");
		s.run("type et_username_regist shopkeeper");
		s.run("type et_password_regist secret1");
		s.run("type et_confirmpassword_regist secret1");
		s.run("type et_confirmcode_regist " + Code.getInstance().getCode());
		s.run("click button_regist");
		until("account screen", () -> shown() instanceof FragmentAccount);
		assertTrue(toast(R.string.make_alive));
		assertEquals(1, vendor.users().size());
		logIn("shopkeeper", "secret1");
		until("cloud backup", () -> shown() instanceof FragmentCloudBackup);
		until("welcome", () -> s.texts().contains("title: " + text(R.string.goodevening) + "shopkeeper"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		user("shopkeeper", "secret1");
		s.launch();
		s.run("fragment fragment.FragmentAccount");
		logIn("shopkeeper", "secret2");
		until("refusal", () -> toast(R.string.wrong_name_or_password));
		assertTrue(shown() instanceof FragmentAccount);
	}
}
