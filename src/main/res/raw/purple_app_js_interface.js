/*
 * Served to the reader's pages for scripts/purpleInterface.js (and run after loading a page that doesn't include it):
 * gathers the app's JavaScript interfaces that the reader gives a page (_app, _issue, _metadata, _state, _tracking,
 * _media) under one window.purple object. The object's name and keys are inferred: the first commit doesn't show
 * the script.
 */
(function () {
    if (window.purple) {
        return;
    }

    function bridge(name) {
        return window[name] || null;
    }

    window.purple = {
        app: bridge('_app'),
        issue: bridge('_issue'),
        metadata: bridge('_metadata'),
        state: bridge('_state'),
        tracking: bridge('_tracking'),
        media: bridge('_media')
    };
})();
