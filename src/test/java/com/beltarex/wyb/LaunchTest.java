/*
 * Checks that launching the app with no signed-in user ends, after the splash and each started
 * activity, on LoginActivity showing its phone field, password field and login button.
 */
package com.beltarex.wyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;

import com.beltarex.wyb.ui.center.LoginActivity;
import com.selvanor.wyb.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * Removes this test's screens so their late work cannot lay them out during the next test.
	 */
	@After
	public void leave() {
		Host.leave();
	}

	@Test
	public void launcherReachesLoginScreenWithItsFields() throws Exception {
		Activity a = Host.launch();
		assertEquals(LoginActivity.class, a.getClass());
		assertNotNull((EditText) a.findViewById(R.id.et_tel));
		assertNotNull((EditText) a.findViewById(R.id.et_pass));
		assertNotNull(a.findViewById(R.id.btn_login));
	}
}
