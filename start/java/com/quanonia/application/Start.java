/*
 * Launches MainActivity fresh through AppHost under Robolectric as a JUnit test and prints its
 * rendered screen to standard output.
 */
package com.quanonia.application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start on its host here: launches MainActivity under Robolectric and prints its screen */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		MainActivity activity = AppHost.launch().get();
		System.out.println("=== Screen ===\n" + AppHost.screen(activity));
	}
}
