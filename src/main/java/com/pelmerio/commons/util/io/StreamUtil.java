package com.pelmerio.commons.util.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream utilities.
 */
public class StreamUtil {

	/**
	 * Closes the stream, if any, and ignores the errors.
	 */
	public static void close(Closeable c) {
		if(c!=null) {
			try {
				c.close();
			} catch(IOException e) {
				// Nothing to do
			}
		}
	}
}
