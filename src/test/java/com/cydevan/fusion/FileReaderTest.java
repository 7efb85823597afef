/*
 * FileReader.readFile is checked against a ten-byte asset and a missing one.
 */
package com.cydevan.fusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cydevan.ka3d.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class FileReaderTest {

	@Before
	public void start() {
		// App.getInstance is set only in onCreate, so the activity is built before each test.
		Robolectric.buildActivity(App.class).setup();
	}

	@Test
	public void readFileReturnsTheAssetsBytesInADirectBuffer() throws IOException {
		ByteBuffer buffer = FileReader.readFile("level.bin");

		assertTrue(buffer.isDirect());
		// The buffer comes back with its position at the end, not flipped, so it is rewound before
		// its bytes are read.
		assertEquals(buffer.capacity(), buffer.position());
		byte[] bytes = new byte[buffer.capacity()];
		buffer.rewind();
		buffer.get(bytes);
		assertArrayEquals("ABCDEFGHIJ".getBytes(), bytes);
	}

	@Test
	public void readFileOfAMissingAssetThrows() {
		assertThrows(IOException.class, () -> FileReader.readFile("missing.bin"));
	}
}
