// The page side of the JSApi bridge: YixinJSBridge.invoke(func, params, callback) sends
// {"__msg_type":"call","__callback_id":id,"func":func,"params":params} to the app's JSApi.deal;
// the app answers through YixinJSBridge._handleMessageFromYixin with the same __callback_id and
// __params ({"err_msg": ...}), which goes to the callback.
(function () {
    if (window.YixinJSBridge) {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.YixinJSBridge = {
        invoke: function (func, params, callback) {
            var id = 'cb_' + (nextId++);
            if (callback) {
                callbacks[id] = callback;
            }
            window.JSApi.deal(JSON.stringify({
                __msg_type: 'call',
                __callback_id: id,
                func: func,
                params: params || {}
            }));
        },
        _handleMessageFromYixin: function (msg) {
            var cb = callbacks[msg.__callback_id];
            if (cb) {
                delete callbacks[msg.__callback_id];
                cb(msg.__params);
            }
        }
    };
    window.connectYixinJSBridge = function () {
        var e = document.createEvent('Events');
        e.initEvent('YixinJSBridgeReady', true, true);
        document.dispatchEvent(e);
    };
})();
