package io.lornevex.rt.api;

import io.lornevex.rt.api.config.RTConfig;
import io.lornevex.rt.api.filter.RTFilter;
import io.lornevex.rt.api.listener.RTClientListener;
import io.lornevex.rt.api.observable.Observable;
import io.lornevex.rt.api.observable.list.ObservableList;

import java.util.List;
import java.util.Map;

/**
 * A server that broadcasts events to its connected clients. It is obtained from RTServerProvider
 * by id, and getId returns that same id, so backend code can look the server up again to push
 * updates. The filter set here decides which events reach clients; it receives each event together
 * with its name. The bind methods attach an observable or an observable list under an id, and
 * clients use that id to tell the broadcast values apart.
 */
public interface RTServer extends RTUpdater {
	/**
	 * Returns the cached events that are broadcasted to connected clients.
	 * 
	 * @return The cached events that are broadcasted to connected clients.
	 */
	Map<String, Object> getCachedEvents();

	/**
	 * Set the filter to limit which events are broadcasted to clients.
	 * 
	 * @param filter The new filter.
	 */
	void setFilter(RTFilter filter);

	/**
	 * Get the filter which limit which events are broadcasted to clients, see
	 * {@link RTServer#setFilter(RTFilter)}
	 * 
	 * @return The filter which limit which events are broadcasted to clients.
	 */
	RTFilter getFilter();

	/**
	 * The identifier of this server. Can be used to obtain this server from the
	 * provider in order to update values from the backend.
	 * 
	 * @return The identifier of this server (same as obtained when calling
	 *         {@link io.lornevex.rt.spi.RTServerProvider#getInstance(String)})
	 */
	String getId();

	/**
	 * Get the configuration object which is used to configure this server.
	 * 
	 * @return This server's configuration
	 */
	RTConfig getConfig();

	/**
	 * Add a new event listener which will be notified when clients open or close a
	 * connection.
	 * 
	 * @param clientListener The new listener.
	 */
	void addClientListener(RTClientListener clientListener);

	/**
	 * Returns the client listeners attached to this server.
	 * 
	 * @return List of client listeners
	 */
	List<RTClientListener> getClientListeners();

	/**
	 * Binds the observable to this server and listens for changes. Whenever a value
	 * in the observable is changed, the server broadcasts an event to all connected
	 * clients.
	 * 
	 * @param <O>        The type of the observable (a subclass of Observable)
	 * @param <T>        The type which the observable holds.
	 * @param observable The observable which value will be broadcasted to the
	 *                   clients.
	 * @param id         Identifier of the observable, used by clients to identify
	 *                   this observable
	 */
	<O extends Observable<T>, T> O bind(O observable, String id);

	/**
	 * Binds the observable list to this server and listens for changes. Whenever
	 * the list is changed, the server broadcasts an event to all connected
	 * clients.
	 * 
	 * @param <O>            The type of the observable (a subclass of
	 *                       ObservableList)
	 * @param <T>            The type of the object which the list holds.
	 * @param observableList The observable list which values will be broadcasted
	 *                       to the clients.
	 * @param id             Identifier of the observable, used by clients to
	 *                       identify this observable
	 */
	<O extends ObservableList<T>, T> O bind(O observableList, String id);
}
