/*
 * Robolectric tests of CommonConfigReader and Param. The first test reads the shipped channel
 * asset by name and checks the init and login values, plus an empty pay section. The second
 * expects IllegalStateException for a missing asset and for a file without evdavan_appId. The last
 * checks how Param turns its stored text into numbers and booleans.
 */
package tortatix.sdk.common.evdavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.tortatix.sdk.core.param.Param;

/** The channel config that init and login read, as SDKBase reads it. */
@RunWith(RobolectricTestRunner.class)
public class CommonConfigReaderTest {

	private static final String CONFIG = "Android_evdavan_v3.0.1_com.tortatix.zhsj.evdavan.config";

	private CommonConfigReader reader() {
		CommonConfigReader reader = new CommonConfigReader(RuntimeEnvironment.getApplication());
		reader.setBasic(1030, "YOUR_APP_KEY", "3.0.1");
		return reader;
	}

	@Test
	public void shippedAssetGivesEveryInitAndLoginValue() {
		CommonConfigReader reader = reader();
		reader.readConfigFileName(CONFIG);
		assertEquals(1001, reader.getInitConfig().get(CommonConfigReader.EVDAVAN_APP_ID).getIntValue());
		// Only the key's length is checked, not its value.
		assertTrue(reader.getInitConfig().get(CommonConfigReader.EVDAVAN_APP_KEY).getStringValue().length() >= 16);
		assertEquals(0.3f, reader.getInitConfig().get(CommonConfigReader.FLOAT_LOCATION_Y).getFloatValue(), 0.0001f);
		assertTrue(reader.getInitConfig().get(CommonConfigReader.FULL_SCREEN).getBooleanValue());
		assertEquals(CommonConfigReader.LOGIN_TYPE_GAME,
				reader.getLoginConfig().get(CommonConfigReader.LOGIN_TYPE).getIntValue());
		assertTrue(reader.getPayConfig().isEmpty());
	}

	@Test
	public void missingFileOrKeyIsRefused() throws Exception {
		try {
			reader().readConfigFileName("OneSDK.config");
			fail("a missing asset must not read as a config");
		} catch (IllegalStateException expected) {
		}
		File file = File.createTempFile("channel", ".config");
		file.deleteOnExit();
		// This file has an appKey and a login section but no evdavan_appId, so reading it by path
		// must throw.
		Files.write(file.toPath(), "{\"init\":{\"evdavan_appKey\":\"k\"},\"login\":{\"loginType\":2}}"
				.getBytes(StandardCharsets.UTF_8));
		try {
			reader().readConfigFilePath(file.getPath());
			fail("a config without evdavan_appId must be refused");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void paramParsesTheStoredText() {
		// Surrounding spaces are tolerated (" 12 " gives 12), "yes" reads as false, and "1.5"
		// makes getIntValue throw NumberFormatException.
		assertEquals(12, new Param("a", " 12 ", false).getIntValue());
		assertFalse(new Param("b", "yes", false).getBooleanValue());
		try {
			new Param("c", "1.5", true).getIntValue();
			fail("a decimal is no int value");
		} catch (NumberFormatException expected) {
		}
	}
}
