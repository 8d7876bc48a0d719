package th.co.peltelor.m_varalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static th.co.peltelor.m_varalite.Phone.launch;
import static th.co.peltelor.m_varalite.Phone.next;
import static th.co.peltelor.m_varalite.Phone.waitUntil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import th.co.peltelor.m_varalite.activity.UserloginActivity;
import th.co.peltelor.m_varalite.service.PreferenceService;
import th.co.peltelor.m_varalite.share.ShareData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWithoutAccountOpensAddAccountAndRegistersForPush() {
		launch();
		next(UserloginActivity.class);

		waitUntil(() -> !PreferenceService.getGCMRegistrationID(RuntimeEnvironment.getApplication()).isEmpty());
		String registrationId = PreferenceService.getGCMRegistrationID(RuntimeEnvironment.getApplication());
		assertEquals(ShareData.pushTokenKey, registrationId);
		assertFalse(registrationId.isEmpty());
	}
}
