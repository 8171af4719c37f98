package io.lornevex.rt.api.container;

/**
 * One event as it is sent to clients: the change id it was sent under, and its data.
 */
public class ObjectContainer {
	private final String path;
	private final Object data;

	public ObjectContainer(String path, Object data) {
		this.path = path;
		this.data = data;
	}

	public String getPath() {
		return path;
	}

	public Object getData() {
		return data;
	}
}
