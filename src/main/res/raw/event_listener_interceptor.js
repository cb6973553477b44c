/*
 * Injected into every page a web widget shows. When the page handles a touch that starts on it (a listener for
 * touchstart, pointerdown or mousedown that the page registered runs and cancels the default), the reader is told
 * through _enginewebview.downConsumed(), so the page, not the reader's paging, gets the gesture.
 */
(function () {
    if (window.__purpleEventListenerInterceptor) {
        return;
    }
    window.__purpleEventListenerInterceptor = true;

    var DOWN_EVENTS = { touchstart: true, pointerdown: true, mousedown: true };
    var originalAdd = EventTarget.prototype.addEventListener;

    function notifyConsumed() {
        if (window._enginewebview && window._enginewebview.downConsumed) {
            window._enginewebview.downConsumed();
        }
    }

    EventTarget.prototype.addEventListener = function (type, listener, options) {
        if (DOWN_EVENTS[type] && listener) {
            var wrapped = function (event) {
                var result = typeof listener === 'function' ? listener.call(this, event) : listener.handleEvent(event);
                if (event.defaultPrevented || result === false) {
                    notifyConsumed();
                }
                return result;
            };
            listener.__purpleWrapped = wrapped;
            return originalAdd.call(this, type, wrapped, options);
        }
        return originalAdd.call(this, type, listener, options);
    };

    var originalRemove = EventTarget.prototype.removeEventListener;
    EventTarget.prototype.removeEventListener = function (type, listener, options) {
        var target = listener && listener.__purpleWrapped ? listener.__purpleWrapped : listener;
        return originalRemove.call(this, type, target, options);
    };
})();
