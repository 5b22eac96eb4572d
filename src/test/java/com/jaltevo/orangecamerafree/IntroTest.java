/*
 * Checks the Intro splash screen by advancing the Robolectric main looper's clock. After three
 * seconds nothing has started; at four seconds MainActivity is started and the splash is
 * finishing. Pressing back first finishes the splash, and nothing starts even after five seconds.
 */
package com.jaltevo.orangecamerafree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class IntroTest
{
	Intro intro = Robolectric.buildActivity(Intro.class).setup().get();

	@Test
	public void opensMainAfterFourSeconds()
	{
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(intro).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void backCancelsTheSplash()
	{
		intro.onBackPressed();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(intro.isFinishing());
		assertNull(shadowOf(intro).getNextStartedActivity());
	}
}
