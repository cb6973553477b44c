package com.raltalor.purple.android.app.purple.presenter;

import android.app.Application;

import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's {@link PresenterManager}: creates the presenters of the templates the app is configured with
 * ({@link AppConfig#getTemplatePresenters()}; the {@code storytelling} template brings the reader of kiosk issues and
 * the reader of channel articles) the first time they are asked for, each with the application. The presenters are
 * named by class, as a template names them; a presenter whose class is not part of the app is left out (logged).
 */
public class PresenterManagerImpl implements PresenterManager {

    private static final Logger log = LoggerFactory.getLogger(PresenterManagerImpl.class);

    /** The presenter classes of each template; the first of the default template is the default presenter. */
    static final Map<String, List<String>> TEMPLATES;

    static {
        Map<String, List<String>> templates = new LinkedHashMap<>();
        templates.put("storytelling", Arrays.asList(
                "com.raltalor.purple.android.presenter.storytelling.kiosk.KioskContentPresenter",
                "com.raltalor.purple.android.presenter.storytelling.channels.ChannelContentPresenter"));
        TEMPLATES = Collections.unmodifiableMap(templates);
    }

    private final Application application;
    private final AppConfig config;
    private List<LicensesPresenter> presenters;
    private LicensesPresenter defaultPresenter;

    public PresenterManagerImpl(Application application, AppConfig config) {
        this.application = application;
        this.config = config;
    }

    @Override
    public synchronized List<LicensesPresenter> getPresenters() {
        if (presenters == null) {
            presenters = Collections.unmodifiableList(createPresenters());
        }
        return presenters;
    }

    @Override
    public List<LicensesPresenter> getPresenterVersion() {
        return getPresenters();
    }

    @Override
    public List<LicensesPresenter> getPresenterInfo() {
        return getPresenters();
    }

    @Override
    public LicensesPresenter getPresenter(String key) {
        List<LicensesPresenter> all = getPresenters();
        if (key != null) {
            for (LicensesPresenter presenter : all) {
                if (key.equals(presenter.getTitle())) {
                    return presenter;
                }
            }
            log.warn("No presenter {}, using the default one", key);
        }
        synchronized (this) {
            return defaultPresenter;
        }
    }

    private List<LicensesPresenter> createPresenters() {
        List<LicensesPresenter> result = new ArrayList<>();
        String defaultTemplate = config.getTemplatePresenterDefault();
        for (String template : config.getTemplatePresenters()) {
            List<String> classNames = TEMPLATES.get(template);
            if (classNames == null) {
                log.error("Unknown presenter template {}", template);
                continue;
            }
            for (String className : classNames) {
                LicensesPresenter presenter = createPresenter(className);
                if (presenter == null) {
                    continue;
                }
                presenter.start();
                result.add(presenter);
                if (defaultPresenter == null && template.equals(defaultTemplate)) {
                    defaultPresenter = presenter;
                }
            }
        }
        if (defaultPresenter == null && !result.isEmpty()) {
            defaultPresenter = result.get(0);
        }
        return result;
    }

    private LicensesPresenter createPresenter(String className) {
        try {
            Class<? extends LicensesPresenter> type = Class.forName(className).asSubclass(LicensesPresenter.class);
            Constructor<? extends LicensesPresenter> constructor = type.getConstructor(Application.class);
            return constructor.newInstance(application);
        } catch (ClassNotFoundException e) {
            log.warn("Presenter {} is not part of the app", className);
            return null;
        } catch (ReflectiveOperationException | ClassCastException e) {
            log.error("Cannot create presenter {}", className, e);
            return null;
        }
    }
}
