/*
 * Describes a resource by its byte stream, a mode name and a content type.
 */
package io.lornevex.rt.spi.resource;

import java.io.InputStream;

public interface ResourceMapping {
	InputStream getInputStream();

	String getModeName();

	String getContentType();
}
