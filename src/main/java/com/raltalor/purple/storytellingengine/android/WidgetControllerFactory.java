/*
 * Maps widget model classes to controller classes and builds controllers by reflection. The
 * constructor registers the default pairs. createController looks up the widget's exact runtime
 * class and calls the controller's three-argument constructor. It then registers the new
 * controller with the engine and returns it. Lookup misses and construction failures both return
 * null, so callers must handle that. The video pair is registered by class name, so a build that
 * lacks those classes just has no video controller.
 */
package com.raltalor.purple.storytellingengine.android;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.image.ImageWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.pdf.PdfModel;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupController;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;
import com.raltalor.purple.storytellingengine.android.widget.rectangle.RectangleController;
import com.raltalor.purple.storytellingengine.android.widget.rectangle.RectangleModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.text.TextFrame;
import com.raltalor.purple.storytellingengine.android.widget.text.TextWidget2;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.WebViewController;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates controllers
 */
public class WidgetControllerFactory {

    private static final Logger log = LoggerFactory.getLogger(WidgetControllerFactory.class);

    private static final String WIDGETS = "com.raltalor.purple.storytellingengine.android.widget.";

    /**
     * The key is an exact widget class, so a registered superclass does not cover its subclasses.
     */
    private final Map<Class<? extends BaseWidget>, Class<? extends AbstractWidgetController<? extends BaseWidget, ? extends View>>> controllerClasses;

    public WidgetControllerFactory() {
        controllerClasses = new HashMap<>();
        // Defaults go in first, so a later registerController for the same widget class replaces a
        // default pair.
        registerDefaultControllers();
    }

    public <W extends BaseWidget> AbstractWidgetController<W, ? extends View> createController(
            final StorytellingEngine engine,
            final W widget,
            final AbstractWidgetController<? extends BaseWidget, ? extends View> parentController
    ) {
        // A widget whose class has no entry gets null here without any log message.
        final Class<? extends AbstractWidgetController<? extends BaseWidget, ? extends View>> controllerClass = controllerClasses.get(widget.getClass());
        if (controllerClass != null) {
            try {
                final Class<?> aClass = widget.getClass();
                // The controller needs a public constructor whose parameters are exactly
                // StorytellingEngine, the widget's runtime class and AbstractWidgetController. For
                // example, a TextFrame needs TextWidget2(StorytellingEngine, TextFrame,
                // AbstractWidgetController). If that constructor is missing, a
                // NoSuchMethodException is caught below.
                @SuppressWarnings("unchecked") final AbstractWidgetController<W, ? extends View> controller = (AbstractWidgetController<W, ? extends View>) controllerClass.getConstructor(
                        StorytellingEngine.class,
                        aClass,
                        AbstractWidgetController.class
                ).newInstance(
                        engine,
                        widget,
                        parentController
                );
                // The engine only learns about a controller once it has been built successfully.
                engine.registerWidget(controller);
                return controller;
            } catch (final Exception e) {
                log.error("Failed to instantiate controller for widget {}: {}", widget, e.getMessage());
                return null;
            }
        }
        return null;
    }

    public <W extends BaseWidget, V extends View> void registerController(
            final Class<W> widgetClass,
            final Class<? extends AbstractWidgetController> controllerClass
    ) {
        // The double cast skips any check that the controller fits the widget type, so a mismatch
        // shows up only when createController runs.
        controllerClasses.put(widgetClass, (Class<? extends AbstractWidgetController<? extends BaseWidget, ? extends View>>) (Class) controllerClass);
    }

    private void registerDefaultControllers() {
        registerController(Stage.class, StageController.class);
        registerController(SceneModel.class, com.raltalor.purple.storytellingengine.android.widget.scene.SceneController.class);
        registerController(RectangleModel.class, RectangleController.class);
        registerController(PopupModel.class, PopupController.class);
        registerController(ImageWidgetModel.class, com.raltalor.purple.storytellingengine.android.widget.image.ImageWidgetController.class);
        registerController(TextFrame.class, TextWidget2.class);
        registerController(StorytellingWebWidget.class, WebViewController.class);
        registerController(AudioWidgetModel.class, com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioWidgetController.class);
        // Resolved by name so that missing video classes skip this pair instead of failing to
        // load.
        registerController(WIDGETS + "media.video.VideoWidgetModel", WIDGETS + "media.video.VideoWidgetController");
        registerController(PdfModel.class, com.raltalor.purple.storytellingengine.android.widget.pdf.PdfController.class);
    }

    /**
     * Registers the controller of a widget type by class names; a type whose classes are not in the app is left out.
     */
    @SuppressWarnings("unchecked")
    private void registerController(final String widgetClassName, final String controllerClassName) {
        // Both classes must load. If either is absent, the pair is logged at debug level and
        // skipped.
        try {
            registerController((Class<BaseWidget>) Class.forName(widgetClassName),
                    (Class<? extends AbstractWidgetController>) Class.forName(controllerClassName));
        } catch (final ClassNotFoundException e) {
            log.debug("No controller for widget type {}: {}", widgetClassName, e.getMessage());
        }
    }
}
