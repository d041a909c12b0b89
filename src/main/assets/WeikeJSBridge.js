/*
 * WeikeJSBridge: page-to-app bridge injected by WebViewActivity after each page load.
 * A page calls WeikeJSBridge.callHandler(name, arg1, arg2, ...). The call is queued and the app is
 * signalled by navigating to weikescheme://__WEIKEJB_QUEUE_MESSAGE__; the app answers by running
 * WeikeJSBridge.fetchQueue(), which hands each queued call to the same-named method of
 * window.androidInterface (the app's JsInterface).
 */
(function () {
    if (window.WeikeJSBridge) {
        return;
    }

    var QUEUE_URL = 'weikescheme://__WEIKEJB_QUEUE_MESSAGE__';
    var queue = [];
    var frame = null;

    function signal() {
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.documentElement.appendChild(frame);
        }
        frame.src = QUEUE_URL;
    }

    function callHandler(name) {
        queue.push({ name: name, args: Array.prototype.slice.call(arguments, 1) });
        signal();
    }

    function fetchQueue() {
        var messages = queue;
        queue = [];
        var target = window.androidInterface;
        for (var i = 0; i < messages.length; i++) {
            var msg = messages[i];
            if (target && typeof target[msg.name] === 'function') {
                target[msg.name].apply(target, msg.args);
            } else if (window.console) {
                console.log('WeikeJSBridge: no handler ' + msg.name);
            }
        }
        return messages.length;
    }

    window.WeikeJSBridge = {
        callHandler: callHandler,
        fetchQueue: fetchQueue
    };

    var ready = document.createEvent('Events');
    ready.initEvent('WeikeJSBridgeReady', false, false);
    document.dispatchEvent(ready);
})();
