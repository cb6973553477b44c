/*
 * Served to the reader's pages for scripts/purpleEventPropagation.js. A page keeps a gesture from the reader's page
 * swiping by calling purpleEventPropagation.consume() when a touch starts on it, or by marking elements with the
 * attribute data-purple-consume-touch; the reader is told through _enginewebview.downConsumed().
 */
(function () {
    if (window.purpleEventPropagation) {
        return;
    }

    function consume() {
        if (window._enginewebview && window._enginewebview.downConsumed) {
            window._enginewebview.downConsumed();
        }
    }

    window.purpleEventPropagation = { consume: consume };

    function onDown(event) {
        var element = event.target;
        while (element && element !== document) {
            if (element.hasAttribute && element.hasAttribute('data-purple-consume-touch')) {
                consume();
                return;
            }
            element = element.parentNode;
        }
    }

    document.addEventListener('touchstart', onDown, true);
    document.addEventListener('pointerdown', onDown, true);
})();
