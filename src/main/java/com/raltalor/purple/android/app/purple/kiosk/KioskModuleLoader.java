package com.raltalor.purple.android.app.purple.kiosk;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.kiosk.KioskApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the kiosk module of the app's kiosk template ({@link AppConfig#getKioskTemplate()}, {@code app_template_kiosk}):
 * the template names the module's class and the class of its generated component; the module is made with the
 * application and the component's builder ({@code builder()}). A template the app doesn't know, or a module that is
 * not part of the app, leaves the app without a kiosk (logged).
 */
public class KioskModuleLoader implements KioskModuleProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(KioskModuleLoader.class);

    /** The kiosk module class and its component class of each kiosk template. */
    static final Map<String, String[]> TEMPLATES;

    static {
        final Map<String, String[]> templates = new HashMap<>();
        templates.put("purple", new String[] {
                "com.raltalor.purple.android.kiosk.purple.PurpleKioskContext",
                "com.raltalor.purple.android.kiosk.purple.KioskComponentImpl"});
        TEMPLATES = Collections.unmodifiableMap(templates);
    }

    private final Application application;

    private final AppConfig config;

    public KioskModuleLoader(Application application, AppConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public KioskApplication createKioskModule() {
        final String template = config.getKioskTemplate();
        final String[] classNames = template == null ? null : TEMPLATES.get(template);
        if (classNames == null) {
            LOGGER.error("Unknown kiosk template {}", template);
            return null;
        }
        final String className = classNames[0];
        try {
            final Class<? extends KioskApplication> type = Class.forName(className).asSubclass(KioskApplication.class);
            final Method builder = Class.forName(classNames[1]).getMethod("builder");
            final Constructor<? extends KioskApplication> constructor =
                    type.getConstructor(Application.class, builder.getReturnType());
            return constructor.newInstance(application, builder.invoke(null));
        } catch (final ClassNotFoundException e) {
            LOGGER.warn("Kiosk module {} is not part of the app: {}", className, e.getMessage());
            return null;
        } catch (final ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create the kiosk module " + className, e);
        }
    }
}
