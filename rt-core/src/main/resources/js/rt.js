/*
 * Browser client. RT.connect(url, callback) reads the status from the servlet's url, connects
 * with the first of websocket, sse and long-poll that the status lists, and calls
 * callback(path, data) for each event that arrives.
 */
var RT = {
	connect: function (url, callback) {
		var base = new URL(url, document.baseURI).href;
		fetch(base).then(function (response) {
			return response.json();
		}).then(function (status) {
			var modes = ["websocket", "sse", "longpoll"].filter(function (mode) {
				return status.transports.indexOf(mode) >= 0;
			});
			if (modes.length > 0) {
				RT[modes[0]](base, callback);
			}
		});
	},

	websocket: function (base, callback) {
		var socket = new WebSocket(base.replace(/^http/, "ws") + "/websocket");
		socket.onmessage = function (message) {
			var event = JSON.parse(message.data);
			callback(event.path, event.data);
		};
	},

	sse: function (base, callback) {
		var source = new EventSource(base + "?mode=sse");
		source.addEventListener("rt", function (message) {
			var event = JSON.parse(message.data);
			callback(event.path, event.data);
		});
	},

	longpoll: function (base, callback) {
		fetch(base + "?mode=longpoll").then(function (response) {
			return response.json();
		}).then(function (events) {
			events.forEach(function (event) {
				callback(event.path, event.data);
			});
			RT.longpoll(base, callback);
		});
	}
};
