package com.raltalor.purple.storytellingengine.android;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the engines of one application: one engine per {@link EngineConfig#getId() config id}, created on first
 * request and forgotten when it is destroyed. It also holds what all engines share: the application context and
 * the {@link ThreadManager}.
 */
public final class StorytellingEngineManager {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingEngineManager.class);

    /** The size every OpenGL ES 2 device supports; used when the device cannot be asked. */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    private static StorytellingEngineManager instance;

    private static int maxTextureSize;

    private final Context context;

    private final ThreadManager threadManager = new ThreadManager();

    private final Map<String, StorytellingEngine> engines = new HashMap<>();

    private StorytellingEngineManager(final Context context) {
        this.context = context;
    }

    public static synchronized StorytellingEngineManager getInstance(final Context context) {
        if (instance == null) {
            instance = new StorytellingEngineManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * @return the engine of the config's id; a new one is created when there is none
     */
    public synchronized StorytellingEngine getOrCreateEngine(final EngineConfig config) {
        StorytellingEngine engine = engines.get(config.getId());
        if (engine == null || engine.isDestroyed()) {
            engine = new StorytellingEngineImpl(this, config);
            engines.put(config.getId(), engine);
        }
        return engine;
    }

    public synchronized StorytellingEngine getEngine(final String id) {
        return engines.get(id);
    }

    synchronized void onEngineDestroyed(final StorytellingEngine engine) {
        if (engines.get(engine.getId()) == engine) {
            engines.remove(engine.getId());
        }
    }

    public Context getContext() {
        return context;
    }

    public ThreadManager getWidgetRegistry() {
        return threadManager;
    }

    /**
     * @return the largest texture (bitmap side in pixels) the device draws, asked once from OpenGL ES
     */
    public static synchronized int getMaxTextureSize() {
        if (maxTextureSize == 0) {
            maxTextureSize = queryMaxTextureSize();
        }
        return maxTextureSize;
    }

    private static int queryMaxTextureSize() {
        EGLDisplay display = null;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            final int[] version = new int[2];
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) {
                return DEFAULT_MAX_TEXTURE_SIZE;
            }
            final int[] attributes = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
            final EGLConfig[] configs = new EGLConfig[1];
            final int[] count = new int[1];
            if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return DEFAULT_MAX_TEXTURE_SIZE;
            }
            final EGLContext glContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            final EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[] {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, glContext);
            final int[] size = new int[1];
            GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, glContext);
            return size[0] > 0 ? size[0] : DEFAULT_MAX_TEXTURE_SIZE;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            LOG.warn("Could not ask OpenGL for the maximum texture size: {}", e.toString());
            return DEFAULT_MAX_TEXTURE_SIZE;
        } finally {
            if (display != null) {
                try {
                    EGL14.eglTerminate(display);
                } catch (RuntimeException | UnsatisfiedLinkError ignored) {
                    // nothing more to release
                }
            }
        }
    }
}
