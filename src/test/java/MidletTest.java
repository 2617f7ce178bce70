import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MidletTest {
	@BeforeClass
	public static void start() {
		Phone.start();
	}

	@Test
	public void startShowsTheSplashThenTheMainMenu() {
		assertTrue(Phone.splashShown);
		assertEquals(Phone.texts(12, 17, 16, 15), Phone.firstMenu);
	}
}
