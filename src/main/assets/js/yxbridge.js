// The page side of BridgeWebView's bridge (a message queue): YixinJSBridge.invoke(handler, data, callback)
// queues {"handlerName","data":JSON text,"callbackId"} and loads yixin://__QUEUE_MESSAGE__/; the app then
// calls YixinJSBridge._fetchQueue(), which hands the queue over as yixin://return/_fetchQueue/<JSON array>.
// The app answers through YixinJSBridge._handleMessageFromNative('{"callbackId","responseData"}'); the
// callback gets the parsed responseData ({"err_msg": ...}).
(function () {
    if (window.YixinJSBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var nextId = 1;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    window.YixinJSBridge = {
        invoke: function (name, data, callback) {
            var message = {handlerName: name, data: JSON.stringify(data || {})};
            if (callback) {
                message.callbackId = 'cb_' + (nextId++);
                callbacks[message.callbackId] = callback;
            }
            queue.push(message);
            frame.src = 'yixin://__QUEUE_MESSAGE__/';
        },
        _fetchQueue: function () {
            var text = JSON.stringify(queue);
            queue = [];
            frame.src = 'yixin://return/_fetchQueue/' + encodeURIComponent(text);
        },
        _handleMessageFromNative: function (json) {
            var message = JSON.parse(json);
            var callback = callbacks[message.callbackId];
            if (callback) {
                delete callbacks[message.callbackId];
                callback(JSON.parse(message.responseData));
            }
        }
    };
    var e = document.createEvent('Events');
    e.initEvent('YixinJSBridgeReady', true, true);
    document.dispatchEvent(e);
})();
